/*
 * Shows an AlertDialog that lists plain items and closes on a tap, plus a negative button, always
 * on the app's main thread. The List overloads reduce to the array overload, and the shortest adds
 * a null cancel listener and cancelable true. The array overload builds the dialog in a Runnable
 * and runs it directly when already on the main looper; otherwise it posts it there.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class SimpleSelectItemDialog {
    public static final String TAG = SimpleSelectItemDialog.class.getSimpleName();

    public static void show(final Context context, final String title, final List<String> items,
							final DialogInterface.OnClickListener selectListener,
							final String negativeButtonText, final DialogInterface.OnClickListener negativeListener) {
        show(context, title, items, selectListener, negativeButtonText, negativeListener, null, true);
	}
	
    public static void show(final Context context, final String title, final List<String> items,
                            final DialogInterface.OnClickListener selectListener,
                            final String negativeButtonText, final DialogInterface.OnClickListener negativeListener,
                            final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {

		// List order becomes row order, so the index the select listener receives is the position
		// in items.
		CharSequence[] cs = items.toArray(new CharSequence[items.size()]);
		show(context, title, cs, selectListener, negativeButtonText, negativeListener, cancelListener, isCancelable);
	}
	
	public static void show(final Context context, final String title, final CharSequence[] items,
                            final DialogInterface.OnClickListener selectListener,
                            final String negativeButtonText, final DialogInterface.OnClickListener negativeListener,
                            final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {

			// 팝업 생성을 위한 Runnable
			Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// AlertDialog 생성
						new AlertDialog.Builder(context)
								.setTitle(title)
								.setItems(items, selectListener)
								.setNegativeButton(negativeButtonText, negativeListener)
								.setOnCancelListener(cancelListener)
								.setCancelable(isCancelable)
								.show();
					}
			};

			// 메인 스레드가 아닐경우, 메인 스레드로 진행되도록 처리.
			if(Looper.myLooper() != context.getMainLooper()) {
					// Posting means show returns before the dialog exists when it is called from a
					// background thread.
					Handler handler = new Handler(context.getMainLooper());
					handler.post(runnable);
			} else {
					runnable.run();
			}
    }
}
