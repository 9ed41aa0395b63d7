/*
 * Runs one runtime permission request and hands the outcome to
 * PermissionsUtil.onRequestPermission. The mAnswered flag keeps onDestroy from reporting DESTROY
 * once answer() has already reported a result.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.PermissionsUtil;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions that PermissionsUtil.requestPermissions passes (extra
 * "permissions"), reports SUCCESS when all are granted, FAIL otherwise, DESTROY when closed before
 * an answer, and finishes.
 */
public class GetPermissionsActivity extends Activity {
    /**
     * The result callback does not check this code, since this activity makes no other request.
     */
    private static final int REQUEST_CODE = 38700;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(PermissionsUtil.INTENT_KEY_PERMISSIONS);
        // With nothing to ask for, it reports FAIL at once instead of starting an empty request.
        if (permissions == null || permissions.isEmpty()) {
            answer(PermissionsUtil.RequestResultType.FAIL);
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false for an empty result, which the platform gives when the request is
        // interrupted, so that case reports FAIL. Every entry must be PERMISSION_GRANTED for it to
        // stay true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(granted ? PermissionsUtil.RequestResultType.SUCCESS : PermissionsUtil.RequestResultType.FAIL);
    }

    @Override
    protected void onDestroy() {
        // Reached when the activity closes before any answer, for example through the back key or
        // the system, and reports DESTROY.
        if (!mAnswered) {
            mAnswered = true;
            PermissionsUtil.onRequestPermission(PermissionsUtil.RequestResultType.DESTROY);
        }
        super.onDestroy();
    }

    private void answer(PermissionsUtil.RequestResultType type) {
        // Set before finish() so the onDestroy that follows does not also report DESTROY.
        mAnswered = true;
        PermissionsUtil.onRequestPermission(type);
        finish();
    }
}
