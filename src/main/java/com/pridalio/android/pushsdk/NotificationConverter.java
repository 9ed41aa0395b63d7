/*
 * Turns a ToastPushMessage into an Android Notification: a plain big-text notification, or, when
 * the message carries a rich message, one with loaded bitmaps, a group summary and action buttons.
 * All work runs on the shared executor. The Future-returning convert submits a Callable that
 * blocks on the image-loading futures. The callback form waits on that Future from the same
 * executor and hands the result to the main thread. Extenders are read only at build time, so
 * addExtender must be called before convert for them to apply.
 */
package com.pridalio.android.pushsdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.pushsdk.annotations.PushProvider;
import com.pridalio.android.pushsdk.concurrent.ExecutorHolder;
import com.pridalio.android.pushsdk.concurrent.MainThreadPoster;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.richmessage.ButtonActionFactory;
import com.pridalio.android.pushsdk.richmessage.ButtonInfo;
import com.pridalio.android.pushsdk.richmessage.BitmapScaler;
import com.pridalio.android.pushsdk.richmessage.GroupInfo;
import com.pridalio.android.pushsdk.richmessage.ImageLoader;
import com.pridalio.android.pushsdk.richmessage.LargeIconInfo;
import com.pridalio.android.pushsdk.richmessage.MediaInfo;
import com.pridalio.android.pushsdk.richmessage.RichMessage;
import com.pridalio.android.pushsdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class NotificationConverter {
	/**
	 * Callback that receives the converted notification
	 */
	public interface ConvertCallback {
		/**
		 * notificationId is the id fixed at construction, the same one given to the button
		 * actions.
		 */
		void onConvert(int notificationId, Notification notification);
	}

	/**
	 * Standard Android vibrate pattern: no initial delay, vibrate 100 ms, pause 200 ms, vibrate
	 * 200 ms.
	 */
	private static final long[] VIBRATE = new long[] {0, 100, 200, 200};
	private static final int LIGHT_COLOR_ARGB = 0xFF00FF00;

	/**
	 * Applied in insertion order as the last step of both build paths, so they can override
	 * anything set before them.
	 */
	private List<NotificationCompat.Extender> mExtenders;
	private String mNotificationChannel;
	private int mNotificationId;
	private ToastPushMessage mPushMessage;

	public NotificationConverter(int notificationId, String notificationChannel, ToastPushMessage message) {
		mNotificationId = notificationId;
		mNotificationChannel = notificationChannel;
		mPushMessage = message;
		mExtenders = new ArrayList<NotificationCompat.Extender>();
	}

	/**
	 * The channel passed on is the app key loaded for the provider, not a channel name supplied by
	 * the caller.
	 */
	public NotificationConverter(Context context, @PushProvider String provider, ToastPushMessage message) {
		this(createTimeBasedNotificationId(), resolveAppKey(context, provider), message);
	}

	public NotificationConverter(String notificationChannel, ToastPushMessage message) {
		this(createTimeBasedNotificationId(), notificationChannel, message);
	}

	private static String resolveAppKey(Context context, String provider) {
		PushPreferences preferences = PushPreferences.Holder.INSTANCE;
		// Writes the context into the process-wide PushPreferences instance, so it replaces
		// whatever context an earlier caller stored.
		preferences.context = context;
		return preferences.loadParams(provider).getAppKey();
	}

	/**
	 * Keeps the low 28 bits of nanoTime, so the id is never negative (0 to 268435455); e.g.
	 * 0x123456789 becomes 0x03456789.
	 */
	private static int createTimeBasedNotificationId() {
		return (int) (System.nanoTime() & 0x0FFFFFFF);
	}

	/**
	 * Base builder shared by every path: tapping launches the app and dismisses the notification,
	 * with default lights plus the explicit vibration and light pattern.
	 */
	private NotificationCompat.Builder defaultNotification(Context context, CharSequence title, CharSequence body) {
		return new NotificationCompat.Builder(context, mNotificationChannel)
			.setContentTitle(title)
			.setContentText(body)
			.setContentIntent(PackageUtils.createLaunchPendingIntent(context))
			.setAutoCancel(true)
			.setSmallIcon(PackageUtils.getDefaultIcon(context))
			.setWhen(System.currentTimeMillis())
			.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
			.setVibrate(VIBRATE)
			.setLights(LIGHT_COLOR_ARGB, 300, 1000);
	}

	/**
	 * Also serves as the fallback notification when rich conversion fails in the callback form of
	 * convert.
	 */
	private Notification newNonRichMessageNotification(Context context) {
		CharSequence title = mPushMessage.getTitle();
		CharSequence body = mPushMessage.getBody();
		NotificationCompat.Builder builder = defaultNotification(context, title, body)
			.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body));
		for (NotificationCompat.Extender extender : mExtenders) {
			builder = builder.extend(extender);
		}
		return builder.build();
	}

	private NotificationCompat.Builder processGroup(Context context, GroupInfo group, NotificationCompat.Builder builder) {
		// Grouping is applied only on API 24 and above; on older levels the builder comes back
		// untouched.
		if (Build.VERSION.SDK_INT >= 24) {
			String groupKey = group.getKey();
			String groupDescription = group.getDescription();
			builder.setGroup(groupKey);

			// create group summary notification
			String appName = PackageUtils.getAppName(context);
			NotificationCompat.Builder groupBuilder = defaultNotification(context, appName, group.getDescription())
				.setStyle(new NotificationCompat.InboxStyle().setBigContentTitle(appName).setSummaryText(groupDescription))
				.setGroupSummary(true)
				.setGroup(groupKey);
			// Derived from the key's hash with the same 28-bit mask, so every message with the
			// same group key reposts and replaces a single summary.
			int groupNotificationId = groupKey.hashCode() & 0x0FFFFFFF;
			// The summary is posted immediately as a side effect, before the child notification is
			// even built.
			NotificationManagerCompat.from(context).notify(groupNotificationId, groupBuilder.build());
		}
		return builder;
	}

	public NotificationConverter addExtender(NotificationCompat.Extender extender) {
		mExtenders.add(extender);
		return this;
	}

	public Future<Notification> convert(final Context context) {
		// Image loads run one after another and block this task; a failed load surfaces as an
		// ExecutionException from the returned Future.
		return ExecutorHolder.Holder.INSTANCE.mExecutor.submit(new Callable<Notification>() {
			@Override
			public Notification call() throws InterruptedException, ExecutionException {
				if (!mPushMessage.hasRichMessage()) {
					return newNonRichMessageNotification(context);
				}
				RichMessage richMessage = mPushMessage.getRichMessage();
				NotificationCompat.Builder builder = defaultNotification(context, mPushMessage.getTitle(), mPushMessage.getBody());
				MediaInfo mediaInfo = richMessage.getMedia();
				Bitmap media = null;
				if (mediaInfo != null) {
					Future<Bitmap> future = new ImageLoader(new ImageLoader.Input(mediaInfo.getSourceType(), mediaInfo.getSource())).load(context);
					media = future.get();
				}

				LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
				Bitmap largeIcon = null;
				if (largeIconInfo != null) {
					Future<Bitmap> future = new ImageLoader(new ImageLoader.Input(largeIconInfo.getSourceType(), largeIconInfo.getSource())).load(context);
					largeIcon = future.get();
					if (largeIcon != null) {
						// Scaling happens only after a successful load; a null bitmap leaves the
						// large icon unset.
						largeIcon = BitmapScaler.scale(context, largeIcon);
					}
				}

				// If media was requested but failed to load, no style is set at all, not even
				// BigTextStyle.
				if (mediaInfo != null && media != null) {
					NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(media);
					// With a loaded large icon, the expanded view shows it; otherwise, expandable
					// media hides the expanded icon and reuses a scaled copy of the media as the
					// collapsed large icon.
					if (largeIconInfo != null && largeIcon != null) {
						style.bigLargeIcon(largeIcon);
					} else if (mediaInfo != null && mediaInfo.isExpandable()) {
						style.bigLargeIcon(null); // hide the large icon in the expanded BigPictureStyle
						// resize media and set to large icon
						builder.setLargeIcon(BitmapScaler.scale(context, media));
					}
					builder.setStyle(style);
				}
				if (largeIconInfo != null && largeIcon != null) {
					builder.setLargeIcon(largeIcon);
				}

				GroupInfo groupInfo = richMessage.getGroup();
				if (groupInfo != null) {
					builder = processGroup(context, groupInfo, builder);
				}

				List<ButtonInfo> buttonInfos = richMessage.getButtons();
				if (buttonInfos != null && buttonInfos.size() > 0) {
					ButtonActionFactory actionFactory = new ButtonActionFactory(buttonInfos);
					// Each action receives the notification id, the channel and the message
					// extras.
					Collection<NotificationCompat.Action> actions = actionFactory.createActions(context, mNotificationId, mNotificationChannel, mPushMessage.getExtras());
					for (NotificationCompat.Action action : actions) {
						builder.addAction(action);
					}
				}

				for (NotificationCompat.Extender extender : mExtenders) {
					builder = builder.extend(extender);
				}
				return builder.build();
			}
		});
	}

	/**
	 * On success the callback runs on the main thread; on interruption or a failed conversion it
	 * is called directly on the executor thread with the plain title-and-body notification.
	 */
	public void convert(final Context context, final ConvertCallback callback) {
		ExecutorHolder.Holder.INSTANCE.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Future<Notification> promise = convert(context);
				try {
					final Notification notification = promise.get();
					MainThreadPoster.post(new Runnable() {
						@Override
						public void run() {
							callback.onConvert(mNotificationId, notification);
						}
					});
				} catch (InterruptedException e) {
					Logger2.logWarning("fail to convert to notification, so return notification that has just title, body : " + e.getMessage());
					callback.onConvert(mNotificationId, newNonRichMessageNotification(context));
				} catch (ExecutionException e) {
					Logger2.logWarning("fail to convert to notification, so return notification that has just title, body: " + e.getMessage());
					callback.onConvert(mNotificationId, newNonRichMessageNotification(context));
				}
			}
		});
	}
}
