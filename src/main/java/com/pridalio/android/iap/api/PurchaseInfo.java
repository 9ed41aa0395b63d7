/*
 * Wraps one purchase record built from a JSON object, such as the result field of a verify reply.
 * The constructor copies fields out of the JSON and keeps the object itself so toString can print
 * the whole record.
 */
package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo
{
    private final JSONObject json;
    private final String paymentSeq;
    private final String itemSeq;
    private final String purchaseToken;

    private final String price;
    private final String currency;

    PurchaseInfo(JSONObject json) throws JSONException
    {
        this.json = json;
        // paymentSeq, itemSeq and purchaseToken are required, and a missing one throws
        // JSONException. ConsumePurchaseRequest later puts the first two into its URL and the
        // token into its body.
        this.paymentSeq = this.json.getString("paymentSeq");
        this.itemSeq = this.json.getString("itemSeq");
        this.purchaseToken = this.json.getString("purchaseToken");

        // price and currency are optional and become empty strings when absent.
        this.price = this.json.optString("price");
        this.currency = this.json.optString("currency");
    }


    public String getPaymentSeq()
    {
        return paymentSeq;
    }


    public String getItemSeq()
    {
        return itemSeq;
    }


    public String getPurchaseToken()
    {
        return purchaseToken;
    }
    
    public String getPrice()
    {
        return price;
    }

    public String getCurrency()
    {
        return currency;
    }

    @Override
    public String toString()
    {
        String str;
        try
        {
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
