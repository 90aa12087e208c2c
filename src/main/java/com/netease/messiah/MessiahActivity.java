package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's launcher: creates the engine's Java helpers with itself, initializes them and
 * forwards the activity events they handle.
 */
public class MessiahActivity extends Activity {
    private Font mFont;
    private Push mPush;
    private Record mRecord;
    private Dump mDump;
    private Photo mPhoto;
    private Social mSocial;
    private CCChat mCCChat;
    private CCLive mCCLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires super.onCreate first; the helpers are then built with this activity,
        // each initialized right after it is made.
        super.onCreate(savedInstanceState);
        // Font loads the engine's libraries first; Push registers its natives in its constructor.
        mFont = new Font(this);
        mFont.initialize();
        mPush = new Push(this);
        mPush.initialize();
        mRecord = new Record(this);
        mRecord.initialize();
        // Dump starts the crash reporter when the engine has a crash config.
        mDump = new Dump(this);
        mDump.initialize();
        mPhoto = new Photo(this);
        mPhoto.initialize();
        mSocial = new Social(this);
        mSocial.initialize();
        mCCChat = new CCChat(this);
        mCCChat.initialize();
        mCCLive = new CCLive(this);
        mCCLive.initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo gets every result, whatever the request code, after the base class has seen it.
        mPhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The chat and live helpers are released before super.onDestroy, while the activity still
        // exists.
        mCCChat.onDestroy();
        mCCLive.onDestroy();
        super.onDestroy();
    }
}
