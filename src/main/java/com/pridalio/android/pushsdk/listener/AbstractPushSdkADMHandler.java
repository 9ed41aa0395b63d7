package com.pridalio.android.pushsdk.listener;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.pridalio.android.pushsdk.provider.AdmProvider;

public abstract class AbstractPushSdkADMHandler extends ADMMessageHandlerBase {

	/**
	 * The base class takes a name; subclasses pass their own class so the concrete class name is
	 * used.
	 */
	public AbstractPushSdkADMHandler(Class<?> handlerClass) {
		super(handlerClass.getName());
	}

	protected final void onRegistered(String newRegistrationId) {
		// Hand the registration ID to the pending callback, then release it.
		AdmProvider provider = AdmProvider.AdmProviderHolder.INSTANCE;
		if (provider.callback != null) {
			provider.callback.onSuccess(newRegistrationId);
			// Cleared so the same callback is never invoked twice by a later registration event.
			provider.callback = null;
		}
	}

	protected final void onRegistrationError(String errorId) {
		// Hand the error ID to the pending callback, then release it.
		AdmProvider provider = AdmProvider.AdmProviderHolder.INSTANCE;
		if (provider.callback != null) {
			provider.callback.onFailure(errorId);
			provider.callback = null;
		}
	}

	/**
	 * Unregistration is ignored; no callback is invoked.
	 */
	protected final void onUnregistered(String registrationId) {
	}

}
