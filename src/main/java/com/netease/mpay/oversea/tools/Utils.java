/*
 * Static Android helpers. The nested Network class reads network state from ConnectivityManager,
 * either for the active network or for one network type. The outer class covers locale-specific
 * resources and strings, permission checks, cookie clearing, timestamps, manifest meta-data and
 * time zone info. Several helpers return false, -1, null or an empty string instead of throwing
 * when data is missing. changeLanguage and changeLocale change the process-wide default locale.
 */
package com.netease.mpay.oversea.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.netease.mpay.oversea.MpayConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static class Network {
        /**
         * 获取当前设备的时间
         *
         * @return 当前时间
         */
        public static long getLocalTime() {
            // Device wall-clock milliseconds since the epoch, so the value moves if the user
            // changes the clock.
            return Calendar.getInstance().getTimeInMillis();
        }

        /**
         * Returns the active network's type constant, such as ConnectivityManager.TYPE_WIFI.
         * Returns -1 when the context is null or there is no available active network.
         */
        public static int getConnectedType(Context context) {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    return mNetworkInfo.getType();
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        /**
         * 获取网络信息
         */
        public static NetworkInfo getNetInfo(Context context) {

            // Returns null when there is no active network or it is reported unavailable.
            // isCmwapNet and isWifiNet catch the NullPointerException that a null result causes.
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isAvailable() ? info : null;
        }

        public static boolean isCmwapNet(Context context) {
            boolean bIsCmwap = false;
            try {
                NetworkInfo info = Utils.Network.getNetInfo(context);
                // A null info, type name or extra info throws NullPointerException here, which the
                // catch turns into false. Both string comparisons are case-sensitive.
                if (info.getTypeName().equals("mobile")
                        && info.getExtraInfo().equals("cmwap")) {
                    bIsCmwap = true;
                } else {
                    bIsCmwap = false;
                }

            } catch (NullPointerException e) {
                Logging.logStackTrace(e);
            }
            return bIsCmwap;
        }

        /**
         * 判断移动网络是否已连接
         */
        public static boolean isMobileConnected(Context context) {
            // Looks up the mobile network type directly, whichever network is active, and requires
            // it to be both available and connected.
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobNetInfo != null) {
                    return mobNetInfo.isAvailable() && mobNetInfo.isConnected();
                }
            }
            return false;
        }

        /**
         * 检查当前网络是否可用
         */
        public static boolean isNetConnected(Context context) {

            boolean bNet = false;
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Returns true on the first connected network in the list, even if it is not the
                // active one. A NullPointerException from a null manager or array yields false.
                NetworkInfo[] networks = connectivity.getAllNetworkInfo();
                for (NetworkInfo curNetworkInfo : networks) {
                    if (curNetworkInfo.isConnected()) {
                        bNet = true;
                        break;
                    }
                }
            } catch (NullPointerException e) {
                Logging.logStackTrace(e);
            }
            return bNet;
        }

        /**
         * Unlike isNetConnected, this looks only at the active network and requires it to be both
         * available and connected.
         */
        public static boolean isNetworkConnected(Context context) {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
                }
            }
            return false;
        }

        /**
         * 判断是否存在wifi
         */
        public static boolean isWifiConnected(Context context) {
            // Same check as isMobileConnected, applied to the Wi-Fi network type.
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobNetInfo != null) {
                    return mobNetInfo.isAvailable() && mobNetInfo.isConnected();
                }
            }
            return false;
        }

        public static boolean isWifiNet(Context context) {
            boolean bIsWifi = false;
            try {
                // Looks only at the active network, so this is false when Wi-Fi is connected but
                // another network is active. A missing active network ends in a caught
                // NullPointerException and false.
                NetworkInfo info = Utils.Network.getNetInfo(context);
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    bIsWifi = true;
                } else {
                    bIsWifi = false;
                }

            } catch (NullPointerException e) {
                bIsWifi = false;
                Logging.logStackTrace(e);
            }
            return bIsWifi;
        }
    }

    /**
     * Reads the app's own targetSdkVersion. Any failure, including one from a null context, is
     * logged and gives 0.
     */
    private static int getTargetSdk(Context context){
        int targetSdk = 0;
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            ApplicationInfo app = pi.applicationInfo;
            targetSdk = app.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logging.logStackTrace(e);
        } catch (Exception ne) {
            Logging.logStackTrace(ne);
        }
        return targetSdk;
    }

    @NonNull
    private static Resources getLocalizedResources(@NonNull Context context,
                                                   MpayConfig.GameLanguage language) {
        Resources r = null;
        // A null language means the context's current resources are returned unchanged.
        if (language == null) {
            r = context.getResources();
        } else {
            Locale aim = getLocale(language);
            Resources res = context.getResources();
            // Works on a copy, so the Configuration held by the context's resources is not
            // modified.
            Configuration conf = new Configuration(res.getConfiguration());
            // On API 17 and later a configuration context yields the localized resources. Older
            // versions build a Resources object over the same assets with the new locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(aim);
                r = context.createConfigurationContext(conf).getResources();
            } else {
                conf.locale = aim;
                r = new Resources(context.getAssets(), res.getDisplayMetrics(), conf);
            }
        }
        return r;
    }

    private static Locale getLocale(MpayConfig.GameLanguage language) {
        // Falls back to EN for null, so a Locale built from the language and region codes is
        // always returned.
        if (language == null) {
            language = MpayConfig.GameLanguage.EN;
        }
        return new Locale(language.getLanguage(), language.getRegion());
    }

    /**
     * Sets the process default locale, then edits the live Configuration returned by getResources
     * and pushes it into the base context's resources. Later lookups through that context use the
     * new language.
     */
    public static void changeLanguage(Activity ctx, MpayConfig.GameLanguage language) {
        Configuration conf = ctx.getResources().getConfiguration();
        Locale aim = changeLocale(language);
        if (aim != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(aim);
            } else {
                conf.locale = aim;
            }
            ctx.getBaseContext().getResources()
                    .updateConfiguration(conf,
                            ctx.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public static Locale changeLocale(MpayConfig.GameLanguage language) {
        Locale aim = getLocale(language);
        if (aim != null) {
            // The default locale is process-wide, so it also changes later default-locale
            // formatting such as the SimpleDateFormat in getDateString.
            Locale.setDefault(aim);
        }
        return aim;
    }

    public static boolean checkSelfPermission(Context ctx, String permission) {
        try {
            // Apps targeting API 23 or later use ContextCompat; older targets use
            // PermissionChecker. Any exception, such as one from a null context, counts as not
            // granted.
            int flag = getTargetSdk(ctx) >= Build.VERSION_CODES.M ? ContextCompat.checkSelfPermission(ctx, permission) : PermissionChecker.checkSelfPermission(ctx, permission);
            return flag == PackageManager.PERMISSION_GRANTED;
        } catch (NullPointerException e) {

        } catch (Exception ne) {

        }
        return false;
    }

    public static void clearWebCache(Activity ctx) {
        try {
            // On versions above API 21, cookies are removed asynchronously with no callback. On
            // older versions a CookieSyncManager is created first. Failures are only logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieSyncManager.createInstance(ctx);
                CookieManager.getInstance().removeAllCookie();
            }
        } catch (Exception e) {
            Logging.log(e.getMessage());
        }
    }

    public static String getDateString() {

        String dateString = "";
        // The pattern yields 14 digits: a 4-digit year, then 2 digits each for month, day, 24-hour
        // hour, minute and second, in the default time zone. If formatting throws, epoch
        // milliseconds are returned as text instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();

        try {
            dateString = sdf.format(date.getTime());
        } catch (Exception e) {
            dateString = "" + System.currentTimeMillis();
        }

        return dateString;
    }

    @Nullable
    public static String getMetaData(Context ctx, String key) {
        String value = null;
        ApplicationInfo appInfo;
        try {
            appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return value;
        }
        // metaData is null when the manifest declares no meta-data
        Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
        value = metaValue == null ? null : String.valueOf(metaValue);
        return value;
    }

    @NonNull
    public static String getString(Context ctx, MpayConfig.GameLanguage language, int resId) {
        String finalString;
        if (ctx == null) {
            finalString = "";
        } else {

            // The default locale is saved here and restored in finally, so it is the same after
            // the call even if the lookup throws, for example Resources.NotFoundException for a
            // bad resId.
            final Locale defaultLocate = Locale.getDefault();
            try {
                Resources res = getLocalizedResources(ctx, language);
                finalString = res != null ? res.getString(resId) : "";
            } finally {
                if (defaultLocate != null) {
                    Locale.setDefault(defaultLocate);
                }
            }
        }
        return finalString;
    }

    public static String getTimeOffset() {
        TimeZone tz = TimeZone.getDefault();
        // Raw UTC offset in seconds without daylight saving; UTC+8 gives 28800000 ms / 1000 =
        // "28800", and UTC-5 gives "-18000".
        return "" + (tz.getRawOffset()) / 1000;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the zone ID string, such as "Europe/Paris".
        return tz.getID();
    }

    public static boolean hasPhoneStatePermission(Context ctx) {
        // Goes through checkSelfPermission, so any failure reads as not granted.
        return Utils.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean isSdCardReady(Context ctx) {
        // Needs both write permission and storage in the mounted state; storage mounted read-only
        // counts as not ready.
        return Utils.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }
}
