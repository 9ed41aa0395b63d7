package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 런타임 권한 체크 및 요청을 위한 유틸리티.
 */
public class PermissionsUtil {
    /** TAG */
    private static final String TAG = PermissionsUtil.class.getSimpleName();

    /** 에러 도메인 */
    private static final String DOMAIN = PermissionsUtil.class.getCanonicalName();

    /** synchronized object */
    private static final Object LOCK = new Object();

    /** 콜백 */
    private static RequestPermissionCallback sCallback = null;

    /**
     * 콜백 이벤트 선언
     */
    public interface RequestPermissionCallback {
        /**
         * 퍼미션 성공
         */
        public void onSuccess();

        /**
         * 퍼미션 실패
         *
         * @param exception error정보
         */
        public void onError(GamebaseException exception);
    }

    /**
     * The requested permissions travel to GetPermissionsActivity under this intent extra key.
     */
    public static final String INTENT_KEY_PERMISSIONS = "permissions";

    /**
     * Only SUCCESS reaches onSuccess. FAIL and DESTROY both report error code 5.
     */
    public enum RequestResultType {
        SUCCESS,
        FAIL,
        DESTROY,
    }

    /**
     * 퍼미션 요청 화면을 띄우고, 결과는 콜백으로 전달됩니다.
     *
     * @param context     context
     * @param permissions 퍼미션 리스트
     * @param callback    결과 콜백
     */
    public static void requestPermissions(Context context, List<String> permissions, final RequestPermissionCallback callback) {
        Logger.d(TAG, "requestPermission permissions : " + permissions);

        // A null or empty list fails at once with code 3 and starts no activity. With a null
        // callback, only the warning is logged.
        if (permissions == null || permissions.size() == 0) {
            String errorMessage = "Please put permissions in array.";
            Logger.w(TAG, errorMessage);

            if (callback != null) {
                GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, errorMessage);
                callback.onError(exception);
            }
        } else {
            // Only one callback is held. A second request before the result replaces the first,
            // and the earlier callback is never called.
            synchronized (LOCK) {
                sCallback = callback;
            }

            // Copied because putStringArrayListExtra takes an ArrayList.
            ArrayList<String> arrayPermission = new ArrayList<String>(permissions);

            Intent intent = new Intent(context, GetPermissionsActivity.class);
            intent.putStringArrayListExtra(INTENT_KEY_PERMISSIONS, arrayPermission);
            context.startActivity(intent);
        }
    }

    /**
     * 퍼미션 요청 결과를 저장된 콜백으로 전달하는 헬퍼 함수.
     *
     * @param resultType 결과타입(SUCCESS 이외에는 에러 콜백)
     */
    public static void onRequestPermission(RequestResultType resultType) {
        // resultType must not be null; toString is called on it before any check.
        Logger.d(TAG, "onRequestPermission(" + resultType.toString() + ")");

        synchronized (LOCK) {
            // The callback is cleared and then runs under LOCK, so each one fires at most once.
            // Results that arrive with no stored callback are ignored.
            if (sCallback != null) {
                RequestPermissionCallback callback = sCallback;
                sCallback = null;

                if (resultType == RequestResultType.SUCCESS) {
                    callback.onSuccess();
                } else {
                    callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                }
            }
        }
    }

    /**
     * 퍼미션을 체크하는 함수.
     *
     * @param context     안드로이드 SDK Context.
     * @param permissions 권한 체크을 요청하는 권한 리스트
     * @return 리스트의 권한들 중 하나라도 승인이 되지 않으면 false, 모두 승인된 권한만 있다면 true, OS < 마시멜로인 경우 true / 권한이 empty일 경우 false
     */
    public static boolean checkPermissions(Context context, List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");

        // An empty list returns false. A null list throws here, unlike requestPermissions, which
        // reports it through the callback.
        if (permissions.size() == 0) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        // OS 6.0 이상인 경우에만 퍼미션 체크가 수행이 되야함.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String onePermission : permissions) {
                // Returns false at the first permission that is not granted.
                int permit = ActivityCompat.checkSelfPermission(context, onePermission);
                if (permit != PackageManager.PERMISSION_GRANTED) {
                    Logger.w(TAG, "requestPermissions : " + onePermission);
                    return false;
                }
            }

            return true;
        } else {
            Logger.d(TAG, "Can't check permissions under OS 6.0.");
            // Below API 23, permissions are granted at install time, so no runtime check applies.
            return true;
        }
    }
}
