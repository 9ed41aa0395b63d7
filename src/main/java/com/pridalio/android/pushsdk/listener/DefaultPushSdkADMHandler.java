/*
 * Default ADM message handler: logs each incoming message's extras and shows a standard
 * notification built from them.
 */
package com.pridalio.android.pushsdk.listener;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.NotificationHelper;

public class DefaultPushSdkADMHandler extends AbstractPushSdkADMHandler {

	public DefaultPushSdkADMHandler() {
		// Passes this class's name to the ADM base as the handler's name.
		super(DefaultPushSdkADMHandler.class);
	}

	protected void onMessage(Intent data) {
		Bundle extras = data.getExtras();
		Logger2.logDebug("receive,adm=" + extras);

		// onProcessExtras runs before display, so a subclass can change the extras the
		// notification is built from.
		NotificationHelper.showDefaultNotification(this, onProcessExtras(extras));
	}

	/**
	 * Default hook returns the extras unchanged.
	 */
	protected Bundle onProcessExtras(Bundle extras) {
		return extras;
	}

}
