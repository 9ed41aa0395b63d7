/*
 * Shows an AlertDialog with a checkable list and a positive and a negative button, always building
 * it on the app's main thread. The two List-based overloads lead into the array-based one. The
 * shortest supplies a null cancel listener and cancelable true. The next converts the list to a
 * CharSequence array in the same order and passes null checked states. The array overload wraps
 * the builder calls in a Runnable and either runs it at once or posts it to the main looper.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class SimpleMultiChoiceDialog {
    public static final String TAG = SimpleMultiChoiceDialog.class.getSimpleName();

    public static void show(final Context context, final String title, final List<String> items,
							final DialogInterface.OnMultiChoiceClickListener multiChoiceListener, final String positiveButtonText, final DialogInterface.OnClickListener positiveListener,
							final String negativeButtonText, final DialogInterface.OnClickListener negativeListener) {
        // Defaults: no cancel listener, and back or an outside touch may dismiss the dialog.
        show(context, title, items, multiChoiceListener, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, true);
	}
	
    public static void show(final Context context, final String title, final List<String> items,
            final DialogInterface.OnMultiChoiceClickListener multiChoiceListener, final String positiveButtonText, final DialogInterface.OnClickListener positiveListener,
            final String negativeButtonText, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {

		// An empty list gives a dialog with no rows, and with null checked states every row starts
		// unchecked.
		CharSequence[] cs = items.toArray(new CharSequence[items.size()]);
		show(context, title, cs, null, multiChoiceListener, positiveButtonText, positiveListener, negativeButtonText, negativeListener, cancelListener, isCancelable);
	}
	
	public static void show(final Context context, final String title, final CharSequence[] items, final boolean[] checkedItems,
			final DialogInterface.OnMultiChoiceClickListener multiChoiceListener, final String positiveButtonText, final DialogInterface.OnClickListener positiveListener,
			final String negativeButtonText, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {

			// 팝업 생성을 위한 Runnable
			Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// AlertDialog 생성
						new AlertDialog.Builder(context)
								.setTitle(title)
								.setMultiChoiceItems(items, checkedItems, multiChoiceListener)
								.setPositiveButton(positiveButtonText, positiveListener)
								.setNegativeButton(negativeButtonText, negativeListener)
								.setOnCancelListener(cancelListener)
								.setCancelable(isCancelable)
								.show();
					}
			};

			// 메인 스레드가 아닐경우, 메인 스레드로 진행되도록 처리.
			if(Looper.myLooper() != context.getMainLooper()) {
					// When called off the main thread, the dialog is posted and show returns
					// before it appears; on the main thread it is shown before show returns.
					Handler handler = new Handler(context.getMainLooper());
					handler.post(runnable);
			} else {
					runnable.run();
			}
    }
}
