/*
 * Posts form fields to the shop server and returns each reply body as text. It throws IOException
 * on a network failure or on any non-2xx status. Every public call goes through post, which blocks
 * the calling thread, so these must run off the main thread. The identity calls send the account
 * id as i1 and the device id as i2.
 */
package com.melledex.Purchase;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Talks to the shop server; each call gives its JSON answer as text.
 */
public class PurchaseApi {
    public static String serverUrl = "https://pay.shop.example/api/";
    private static final OkHttpClient client = new OkHttpClient();

    public static String fetchPackage(String packageName) throws IOException {
        return post("package.php", "package_name", packageName);
    }

    public static String fetchProduct(String productId) throws IOException {
        return post("product.php", "product_id", productId);
    }

    public static String validatePurchase(String accountId, String deviceId, String productId) throws IOException {
        return post("validate.php", "i1", accountId, "i2", deviceId, "product_id", productId);
    }

    public static String checkPurchaseStatus(String accountId, String deviceId, String validationCode) throws IOException {
        return post("status.php", "i1", accountId, "i2", deviceId, "validation_code", validationCode);
    }

    /**
     * Posts the fields, given as name, value, name, value…
     */
    private static String post(String path, String... fields) throws IOException {
        FormBody.Builder formBody = new FormBody.Builder();
        // fields must come in name, value pairs; an odd count makes fields[i + 1] run past the end
        // and throw ArrayIndexOutOfBoundsException. validatePurchase, for example, passes six
        // strings, which is three pairs.
        for (int i = 0; i < fields.length; i += 2) formBody.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(serverUrl + path).post(formBody.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("shop server answered " + response.code());
            return response.body().string();
        }
    }
}
