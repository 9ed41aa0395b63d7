/*
 * Remembers which ReplyActionListener class the app registered and creates instances of it on
 * demand. The class name is saved in SharedPreferences so it survives process restarts, while the
 * singleton caches the Class object in memory. createReplyListener falls back to the saved name
 * when the cache is empty, as in a fresh process where a reply arrives before any save call.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.pushsdk.ReplyActionListener;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ReplyListenerStore {
    /**
     * Preference key in the file "toast.pushsdk"; saveReplyListener and loadReplyListenerClass
     * must use the same file and key.
     */
    private static final String PREF_KEY_REPLY_LISTENER = "richmessage.action.reply.listener";

    /**
     * In-memory cache, filled by saveReplyListener or on demand by createReplyListener; it stays
     * null until one of them succeeds.
     */
    public Class<? extends ReplyActionListener> replyListenerClass;

    private ReplyListenerStore() {}

    private static ReplyListenerStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reply Action이 발생했을 때 처리할 Listener 를 등록한다.
     * @param context Application Context
     * @param listenerClass 실행할 Reply Listener 의 class
     */
    public static void saveReplyListener(Context context, Class<? extends ReplyActionListener> listenerClass) {
        String className = listenerClass.getName();
        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_REPLY_LISTENER, className);
        // apply() writes in the background, so the class is also set in memory right away, where
        // createReplyListener in this process sees it at once.
        editor.apply();
        getInstance().setReplyListenerClass(listenerClass);
    }

    private void setReplyListenerClass(Class<? extends ReplyActionListener> replyListenerClass) {
        this.replyListenerClass = replyListenerClass;
    }

    /**
     * 등록된 Reply Listener 의 Class 를 반환한다.
     * @param context Application Context
     * @return 등록된 Reply Action Listener 의 Class, 등록된 것이 없으면 null
     * @throws ClassNotFoundException 저장된 이름의 Class 를 찾을 수 없는 경우
     */
    private static Class<? extends ReplyActionListener> loadReplyListenerClass(Context context) throws ClassNotFoundException {
        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String className = prefs.getString(PREF_KEY_REPLY_LISTENER, null);
        Class<? extends ReplyActionListener > listenerClass = null;
        // With nothing saved the result is null, which the caller handles like a missing class.
        if (className != null) {
            listenerClass = (Class<? extends ReplyActionListener>) Class.forName(className);
        }
        return listenerClass;
    }

    /**
     * ReplyActionListener 구현체를 생성한다.
     * @param context Application Context
     * @return 등록된 Reply Action Listener 구현체
     */
    public final ReplyActionListener createReplyListener(Context context) {
        ReplyActionListener replyActionListener = null;
        // On a cache miss the saved name is read; both "nothing saved" and "class not found" are
        // logged and return null, leaving the cache empty for the next try.
        if (replyListenerClass == null) {
            try {
                replyListenerClass = loadReplyListenerClass(context);
                if (replyListenerClass == null) {
                    Logger2.logWarning("Fail to read saved class for " + ReplyActionListener.class.getSimpleName());
                    return null;
                }
            } catch (ClassNotFoundException e) {
                Logger2.logException("Fail to find " + ReplyActionListener.class.getSimpleName() + "class", e);
                return null;
            }
        }
        // A new instance is created on every call, and setAccessible lets a private no-arg
        // constructor work too. Any failure to construct is logged and returns null, so callers
        // must check for null.
        try {
            Constructor<? extends ReplyActionListener> constructor = replyListenerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            replyActionListener = constructor.newInstance();
        } catch (InstantiationException e) {
            Logger2.logException("Fail to create " + replyListenerClass.getSimpleName() + " class", e);
        } catch (IllegalAccessException e) {
            Logger2.logException("Fail to create " + replyListenerClass.getSimpleName() + " class", e);
        } catch (NoSuchMethodException e) {
            Logger2.logException("Fail to find constructor with no arguments in " + replyListenerClass.getSimpleName() + " class", e);
        } catch (InvocationTargetException e) {
            Logger2.logException("Fail to create " + replyListenerClass.getSimpleName() + " class", e);
        }
        return replyActionListener;
    }

    /**
     * Initialization-on-demand holder idiom
     */
    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, and class initialisation in the JVM makes
         * that thread-safe without locking.
         */
        public static final ReplyListenerStore INSTANCE = new ReplyListenerStore();

        private InstanceHolder() {}
    }
}
