/*
 * Holds the three push consents given to the constructor plus displayLanguageCode, which the
 * constructor leaves null and callers set directly. Gson serialises all four fields by name.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's push agreements, and the language of the push texts.
 */
public class PushConfiguration extends ValueObject {
    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;
    public String displayLanguageCode;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }
}
