package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

/**
 * Every method here forwards its arguments unchanged to PushAnalytics2, so all behavior is defined
 * there.
 */
public class PushAnalytics {
	/**
	 * Initialize 'Push analytics' function.
	 *
	 * @param context  The client application context.
	 * @param baseUrl  The base URL of collector.
	 * @param appKey   The application key.
	 *
	 * @return If initialize success, return true, otherwise return false.
	 */
	@Deprecated
	public static boolean initialize(Context context, String baseUrl, String appKey) {
		return PushAnalytics2.initialize(context, baseUrl, appKey);
	}

	/**
	 * Query whether 'Push analytics' has been initialized.
	 *
	 * @param context The application context.
	 *
	 * @return If 'Push analytics' is initialized, return true, otherwise return false.
	 *
	 * @see PushAnalytics#initialize(Context, String, String)
	 */
	@Deprecated
	public static boolean isInitialize(Context context) {
		// The public name stays isInitialize even though the delegate is isInitialized. Renaming
		// it would break existing callers.
		return PushAnalytics2.isInitialized(context);
	}

	/**
	 * Create an intent that launches an activity and reports opened event of received Push notification.
	 *
	 * @param context       The calling context.
	 * @param cls           The activity class that the intent will launch.
	 * @param receiptExtras The extras of the received push notification.
	 * @return The created intent.
	 *
	 * @see #onOpened(Context, Intent)
	 */
	public static Intent newIntentForOpenedEvent(Context context, Class<? extends Activity> cls, Bundle receiptExtras) {
		return PushAnalytics2.createIntent(context, cls, receiptExtras);
	}

	/**
	 * Create an intent that puts receipt extras and reports opened event of received Push notification.
	 *
	 * @param baseIntent	The intent that will start the desired activity.
	 * @param receiptExtras	The extras of the received push notification.
	 * @return The created intent.
	 */
	public static Intent newIntentForOpenedEvent(Intent baseIntent, Bundle receiptExtras) {
		// Unlike the overload above, this one keeps the caller's intent, including its target.
		// Whatever putReceiptExtras returns is passed back as is.
		return PushAnalytics2.putReceiptExtras(baseIntent, receiptExtras);
	}

	/**
	 * Report opened event of Push.
	 *
	 * @param context The application context.
	 * @param intent  The intent of the opened notification.
	 *
	 * @see #newIntentForOpenedEvent(Context, Class, Bundle)
	 */
	public static void onOpened(Context context, Intent intent) {
		// The intent is expected to carry the receipt extras added by one of the
		// newIntentForOpenedEvent methods.
		PushAnalytics2.onOpened(context, intent);
	}

	/**
	 * Report received event of Push.
	 *
	 * @param context The application context.
	 * @param extras  The Push message extras.
	 */
	public static void onReceived(Context context, Bundle extras) {
		PushAnalytics2.onReceived(context, extras);
	}

	/**
	 * Set timeout of analytics send function.
	 *
	 * @param timeUnit The time unit of timeValue parameter.
	 * @param timeValue The time of analytics send timeout.
	 */
	public static void setSendTimeout(TimeUnit timeUnit, long timeValue) {
		// The arguments come unit first and value second, which is the reverse of the usual
		// (value, unit) order in java.util.concurrent. Keep callers in this order.
		PushAnalytics2.setTimeout(timeUnit, timeValue);
	}
}
