/*
 * Turns the public fields of a PushBuilder into an Android notification with a custom RemoteViews
 * layout. Callers fill fields such as mTitle, mMessage, colours and icon names or URLs, then call
 * build, which runs buildResult. buildResult has applyTemplate create a fresh shared static
 * NotificationCompat.Builder and content view, lets setSoundFile pick the sound, then applies
 * priority, the tap intent and an optional big-picture style. getInstance keeps one lazily created
 * instance, and clearInputContent resets the styling fields between messages. Image fields take
 * either a URL, downloaded on the calling thread, or a drawable resource name.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
public class PushBuilder {
    private static final String TAG = PushBuilder.class.getSimpleName();

    /**
     * Channel id used both by the builder in applyTemplate and by the channel created in
     * initializeNotificationChannel; on API 26+ the two must match for notifications to appear.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";

    public static final String KEY_FOREGROUND = "foreground";
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_PUSH_CONTENT = "content";
    public static final String KEY_PUSH_BODY = "body";
    public static final String KEY_PUSH_SOUND = "sound";
    /**
     * Sentinel name: setSoundFile treats it, ignoring case, as the system default sound rather
     * than a raw resource.
     */
    public static final String DEFAULT_SOUND_FILE_NAME = "default";

    public String mTitle;
    public String mMessage;
    /**
     * Colour fields take hex strings such as "FF0000" or "#FF0000"; applyTemplate adds a missing
     * "#" and stores the prefixed value back.
     */
    public String mTitleColor = null;
    public String mMessageColor = null;
    /**
     * Either a URL, downloaded in applyTemplate, or a drawable name; null or unresolved falls back
     * to the app icon.
     */
    public String mLargeIcon_url = null;
    public String mSmall_icon_label = null;
    /**
     * Only drawable names are used; a downloadable URL here is ignored and the app icon becomes
     * the small icon.
     */
    public String mSmall_icon_name = null;
    /**
     * URL or drawable name for the expanded big-picture style; null or unresolved gives a plain
     * notification.
     */
    public String mBig_picture_url = null;
    public String mBackgoundColor = null;
    /**
     * Only "high", ignoring case, changes anything in buildResult.
     */
    public String mNotificationPriority = null;
    /**
     * When set, it takes the main text line and mMessage moves to the second text line.
     */
    public String mSubText;
    public long mWhen;
    public boolean mShowWhen = true;
    public boolean mUseChronometer = false;
    public PendingIntent mPendingIntent;
    public Context mContext;
    public String mSoundFilename;
    public RemoteViews mContentView;
    /**
     * Static, so every instance shares the builder from the latest applyTemplate; setSoundFile and
     * buildResult work on whichever one applyTemplate created last.
     */
    public static NotificationCompat.Builder mBuilder;

    private Intent mNotificationIntent;

    private static PushBuilder mInstance;
    /**
     * App launcher icon id, the fallback for both the large and the small icon.
     */
    private int mPackageIcon;

    public enum ImageSourceType { NONE, USE_LOCAL, DOWNLOAD_SUCCESS, USE_DEFAULT }
    /**
     * Set by applyTemplate, which resets it to USE_DEFAULT at the start of each build, so a loaded
     * state does not carry over to later builds on the same instance.
     */
    private ImageSourceType mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;   // default
    private Bitmap mImgLargeIcon = null;
    /**
     * Drawable id decoded into the big-picture large icon when no download succeeded; holds either
     * the local drawable or the app icon.
     */
    private int mResourceIdLargeIcon = 0;

    /**
     * Lazily creates one instance bound to the context of the first call; contexts passed later
     * are ignored.
     */
    public static PushBuilder getInstance(Context cxt) {
        if (mInstance == null) {
            mInstance = new PushBuilder(cxt);
        }
        return mInstance;
    }

    /**
     * Defaults: the app label as title, an empty message, the package's launch intent as tap
     * target and the default sound.
     */
    public PushBuilder(Context cxt) {
        mContext = cxt;

        mTitle = PushUtil.getAppName(mContext);
        mMessage = "";

        // Create an Intent for the activity
        setNotificationIntent(new Intent(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())));
        mSoundFilename = DEFAULT_SOUND_FILE_NAME;

        mPackageIcon = mContext.getApplicationInfo().icon;
    }

    /**
     * The expanded view shows the title, the picture and the large icon, with contentText as the
     * summary line.
     */
    public static Notification build(String title, String contentText, Bitmap bigPicture, Bitmap largeIcon, NotificationCompat.Builder builder) {
        return new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(bigPicture)
                .bigLargeIcon(largeIcon)
                .setSummaryText(contentText)
                .build();
    }

    /**
     * Blocking fetch with 3000 ms connect and read timeouts. Returns null after an IOException or
     * when the stream does not decode as an image. The finally block disconnects whenever a
     * connection was opened.
     */
    public static Bitmap downloadBitmapFromURL(String srcUrl) {
        Logger.d(TAG,"Download bitmap from URL : " + srcUrl);

        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(srcUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.w(TAG,"Failed to download url image : " + e.getMessage());
        } finally {
            if(connection != null){
                connection.disconnect();
            }
        }
        return myBitmap;
    }

    public static boolean isDownloadableURL(String srcUrl) {
        return !TextUtils.isEmpty(srcUrl) && (srcUrl.contains("http://") || srcUrl.contains("https://"));
    }

    public void applyTemplate(){
        // A new builder on each call, so flags from an earlier notification do not carry over;
        // this must run before setSoundFile, which uses mBuilder.
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        setDefaultVibrateAndLed();
        // Layout and view ids are resolved by name at runtime, so the layout's resource names must
        // stay in step with the strings used here.
        mContentView = new RemoteViews(mContext.getPackageName(), Utility.getResourceId(mContext, "push_remote_view_layout", "layout"));

        int topbarColorInt;
        if (mBackgoundColor != null) {
            // A colour such as "336699" becomes "#336699"; a value Color.parseColor rejects is
            // swallowed, leaving the layout's own background.
            try {
                if (mBackgoundColor.startsWith("#") == false) {
                    mBackgoundColor = "#" + mBackgoundColor;
                }
                topbarColorInt = Color.parseColor(mBackgoundColor);

                mContentView.setInt(Utility.getResourceId(mContext, "notification.icon", "id"), "setBackgroundColor", topbarColorInt);
                mContentView.setInt(Utility.getResourceId(mContext, "notification.remoteview.background", "id"), "setBackgroundColor", topbarColorInt);
            } catch (Exception ig) {
            }
        } else {
            // Without a custom colour, API 21+ sets the background view to the platform light
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setInt(Utility.getResourceId(mContext, "notification.background", "id"), "setBackgroundColor", mContext.getResources().getColor(android.R.color.background_light));
            }
        }

        int resourceIdLargeIcon;
        boolean bMessageExist = false;
        resourceIdLargeIcon = Utility.getResourceId(mContext, "notification.icon", "id");
        mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
        // Large icon order: a downloadable URL, else a drawable named by mLargeIcon_url, else the
        // app icon; a failed download or unknown name falls through to the app icon.
        if (isDownloadableURL(mLargeIcon_url)) {
            mImgLargeIcon = downloadBitmapFromURL(mLargeIcon_url); // URL을 통한 이미지 다운로드
            if (mImgLargeIcon != null) {
                mContentView.setImageViewBitmap(resourceIdLargeIcon, mImgLargeIcon);
                mTypeLargeIconSource = ImageSourceType.DOWNLOAD_SUCCESS;
            }
        } else if (mLargeIcon_url != null) {
            mResourceIdLargeIcon = Utility.getResourceId(mContext, mLargeIcon_url, "drawable");    // 로컬 이미지화일 사용할 경우!
            if (Utility.isValidResourceId(mResourceIdLargeIcon)) {
                mContentView.setImageViewResource(resourceIdLargeIcon, mResourceIdLargeIcon);
                mTypeLargeIconSource = ImageSourceType.USE_LOCAL;
            }
        }

        // mResourceIdLargeIcon is also read by buildResult when it decodes the large icon for the
        // big-picture style.
        if (mTypeLargeIconSource == ImageSourceType.USE_DEFAULT) {
            mResourceIdLargeIcon = mPackageIcon;
            mContentView.setImageViewResource(resourceIdLargeIcon, mPackageIcon);
        }

        ImageSourceType typeSmallIconSource = ImageSourceType.NONE;
        int iRightIconResourceId = Utility.getResourceId(mContext, "notification.right_icon", "id");
        if (isDownloadableURL(mSmall_icon_name) == false && mSmall_icon_name != null) {  // 로컬 이미지 데이터를 사용할 경우!
            int smallIconImageResourceId = Utility.getResourceId(mContext, mSmall_icon_name, "drawable");
            if (Utility.isValidResourceId(smallIconImageResourceId)) {
                mContentView.setImageViewResource(iRightIconResourceId, smallIconImageResourceId);
                mContentView.setViewVisibility(iRightIconResourceId, View.VISIBLE);
                mBuilder.setSmallIcon(smallIconImageResourceId);
                typeSmallIconSource = ImageSourceType.USE_LOCAL;
            }
        }

        if (typeSmallIconSource == ImageSourceType.NONE) {  // 로컬 아이콘이 없으면 앱 아이콘을 사용하고 오른쪽 아이콘은 숨긴다.
            mBuilder.setSmallIcon(mPackageIcon);
            mContentView.setViewVisibility(iRightIconResourceId, View.GONE);
        }

        if (mTitle != null) {
            mBuilder.setContentTitle(mTitle);
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.title", "id"), mTitle);
        }

        if (mTitleColor != null) {
            if (mTitleColor.startsWith("#") == false) {
                mTitleColor = "#" + mTitleColor;
            }
            mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.parseColor(mTitleColor));
        } else {
            // Without a colour, API 21+ forces black title text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.BLACK);
            }
        }

        if (mMessage != null) {
            mBuilder.setContentText(mMessage);
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mMessage);
            // A title alone does not count: only a message or a small-icon label sets this flag,
            // which decides at the end whether notification.line3 is shown.
            bMessageExist = true;

            // At 48 UTF-8 bytes or more the length is only logged; the text is not shortened.
            if (PushUtil.getByteOfUTF8Text(mMessage) >= 48) {
                Logger.d(TAG, "mMessage length :: " + PushUtil.getByteOfUTF8Text(mMessage));
            }
        }

        if (mMessageColor != null) {
            if (mMessageColor.startsWith("#") == false) {
                mMessageColor = "#" + mMessageColor;
            }
            mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.parseColor(mMessageColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.BLACK);
            }
        }

        if (mSmall_icon_label != null) {
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.info", "id"), mSmall_icon_label);
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.VISIBLE);

            bMessageExist = true;
        } else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.GONE);
        }

        // Sub text replaces the message in notification.text, and the message moves to
        // notification.text2 with its colour; without sub text, text2 stays hidden.
        if (mSubText != null) {
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mSubText);

            if (mMessage != null) {
                mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text2", "id"), mMessage);
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.VISIBLE);

                if (mMessageColor != null) {
                    mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text2", "id"), Color.parseColor(mMessageColor));
                }
            } else {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
            }
        } else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
        }

        // Set to the moment of building, so any mWhen a caller assigned is overwritten.
        mWhen = System.currentTimeMillis();
        if (mWhen != 0 && mShowWhen) {
            if (mUseChronometer) {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.chronometer", "id"), View.VISIBLE);
                // The chronometer base must be on the elapsedRealtime clock: mWhen +
                // (elapsedRealtime - now). With elapsedRealtime 5,000 ms and now equal to mWhen,
                // the base is 5,000, so the chronometer starts at 0:00.
                mContentView.setLong(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setBase", mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis())); // elapsedRealtime : 부팅 후 경과 시간을 ms로 리턴
                mContentView.setBoolean(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setStarted", true);
            } else {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.VISIBLE);
                mContentView.setLong(Utility.getResourceId(mContext, "notification.time", "id"), "setTime", mWhen);
            }
        } else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.GONE);
        }

        mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.line3", "id"), bMessageExist ? View.VISIBLE : View.GONE);
    }


    /**
     * On API 26+ registers CHANNEL_ID with high importance, the app label as name, vibration and
     * green lights. Older releases have no channels, so the method does nothing there.
     */
    public static void initializeNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // NotificationChannel은 오레오부터 생긴 새로운 기능이다 보니 버전을 꼭 확인해야 한다.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = CHANNEL_ID;
            CharSequence name = PushUtil.getAppName(context);
            String description = "Notification channel of " + name;
            int importance = NotificationManager.IMPORTANCE_HIGH; // 소리, 팝업 표시
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(true);
            // Wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 200 ms: the same pattern
            // setDefaultVibrateAndLed gives the builder.
            mChannel.setVibrationPattern(new long[]{0, 100, 200, 200});
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Replaces the notification's contentView with the custom layout, so it is shown instead of
     * the builder's standard view.
     */
    public Notification build() {
        Notification noti = buildResult();
        noti.contentView = mContentView;
        return noti;
    }

    /**
     * applyTemplate runs first because it creates mBuilder and mContentView; everything after
     * configures that builder. The result is a big-picture notification when a picture resolves,
     * otherwise the plain one.
     */
    public Notification buildResult() {
        applyTemplate();

        setSoundFile();

        mBuilder.setWhen(System.currentTimeMillis());
        // Priority is reset to default on each build and raised only by the "high" value.
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if(mNotificationPriority != null && mNotificationPriority.equalsIgnoreCase("high")) {
            Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21+ a high-priority message also uses the tap intent as its full-screen
                // intent.
                mBuilder.setFullScreenIntent(mPendingIntent, true);
            }
        }

        mBuilder.setContentIntent(mPendingIntent);

        Logger.v(TAG, "isDownloadableURL("+mBig_picture_url+")");
        if (isDownloadableURL(mBig_picture_url)) {
            Logger.v(TAG, "isDownloadableURL("+mBig_picture_url+") == true");
            Bitmap bitmapBigPicture;
            try {
                bitmapBigPicture = downloadBitmapFromURL(mBig_picture_url);
                if (bitmapBigPicture != null) {
                    // A downloaded large icon is reused; otherwise the bitmap is decoded from
                    // mResourceIdLargeIcon, the local drawable or app icon chosen in
                    // applyTemplate.
                    if (mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
                        mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                    }
                    return build (mTitle, mMessage, bitmapBigPicture, mImgLargeIcon, mBuilder);
                }
            } catch (Exception e) {
                // A failure here falls through to the plain builder below.
                Logger.e(TAG, "Exception occur when downloading image file for push notification." + "(" + mBig_picture_url + ")");
            }
        } else if (mBig_picture_url != null) {
            // A value that is not a URL is taken as a drawable name; an unknown name also falls
            // through to the plain builder.
            Logger.v(TAG, "mBig_picture_url("+mBig_picture_url+") != null");
            int resourceIdBigPicture = Utility.getResourceId(mContext, mBig_picture_url, "drawable");
            if (Utility.isValidResourceId(resourceIdBigPicture)) {
                Bitmap bitmapBigPicture = BitmapFactory.decodeResource(mContext.getResources(), resourceIdBigPicture);
                if (mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
                    mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                }
                return build (mTitle, mMessage, bitmapBigPicture, mImgLargeIcon, mBuilder);
            }
        }

        Logger.v(TAG, "mBuilder.build()");
        return mBuilder.build();
    }

    /**
     * "default" in any case selects the system default sound. Other names are looked up under raw;
     * id 0 falls back to the default, otherwise the sound is the android.resource URI of the
     * package and that id.
     */
    public void setSoundFile(){
        if (DEFAULT_SOUND_FILE_NAME.equalsIgnoreCase(mSoundFilename)) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            int fileNum = Utility.getResourceId(mContext, mSoundFilename, "raw");
            if (fileNum == 0) {
                Logger.d(TAG, "no Sound File : " + mSoundFilename + ", fileNum : " + fileNum);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));   // default 사운드 지정
            } else {
                mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + fileNum));
            }
            // Reset so a custom sound applies to one build only; the next build plays the default
            // unless a caller sets it again.
            mSoundFilename = DEFAULT_SOUND_FILE_NAME;
        }
    }

    /**
     * Vibrate 0/100/200/200 ms, green LED 300 ms on and 1000 ms off, and dismiss the notification
     * on tap.
     */
    public void setDefaultVibrateAndLed() {
        mBuilder.setVibrate(new long[]{0, 100, 200, 200});
        mBuilder.setLights(Color.GREEN, 300, 1000);
        mBuilder.setAutoCancel(true);
    }

    /**
     * Resets only the styling and image fields; mTitle, mMessage, mSubText, mSoundFilename and the
     * intent keep their values.
     */
    public void clearInputContent(){
        mTitleColor = null;
        mMessageColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_name = null;
        mBig_picture_url = null;
        mBackgoundColor = null;
        mNotificationPriority = null;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    public void setNotificationIntent(Intent notificationIntent) {
        // Request code 0 means each call targets the same PendingIntent slot. buildResult uses it
        // as the content intent and, for high priority, as the full-screen intent.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);    // 기존 pending intent가 있으면 extra 데이터를 갱신
        mNotificationIntent = notificationIntent;
    }
}
