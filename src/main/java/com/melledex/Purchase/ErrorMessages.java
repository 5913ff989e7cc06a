package com.melledex.Purchase;

public class ErrorMessages {

    /**
     * The buy screen for the product the shop answered with.
     */
    public static PurchaseMessages forCode(String productJson) {
        return PurchaseMessages.create(null, productJson);
    }
}
