package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.util.DateUtils;

import java.util.Date;
import java.util.Map;

/**
 * Token에 대한 정보를 구성하는 클래스
 */
public class TokenInfo {
    private String pushType;
    /**
     * The ad flags stay false when their keys are absent from the map.
     */
    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;
    private String timezoneId;
    private String country;
    private String language;
    private String uid;
    private String token;
    private Date updateDateTime;
    private Date adAgreementDateTime;
    private Date nightAdAgreementDateTime;

    /**
     * Returns null only for a null map. The casts fix the expected value types: a value of any
     * other type throws ClassCastException.
     */
    static TokenInfo from(Map<String, Object> tokenInfoMap) {
        TokenInfo tokenInfo = null;
        if (tokenInfoMap == null) {
            return tokenInfo;
        }
        tokenInfo = new TokenInfo();
        tokenInfo.pushType = (String) tokenInfoMap.get(TokenInfoKeys.pushTypeKey);
        // This key must map to a non-null Boolean; a missing key or null value fails on unboxing
        // with NullPointerException.
        tokenInfo.isNotificationAgreement = (Boolean) tokenInfoMap.get(TokenInfoKeys.notificationAgreementKey);
        // The two ad flags are optional, but containsKey is true for a key mapped to null, so a
        // present key still needs a non-null Boolean.
        if (tokenInfoMap.containsKey(TokenInfoKeys.adAgreementKey)) {
            tokenInfo.isAdAgreement = (Boolean) tokenInfoMap.get(TokenInfoKeys.adAgreementKey);
        }
        if (tokenInfoMap.containsKey(TokenInfoKeys.nightAdAgreementKey)) {
            tokenInfo.isNightAdAgreement = (Boolean) tokenInfoMap.get(TokenInfoKeys.nightAdAgreementKey);
        }
        // String fields may be missing and then read as null.
        tokenInfo.timezoneId = (String) tokenInfoMap.get(TokenInfoKeys.timezoneIdKey);
        tokenInfo.country = (String) tokenInfoMap.get(TokenInfoKeys.countryKey);
        tokenInfo.language = (String) tokenInfoMap.get(TokenInfoKeys.languageKey);
        tokenInfo.uid = (String) tokenInfoMap.get(TokenInfoKeys.uidKey);
        tokenInfo.token = (String) tokenInfoMap.get(TokenInfoKeys.tokenKey);

        String updateDateTimeString = (String) tokenInfoMap.get(TokenInfoKeys.updateDateTimeKey);
        String adAgreementDateTimeString = (String) tokenInfoMap.get(TokenInfoKeys.adAgreementDateTimeKey);
        String nightAdAgreementDateTimeString = (String) tokenInfoMap.get(TokenInfoKeys.nightAdAgreementDateTimeKey);
        // updateDateTime is passed to parseDate even when its string is null, while the two
        // agreement dates are parsed only when present and otherwise stay null.
        tokenInfo.updateDateTime = DateUtils.parseDate(updateDateTimeString);
        if (adAgreementDateTimeString != null) {
            tokenInfo.adAgreementDateTime = DateUtils.parseDate(adAgreementDateTimeString);
        }
        if (nightAdAgreementDateTimeString != null) {
            tokenInfo.nightAdAgreementDateTime = DateUtils.parseDate(nightAdAgreementDateTimeString);
        }
        return tokenInfo;
    }

    /**
     * 광고성 메시지 수신 동의 일시
     *
     * @return 광고성 메시지 수신 동의 일시
     */
    public Date getAdAgreementDateTime() {
        return this.adAgreementDateTime;
    }

    /**
     * 푸시 서버에서 제공하는 국가 코드
     *
     * @return 푸쉬 서버에서 제공하는 국가 코드
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * 푸시 서버에서 제공하는 언어 코드
     *
     * @return 푸쉬 서버에서 제공하는 언어 코드
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * 야간 광고성 메시지 수신 동의 일시
     *
     * @return 야간 광고성 메시지 수신 동의 일시
     */
    public Date getNightAdAgreementDateTime() {
        return this.nightAdAgreementDateTime;
    }

    /**
     * 푸쉬 서버에서 관리하는 푸쉬 타입
     *
     * @return 푸쉬 서버에서 관리하는 푸쉬 타입
     */
    public String getPushType() {
        return pushType;
    }

    /**
     * 푸시 서버에서 제공하는 TimeZone ID
     *
     * @return 푸시 서버에서 제공하는 TimeZone ID
     */
    public String getTimezoneId() {
        return this.timezoneId;
    }

    /**
     * 디바이스 Token
     *
     * @return 디바이스 Token
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 사용자 Unique ID
     *
     * @return 사용자 Unique ID
     */
    public String getUid() {
        return this.uid;
    }

    /**
     * 토큰 정보가 갱신된 일시
     *
     * @return 토큰 정보가 갱신된 일시
     */
    public Date getUpdateDateTime() {
        return this.updateDateTime;
    }

    /**
     * 광고성 메세지 수신 동의 정보
     *
     * @return 광고성 메세지 수신 동의 정보
     */
    public boolean isAdAgreement() {
        return this.isAdAgreement;
    }

    /**
     * 야간 광고성 메세지 수신 동의 정보
     *
     * @return 야간 광고성 메세지 수신 동의 정보
     */
    public boolean isNightAdAgreement() {
        return this.isNightAdAgreement;
    }

    /**
     * 메세지 수신 동의 정보
     *
     * @return 메세지 수신 동의 정보
     */
    public boolean isNotificationAgreement() {
        return this.isNotificationAgreement;
    }

    /**
     * {@link TokenInfo} 객체 정보를 문자열로 반환합니다.
     */
    @Override
    public String toString() {
        return "{" +
                "pushType='" + pushType + '\'' +
                ", isNotificationAgreement=" + isNotificationAgreement +
                ", isAdAgreement=" + isAdAgreement +
                ", isNightAdAgreement=" + isNightAdAgreement +
                ", timezoneId='" + timezoneId + '\'' +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", updateDateTime=" + updateDateTime +
                ", adAgreementDateTime=" + adAgreementDateTime +
                ", nightAdAgreementDateTime=" + nightAdAgreementDateTime +
                '}';
    }

    /**
     * Map keys read by from(). Renaming one makes that field read as absent: null for strings and
     * dates, false for the optional flags, and a NullPointerException for the notification
     * agreement.
     */
    static final class TokenInfoKeys {
        static final String pushTypeKey = "pushType";
        static final String notificationAgreementKey = "isNotificationAgreement";
        static final String adAgreementKey = "isAdAgreement";
        static final String nightAdAgreementKey = "isNightAdAgreement";
        static final String timezoneIdKey = "timezoneId";
        static final String countryKey = "country";
        static final String languageKey = "language";
        static final String uidKey = "uid";
        static final String tokenKey = "token";
        static final String updateDateTimeKey = "updateDateTime";
        static final String adAgreementDateTimeKey = "adAgreementDateTime";
        static final String nightAdAgreementDateTimeKey = "nightAdAgreementDateTime";

        private TokenInfoKeys() {

        }
    }
}
