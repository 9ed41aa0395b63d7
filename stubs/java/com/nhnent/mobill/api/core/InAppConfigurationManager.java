/*
 * Stand-in for the closed billing library's configuration holder: what NEIAP was registered with
 * (user, app id, server phase and market).
 */
package com.nhnent.mobill.api.core;

public final class InAppConfigurationManager {
    private static final InAppConfigurationManager INSTANCE = new InAppConfigurationManager();

    private InAppConfigurationManager() {
    }

    public static InAppConfigurationManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user of the billing library. */
    public static final class UserSession {
        public String getUserId() {
            return NEIAP.userId;
        }
    }

    public UserSession getUserSession() {
        return new UserSession();
    }

    public long getAppId() {
        return NEIAP.appId;
    }

    public InAppServer getServer() {
        return NEIAP.serverPhase;
    }

    /** The registered market, or null when it is not one of InAppMarket's. */
    public InAppMarket getMarket() {
        for (InAppMarket market : InAppMarket.values()) {
            if (market.getMarketId().equalsIgnoreCase(NEIAP.marketId)) {
                return market;
            }
        }
        return null;
    }
}
