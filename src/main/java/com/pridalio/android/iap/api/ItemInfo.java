package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 상품의 목록 조회로 나오는 상품의 정보를 가진 Data class.
 */
public class ItemInfo
{
    /**
     * The raw JSON is kept only for toString, which therefore also shows keys that have no getter.
     */
    private final JSONObject json;
    private final String appName;
    private final String marketId;
    private final String itemSeq;
    private final String itemName;
    private final String marketItemId;
    private String usingStatus;
    private String registeredAt;


    /**
     * The five string fields are required, and a missing one throws JSONException, which callers
     * report as code 8. usingStatus and registeredAt default to "" when absent.
     */
    ItemInfo(JSONObject json) throws JSONException
    {
        this.json = json;
        this.appName = this.json.getString("appName");
        this.marketId = this.json.getString("marketId");
        this.itemSeq = this.json.getString("itemSeq");
        this.itemName = this.json.getString("itemName");
        this.marketItemId = this.json.getString("marketItemId");
        this.usingStatus = this.json.optString("usingStatus");
        // The registration time is read from the key "regYmdt", not "registeredAt".
        this.registeredAt = this.json.optString("regYmdt");
    }


    /**
     * 상품에 대한 등록된 앱의 이름을 반환한다.
     * @return App name string
     */
    public String getAppName()
    {
        return appName;
    }


    /**
     * 상품 마켓 ID를 반환한다.
     * @return Store market code string
     */
    public String getMarketId()
    {
        return marketId;
    }


    /**
     * 상품 식별 번호를 반환한다.
     * @return Item sequence number string
     */
    public String getItemSeq()
    {
        return itemSeq;
    }


    /**
     * 상품 이름을 반환한다.
     * @return Item name string
     */
    public String getItemName()
    {
        return itemName;
    }


    /**
     * 마켓에 등록된 상품의 ID를 반환한다.
     * @return Market item ID string
     */
    public String getMarketItemId()
    {
        return marketItemId;
    }


    /**
     * 상품의 사용여부에 대한 값을 반환한다.
     * @return Using status for the item
     */
    public String getUsingStatus()
    {
        return usingStatus;
    }


    /**
     * 상품을 등록한 날짜/시간을 반환한다.
     * @return Date info string
     */
    public String getRegisteredAt()
    {
        return registeredAt;
    }

    /**
     * 아이템의 정보를 문자열로 반환한다.
     */
    @Override
    public String toString()
    {
        String str;
        try
        {
            // Output is pretty-printed with an indent of 2. If that fails, the compact form is
            // used.
            str = json.toString(2);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            str = json.toString();
        }

        return str;
    }
}
