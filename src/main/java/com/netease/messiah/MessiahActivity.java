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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font loads the engine's libraries first; Push registers its natives in its constructor.
        mFont = new Font(this);
        mFont.initialize();
        mPush = new Push(this);
        mPush.initialize();
        mRecord = new Record(this);
        mRecord.initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
