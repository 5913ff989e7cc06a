/*
 * An IntentService that asks a public IP geolocation web service for the country of the caller's
 * address. It opens ActivityIpWarning in a new task when the reported country_name is not iran in
 * any letter case. The HTTP call is synchronous and runs on the service's worker thread. Network,
 * parsing and missing-field failures are only logged.
 */
package com.ellatro.khalafi_khodro.helper;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.ellatro.khalafi_khodro.ActivityIpWarning;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the country of the IP address and shows a warning
 * when it is not Iran.
 */
public class CheckIP extends IntentService {

    public static String serviceUrl = "https://ipapi.co/json/";

    public CheckIP() {
        super("CheckIP");
    }

    /**
     * Returns the raw response body, or null when the request fails with an IOException.
     */
    String fetchCountryInfo() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(serviceUrl).build();
            return client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A null result from fetchCountryInfo or a missing country_name key ends here in an
            // exception caught below, so nothing is launched.
            JSONObject json = new JSONObject(fetchCountryInfo());
            String countryName = json.getString("country_name");
            if (!countryName.toLowerCase().equals("iran")) {
                // Launches only while the static ActivityIpWarning.inForeground flag is false, so
                // repeated checks don't stack extra copies.
                if (!ActivityIpWarning.inForeground) {
                    Intent warning = new Intent(this, ActivityIpWarning.class);
                    // A service has no task of its own, so NEW_TASK is required to start an
                    // activity from it.
                    warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(warning);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
