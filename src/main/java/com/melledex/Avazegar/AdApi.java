/*
 * Sends form posts to the ad server and returns the response body as text. getAd asks for an ad
 * for a package, device model and API level, and setViewed reports an ad id as viewed. Both go
 * through post, which blocks until the reply arrives, so callers must run them off the main
 * thread. Any non-2xx answer becomes an IOException carrying the status code. getAssetsFolder
 * picks the density folder for the server's images.
 */
package com.melledex.Avazegar;

import android.content.Context;
import android.util.DisplayMetrics;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Talks to the ad server: which ad to show, and which ad was viewed.
 */
public class AdApi {
    /**
     * Each path is appended with no separator, so this must keep its trailing '/'.
     */
    public static String serverUrl = "http://www.ads.example/api/";
    /**
     * One client shared by every call, so connections and threads are pooled across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String getAd(String packageName, String deviceModel, String androidApi, boolean inRows) throws IOException {
        return post("get_ad.php", new FormBody.Builder()
                .add("package", packageName)
                .add("device_model", deviceModel)
                .add("android_api", androidApi)
                .add("in_rows", inRows ? "1" : "0")
                .build());
    }

    public static void setViewed(String adId) throws IOException {
        post("set_viewed.php", new FormBody.Builder().add("id", adId).build());
    }

    private static String post(String path, FormBody formBody) throws IOException {
        Request request = new Request.Builder().url(serverUrl + path).post(formBody).build();
        // try-with-resources closes the response, and with it the connection, both on return and
        // on throw.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("ad server answered " + response.code());
            return response.body().string();
        }
    }

    /**
     * The folder of the server's images for this screen's density, ending in '/'.
     */
    public static String getAssetsFolder(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each branch takes the first bucket at or above the screen's dpi: 240 dpi gives hdpi, 300
        // dpi falls into xhdpi (320), and anything above 480 gives xxxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi/";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi/";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi/";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi/";
        return "xxxhdpi/";
    }
}
