/*
 * Push and local-alarm bridge that native code can reach. The constructor registers the native
 * methods, and initialize publishes the singleton. Every alarm method reports true and every query
 * returns 0 or an empty string without scheduling or storing anything.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class Push {
    public static Push instance;
    private Activity m_activity;
    private static final String TAG = "Messiah Push";

    /**
     * Returns null until initialize has run; construction alone does not set it.
     */
    public static Push getInstance()
    {
        Log.d(TAG, "getSocial");
        if (instance == null)
        {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public static native void NativeRegisterClass();

    /**
     * Natives are registered at construction, so native calls can arrive before initialize
     * publishes the instance.
     */
    public Push(Activity activity)
    {
        this.m_activity = activity;
        NativeRegisterClass();
    }

    /**
     * Always returns an empty device id.
     */
    public static String getPushDevId()
    {
        Log.d(TAG, "getPushDevId");
        return "";
    }

    public void initialize()
    {
        instance = this;
    }

    /**
     * Reports success without creating anything; the other alarm methods do the same.
     */
    public static boolean newAlarm(String ID, String alarmName, String text, String key) {
        return true;
    }

    public static boolean startAlarm(String ID) {
        return true;
    }
    public static boolean removeAlarm(String ID)
    {
        return true;
    }
    public static boolean removeAllAlarms()
    {
        return true;
    }
    public static boolean setAlarmTime(String ID, int hour, int min, int sec, String key)
    {
        return true;
    }
    public static boolean setOnceLater(String ID, int min)
    {
        return true;
    }
    public static boolean setOnce(String ID, int year, int month, int day)
    {
        return true;
    }
    public static boolean setWeekRepeat(String ID, int weekday)
    {
        return true;
    }
    public static boolean setMonthRepeat(String ID, int day)
    {
        return true;
    }
    public static boolean setMonthRepeatBackwards(String ID, int day)
    {
        return true;
    }
    public static boolean stopPush(String alarmName)
    {
        return true;
    }

    /**
     * Returns 0 whatever the input, like the other two queries below.
     */
    public static int getWeekConstant(String week)
    {
        return 0;
    }

    public static int getMonthDay(int flag)
    {
        return 0;
    }

    public static int getMonthDayRange(int year, int month)
    {
        return 0;
    }
}
