/*
 * Holds one launch response as nested objects and exposes flat getters over it: status, app type,
 * identity-provider settings, notice, maintenance, market and support URLs, per-product app keys
 * and store-specific IAP ids. The constructor and the nested Launching and App constructors create
 * most sub-objects up front, so on a new instance the getters that walk through launching.app
 * return null fields instead of throwing. The notice, the product entries and the IAP list are not
 * created up front, which is why the methods that read them check for null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchingInfo extends ValueObject {
    /**
     * Kept in source only, so it marks which strings getAppKey expects but does no checking at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TcProductType {
    }

    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";
    public static final String APP_TYPE_CODE_REAL = "REAL";

    Launching launching;
    TcProduct tcProduct;
    List<TcIapInfo> tcIap;

    public LaunchingInfo() {
        launching = new Launching();
        tcProduct = new TcProduct();
    }

    public LaunchingStatus getStatus() {
        return launching.status;
    }

    @Deprecated
    public void setStatus(LaunchingStatus status) {
        this.launching.status = status;
    }

    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    /**
     * Returns the same map object App holds, so changes made by a caller are seen by every later
     * lookup.
     */
    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * Plain HashMap lookup: case-sensitive, and null when the provider is absent or mapped to
     * null.
     */
    public Object getIdpInfo(String providerName) {
        return launching.app.idP.get(providerName);
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    /**
     * True only when a notice object has been set; the constructors leave it null.
     */
    public boolean hasNoticeInfo() {
        return (launching.notice != null) ? true : false;
    }

    /**
     * Matches the type ignoring case, so "IAP" and "iap" both pick the iap entry; an unknown type
     * or a missing product entry returns an empty string rather than null. The type must be
     * non-null, since equalsIgnoreCase is called on it.
     */
    public String getAppKey(@TcProductType String tcProductType) {
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE)) {
            if (tcProduct.gamebase != null) {
                return tcProduct.gamebase.appKey;
            }
        } else if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING)) {
            if (tcProduct.tcLaunching != null) {
                return tcProduct.tcLaunching.appKey;
            }
        } else if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_IAP)) {
            if (tcProduct.iap != null) {
                return tcProduct.iap.appKey;
            }
        } else if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH)) {
            if (tcProduct.push != null) {
                return tcProduct.push.appKey;
            }
        }

        return "";
    }

    /**
     * Scans the list in order and returns the first entry whose store code matches ignoring case,
     * so with duplicate store codes the earlier entry wins; a null list or no match gives an empty
     * string.
     */
    public String getIapId(String storeCode) {
        if (tcIap != null) {
            for (TcIapInfo iap : tcIap) {
                if (iap.storeCode.equalsIgnoreCase(storeCode)) {
                    return iap.id;
                }
            }
        }

        return "";
    }

    public String getMarketUrl() {
        return launching.app.install.url;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    public String getCsInfo() {
        return launching.app.accessInfo.csInfo;
    }

    public String getCsUrl() {
        return launching.app.relatedUrls.csUrl;
    }

    public LaunchingTcgbClient getTcgbClient() {
        return launching.tcgbClient;
    }

    private static final class Launching {
        LaunchingStatus status;
        App app;
        LaunchingNoticeInfo notice;
        LaunchingMaintenanceInfo maintenance;
        LaunchingTcgbClient tcgbClient;

        Launching () {
            status = new LaunchingStatus();
            app = new App();
            maintenance = new LaunchingMaintenanceInfo();
            tcgbClient = new LaunchingTcgbClient();
        }

        private static final class App {
            AccessInfo accessInfo;
            RelatedUrls relatedUrls;
            Install install;
            String typeCode;
            Map<String, Object> idP;

            App() {
                accessInfo = new AccessInfo();
                relatedUrls = new RelatedUrls();
                install = new Install();
                idP = new HashMap<>();
            }

            private static final class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private static final class RelatedUrls {
                public String termsUrl;
                public String personalInfoCollectionUrl;
                public String punishRuleUrl;
                public String csUrl;
            }

            private static final class Install {
                public String url;
            }
        }
    }

    private static final class TcProduct {
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;

        private static final class TcProductAppKeyInfo {
            String appKey;
        }
    }

    private static final class TcIapInfo {
        String id;
        String storeCode;
        String name;
    }
}
