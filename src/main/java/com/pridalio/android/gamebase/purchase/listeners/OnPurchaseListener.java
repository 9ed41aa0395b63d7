package com.pridalio.android.gamebase.purchase.listeners;

/**
 * Declares no methods, so one type can stand for any purchase callback.
 */
public interface OnPurchaseListener {
    // Completion callback listener for Purchase SDK
}
