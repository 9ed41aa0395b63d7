/*
 * Turns the status code of a launch response into the matching UI: an immediate callback, a toast,
 * or a dialog for update, block, service closure, maintenance or error. Every path calls the
 * caller's OnCloseListener, if one is given, when its flow ends, sometimes only after a market or
 * maintenance screen started for result has returned. Those screens are run by the two helper
 * objects held in fields, which keep the pending callback, so the host activity must forward its
 * results to onActivityResult on this same instance.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * 런치 응답 상태에 따른 팝업
 */
public final class LaunchingStatusPopup {
    public static final String TAG = LaunchingStatusPopup.class.getSimpleName();

    /**
     * One opener per popup instance; both update popups use it with the same request code, and a
     * new openMarket call replaces the callback it is holding.
     */
    private final MarketOpener mMarketOpener = new MarketOpener();
    private final MaintenancePage mMaintenancePage = new MaintenancePage();

    public interface OnCloseListener {
        void onClose();
    }


    /**
     * Example: code 202 shows a long toast with the server message and calls the listener at once,
     * without waiting for the toast; code 418 falls to the default branch and shows "Unknown
     * status code (418)" in an error dialog. The listener may be null in every branch.
     */
    public void show(final Activity activity, LaunchingInfo launchingInfo, final OnCloseListener listener) {
        final LaunchingStatus status = launchingInfo.getStatus();

        switch (status.getCode()) {
            case 200:
                if (null != listener) {
                    listener.onClose();
                }
                break;

            case 201:
                // Offers "update now", which opens the market, and "later", which hands control
                // back; the market URL goes to the opener unchanged.
                showUpdateRecommendedPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;

            case 202:
                SimpleToast.showToast(activity, status.getMessage(), Toast.LENGTH_LONG);
                if (null != listener) {
                    listener.onClose();
                }
                break;

            case 300:
                showUpdateRequiredPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;

            case 301:
                showBlockedUserPopup(activity, status.getMessage(), listener);
                break;

            case 302:
                showServiceClosedPopup(activity, status.getMessage(), listener);
                break;

            // Both maintenance codes share one popup, driven by the maintenance info of the
            // response.
            case 303:
            case 304:
                showServiceCheckPopup(activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), listener);
                break;

            case 500:
                showPopup(activity, DisplayLanguage.getLanguageSet().common_error_label, status.getMessage(),
                        DisplayLanguage.getLanguageSet().common_ok_button, new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (null != listener) {
                                    listener.onClose();
                                }
                            }
                        });
                break;

            default:
                final String errorMsg = "Unknown status code (" + status.getCode() + ")";
                showPopup(activity, DisplayLanguage.getLanguageSet().common_error_label, errorMsg,
                        DisplayLanguage.getLanguageSet().common_ok_button, new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (null != listener) {
                                    listener.onClose();
                                }
                            }
                        });

                break;
        }
    }

    /**
     * 업데이트 권고 팝업을 노출한다.
     */
    public void showUpdateRecommendedPopup(final Activity activity, final String message, final String marketUrl,
            final OnCloseListener listener) {
        Logger.d(TAG, "showUpdateRecommendedPopup(" + message + ")");

        // Runs when the market screen returns or fails to open; it does not call the caller's
        // listener, so the recommendation keeps coming back until the user picks the later button.
        final MarketOpener.OnCloseListener marketViewCloseListener = new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                // show the recommendation popup again once the market view has been closed
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateRecommendedPopup(activity, message, marketUrl, listener);
                    }
                });
            }
        };

        final String ok = DisplayLanguage.getLanguageSet().launching_update_now_label;
        final String cancel = DisplayLanguage.getLanguageSet().launching_update_later_label;

        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().launching_update_recommended_title, message,
                ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update now button.");
                        mMarketOpener.openMarket(activity, marketUrl, marketViewCloseListener, 38291);
                    }
                }, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update later button.");

                        // Only the later button ends this flow for the caller.
                        if (null != listener) {
                            listener.onClose();
                        }
                    }
                }, false);
    }

    /**
     * 업데이트 필수 팝업을 노출한다.
     */
    public void showUpdateRequiredPopup(final Activity activity, final String message, final String marketUrl,
            final OnCloseListener listener) {
        Logger.d(TAG, "showUpdateRequiredPopup(" + message + ")");

        // The single button opens the market, and the caller is told only when the market screen's
        // result comes back through onActivityResult or the market fails to open.
        showPopup(activity, DisplayLanguage.getLanguageSet().launching_update_required_title, message,
                DisplayLanguage.getLanguageSet().launching_update_now_label, new OnCloseListener() {
                    @Override
                    public void onClose() {
                        mMarketOpener.openMarket(activity, marketUrl, new MarketOpener.OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (null != listener) {
                                    listener.onClose();
                                }
                            }
                        }, 38291);
                    }
                });
    }

    /**
     * 사용자 차단 팝업을 노출한다.
     */
    public void showBlockedUserPopup(final Activity activity, final String message, final OnCloseListener listener) {
        Logger.d(TAG, "showBlockedUserPopup(" + message + ")");

        // Closing the dialog passes straight to the caller's listener with no further action.
        showPopup(activity, DisplayLanguage.getLanguageSet().launching_blocked_user_title, message,
                DisplayLanguage.getLanguageSet().common_close_button, listener);
    }

    /**
     * 서비스 이전 팝업을 노출한다.
     */
    public void showServiceClosedPopup(final Activity activity, final String message, final OnCloseListener listener) {
        Logger.d(TAG, "showServiceClosedPopup(" + message + ")");

        showPopup(activity, DisplayLanguage.getLanguageSet().launching_service_closed_title, message,
                DisplayLanguage.getLanguageSet().common_close_button, new OnCloseListener() {
                    @Override
                    public void onClose() {
                        ActivityCompat.finishAffinity(activity); // 게임의 메인 Activity 종료 후, OnCloseListener.onClose()호출
                        if (null != listener) {
                            listener.onClose();
                        }
                    }
                });
    }

    /**
     * 서비스 점검 팝업을 노출한다.
     */
    public void showServiceCheckPopup(final Activity activity, final String message, final LaunchingMaintenanceInfo maintenanceInfo,
            final OnCloseListener listener) {
        Logger.d(TAG, "showServiceCheckPopup(" + message + ")");

        // Only a details button is offered; the caller hears back after the maintenance page,
        // started with its own request code, returns through onActivityResult.
        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().launching_maintenance_title, message,
                DisplayLanguage.getLanguageSet().common_show_detail_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMaintenancePage.show(activity, message, maintenanceInfo, new MaintenancePage.OnCloseListener() {
                            @Override
                            public void onClose() {
                                Logger.v(TAG, "Maintenance popup closed.");

                                if (null != listener) {
                                    listener.onClose();
                                }
                            }
                        }, 38292);
                    }
                }, false);
    }

    /**
     * 일반적으로 사용되는 팝업
     */
    private void showPopup(final Activity activity, final String title, final String message, final String positiveText,
            final OnCloseListener listener) {
        // Wraps the caller's listener as the click handler of the single button; a null listener
        // is allowed.
        SimpleAlertDialog.show(activity, title, message, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onClose();
                }
            }
        }, false);
    }

    /**
     * Both helpers receive every result, and each ignores request codes other than the one it
     * stored, so results for unrelated activities have no effect on them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMarketOpener.onActivityResult(requestCode, resultCode, data);
        mMaintenancePage.onActivityResult(requestCode, resultCode, data);
    }

}
