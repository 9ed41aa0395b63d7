package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A ban (response root "ban"): type "TEMPORARY" or "PERMANENT", period in epoch millis, and where
 * to reach customer service.
 */
public class BanInfo extends ValueObject {
    public String userId;
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;
}
