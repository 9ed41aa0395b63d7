package com.zenviren.mummy;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher: the Unity player activity, which hands each activity result to Gamebase
 * so that sign-in screens and Gamebase's own pages can finish, and reports the OPENED receipt when
 * it is opened from a push notification (the intent carries the receipt extras).
 */
public class MummyActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAnalytics.onOpened(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PushAnalytics.onOpened(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Gamebase.onActivityResult(requestCode, resultCode, data);
    }
}
