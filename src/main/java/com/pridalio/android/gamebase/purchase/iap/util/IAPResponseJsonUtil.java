/*
 * Turns org.json payloads into PurchasableItem, PurchasableReceipt and retry-result objects.
 * Single-object parsers copy known keys field by field. List parsers walk a JSONArray and pass
 * each element to the matching single-object parser. The retry parser reads two named arrays
 * through the keyed list helper. Every method is static and shares no state.
 */
package com.pridalio.android.gamebase.purchase.iap.util;

import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPResponseJsonUtil {
	
	/**
	 * Marker stored in price when the key is absent or JSON null, so callers can tell a missing
	 * price from a real zero.
	 */
	public static final float DEFAULT_PRICE_VALUE		= -1f;
	/**
	 * Marker stored in itemSeq under the same absent-or-null rule as the price default.
	 */
	public static final long DEFAULT_ITEMSEQ_VALUE 	= -1;
	
	private static List<PurchasableReceipt> extractPurchasableReceiptList(JSONArray jsonArray) throws Exception {

		List<PurchasableReceipt> receiptList = new ArrayList<PurchasableReceipt>();

		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element must be a JSONObject; any other element type makes the cast throw out
			// of the whole parse.
			JSONObject itemObj = (JSONObject)jsonArray.get(i);
			PurchasableReceipt receipt = IAPResponseJsonUtil.parsePurchasableReceipt(itemObj);

			receiptList.add(receipt);
		}

		return receiptList;
	}

	private static List<PurchasableItem> extractPurchasableItemList(JSONArray jsonArray) throws Exception {

		List<PurchasableItem> itemList = new ArrayList<PurchasableItem>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject itemObj = (JSONObject)jsonArray.get(i);
			PurchasableItem item = IAPResponseJsonUtil.parsePurchasableItem(itemObj);

			itemList.add(item);
		}

		return itemList;
	}

	private static List<PurchasableReceipt> extractPurchasableReceiptList(JSONObject jsonObj, String key) throws Exception {
		List<PurchasableReceipt> listArray = new ArrayList<PurchasableReceipt>();

		// JSONObject.get throws JSONException when the key is absent, so both list keys are
		// required by the retry parser.
		JSONArray listJsonArray = (JSONArray)jsonObj.get(key);

		if (listJsonArray != null) {
			for (int i = 0; i < listJsonArray.length(); i++) {
				JSONObject itemObj = (JSONObject)listJsonArray.get(i);
				PurchasableReceipt receipt = IAPResponseJsonUtil.parsePurchasableReceipt(itemObj);

				listArray.add(receipt);
			}
		}

		return listArray;
	}

	/**
	 * A null jsonItem yields a receipt with no fields set here. isNull is true for both a missing
	 * key and JSON null, so either case takes the default branch.
	 */
	public static PurchasableReceipt parsePurchasableReceipt(JSONObject jsonItem) throws Exception {

		PurchasableReceipt receipt = new PurchasableReceipt();

		if (jsonItem != null) {
			if (!jsonItem.isNull("itemSeq")) {
				// A numeric value of any JSON number type is accepted through Number; a string
				// such as "12" fails the cast and the exception leaves the method.
				Number itemSeqObj = (Number)jsonItem.get("itemSeq");
				if (itemSeqObj != null)
					receipt.itemSeq = itemSeqObj.longValue();
				else
					receipt.itemSeq = DEFAULT_ITEMSEQ_VALUE;
			} else {
				receipt.itemSeq = DEFAULT_ITEMSEQ_VALUE;    	
			}

			if (!jsonItem.isNull("price")) {
				Number priceObj = (Number)jsonItem.get("price");
				if (priceObj != null)
					receipt.price = priceObj.floatValue();
				else
					receipt.price = DEFAULT_PRICE_VALUE;	
			} else {
				receipt.price = DEFAULT_PRICE_VALUE;
			}

			if (!jsonItem.isNull("currency")) {
				// Only JSONException is caught here, so a missing currency leaves the field unset
				// while the rest of the receipt is still filled.
				try {
					receipt.currency = (String)jsonItem.get("currency");
				}
				catch(JSONException e) {}
			}

			if (!jsonItem.isNull("paymentSeq")) {
				try {
					receipt.paymentSeq = (String)jsonItem.get("paymentSeq");
				}
				catch(JSONException e) {}
			}

			if (!jsonItem.isNull("purchaseToken")) {
				try {
					receipt.purchaseToken = (String)jsonItem.get("purchaseToken");
				}
				catch(JSONException e) {}
			}
		}

		return receipt;
	}

	/**
	 * Applies the same key rules as the receipt parser, but reads itemName and marketItemId in
	 * place of paymentSeq and purchaseToken.
	 */
	public static PurchasableItem parsePurchasableItem(JSONObject jsonItem) throws Exception {

		PurchasableItem item = new PurchasableItem();

		if (jsonItem != null) {
			if (!jsonItem.isNull("itemSeq")) {
				Number itemSeqObj = (Number)jsonItem.get("itemSeq");
				if (itemSeqObj != null)
					item.itemSeq = itemSeqObj.longValue();
				else
					item.itemSeq = DEFAULT_ITEMSEQ_VALUE;
			} else {
				item.itemSeq = DEFAULT_ITEMSEQ_VALUE;
			}

			if (!jsonItem.isNull("price")) {
				Number priceObj = (Number)jsonItem.get("price");
				if (priceObj != null)
					item.price = priceObj.floatValue();
				else
					item.price = DEFAULT_PRICE_VALUE;
			} else {
				item.price = DEFAULT_PRICE_VALUE;
			}

			if (!jsonItem.isNull("currency")) {
				try {
					item.currency = (String)jsonItem.get("currency");
				}
				catch(JSONException e) {}
			}

			if (!jsonItem.isNull("itemName")) {
				try {
					item.itemName = (String)jsonItem.get("itemName");
				}
				catch(JSONException e) {}
			}

			if (!jsonItem.isNull("marketItemId")) {
				try {
					item.marketItemId = (String)jsonItem.get("marketItemId");
				}
				catch(JSONException e) {}
			}
		}

		return item;
	}

	/**
	 * Both lists go through the keyed helper, so an empty array gives an empty list rather than
	 * null.
	 */
	public static PurchasableRetryTransactionResult parsePurchasableRetryTransactionResult(JSONObject jsonObj) throws Exception {

		PurchasableRetryTransactionResult result = new PurchasableRetryTransactionResult();

		result.successList = extractPurchasableReceiptList(jsonObj, "successList");
		result.failList = extractPurchasableReceiptList(jsonObj, "failList");

		return result;
	}

	public static List<PurchasableReceipt> parsePurchasableReceiptList(JSONArray jsonArray) throws Exception {
		return extractPurchasableReceiptList(jsonArray);
	}

	public static List<PurchasableItem> parsePurchasableItemList(JSONArray jsonArray) throws Exception {
		return extractPurchasableItemList(jsonArray);
	}
}
