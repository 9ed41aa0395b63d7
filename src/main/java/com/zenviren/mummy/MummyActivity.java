package com.zenviren.mummy;

import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher: the Unity player activity, which hands each activity result to Gamebase
 * so that sign-in screens and Gamebase's own pages can finish.
 */
public class MummyActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Gamebase.onActivityResult(requestCode, resultCode, data);
    }
}
