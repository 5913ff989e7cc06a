/*
 * Holds the two values sent to the shop as the buyer's identity, read once in from. The first is
 * the name of the first account of type com.google, or an empty string when there is none. The
 * second is the device's ANDROID_ID from secure settings. Both are fixed after construction.
 */
package com.melledex.Purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

/**
 * Who buys: the first Google account on the device ("" if none) and the device's ANDROID_ID.
 */
public class AccountInfo {
    private final String accountId;
    private final String deviceId;

    private AccountInfo(String accountId, String deviceId) {
        this.accountId = accountId;
        this.deviceId = deviceId;
    }

    public static AccountInfo from(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return new AccountInfo(accounts.length > 0 ? accounts[0].name : "",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
