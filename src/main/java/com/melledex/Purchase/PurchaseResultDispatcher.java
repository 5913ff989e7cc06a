package com.melledex.Purchase;

import android.content.Intent;

public class PurchaseResultDispatcher {

    /**
     * Told what the payment page returned; the buy screen hands it on with request code 2.
     */
    public interface PurchasePreWebviewResultListener {
        void onPreWebviewResult(int requestCode, String result, Intent data);
    }
}
