/*
 * Reads a response body through BaseResponse and turns the "itemList" array inside its "result"
 * object into ItemInfo objects.
 */
package com.pridalio.android.iap.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ItemListResponse extends BaseResponse {

    ItemListResponse(String responseBody) throws JSONException {
        super(responseBody);
    }

    List<ItemInfo> getItemList() throws JSONException {
        // getJSONObject throws JSONException when "result" is missing or is not an object, while
        // "itemList" itself is optional.
        JSONObject resultJson = getJson().getJSONObject("result");
        List<ItemInfo> list = new ArrayList<ItemInfo>();

        final String ITEM_LIST = "itemList";

        JSONArray jsonArray = resultJson.optJSONArray(ITEM_LIST);

        // A missing itemList yields an empty list rather than null.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJsonInfo = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (itemJsonInfo != null) {
                    list.add(new ItemInfo(itemJsonInfo));
                }
            }
        }

        return list;
    }


}
