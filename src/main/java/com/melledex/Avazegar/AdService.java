/*
 * An IntentService that fetches ads and reports viewed ones, driven by intents built in its static
 * helpers. requestAd and requestInRowsAd both send ACTION_GET_AD with package, device model and
 * API level, and differ only in the IN_ROWS flag. markAdViewed sends ACTION_SET_VIEWED with the ad
 * id. On the worker thread, onHandleIntent routes each action to AdApi. A fetched ad either opens
 * one of the two ad activities, with the whole response as AD_JSON, or updates the stored
 * LAST_IN_ROWS value.
 */
package com.melledex.Avazegar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ellatro.khalafi_khodro.helper.MyPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends IntentService {

    public AdService() {
        super("AdService2");
    }

    /**
     * The id is sent as a string because recordViewed hands it to AdApi.setViewed in that form.
     */
    public static void markAdViewed(Context context, int adId) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_SET_VIEWED");
        intent.putExtra("INTENT_SHOWN_AD_ID", String.valueOf(adId));
        context.startService(intent);
    }

    public static void requestAd(Context context, String packageName, String deviceModel, String androidApi) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_GET_AD");
        intent.putExtra("INTENT_PACKAGE", packageName);
        intent.putExtra("INTENT_DEVICE_MODEL", deviceModel);
        intent.putExtra("INTENT_ANDROID_API", androidApi);
        intent.putExtra("IN_ROWS", false);
        context.startService(intent);
    }

    /**
     * Same request as requestAd but with IN_ROWS true, which also lets a disable reply clear the
     * stored in-rows ad.
     */
    public static void requestInRowsAd(Context context, String packageName, String deviceModel, String androidApi) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_GET_AD");
        intent.putExtra("INTENT_PACKAGE", packageName);
        intent.putExtra("INTENT_DEVICE_MODEL", deviceModel);
        intent.putExtra("INTENT_ANDROID_API", androidApi);
        intent.putExtra("IN_ROWS", true);
        context.startService(intent);
    }

    /**
     * Dispatches on ad_type. The two display types launch their activity. server_error and any
     * unlisted type do nothing. disable empties LAST_IN_ROWS only for in-rows requests, and
     * in_rows stores the full response under LAST_IN_ROWS. Network and JSON failures are only
     * logged.
     */
    private void fetchAd(String packageName, String deviceModel, String androidApi, boolean inRows) {
        try {
            String response = AdApi.getAd(packageName, deviceModel, androidApi, inRows);
            JSONObject jsonObject = new JSONObject(response);
            switch (jsonObject.getString("ad_type")) {
                case "banner_full_screen":
                    startFullscreenBanner(response);
                    break;
                case "app_with_detail":
                    startAppWithDetail(response);
                    break;
                case "server_error":
                    break;
                case "disable":
                    if (inRows) {
                        MyPreferences localStore = new MyPreferences(this);
                        localStore.putString("LAST_IN_ROWS", "");
                    }
                    break;
                case "in_rows":
                    MyPreferences localStore = new MyPreferences(this);
                    localStore.putString("LAST_IN_ROWS", response);
                    break;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * IOException and NullPointerException from AdApi.setViewed are logged and dropped, so the
     * report is not retried.
     */
    private void recordViewed(String adId) {
        try {
            AdApi.setViewed(adId);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Started from a service context, so NEW_TASK is required; the activity gets the full response
     * and reads id and ad_info from it.
     */
    void startFullscreenBanner(String data) {
        Intent intent = new Intent(this, ActivityAdsFullscreenBanner.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AD_JSON", data);
        startActivity(intent);
    }

    void startAppWithDetail(String data) {
        Intent intent = new Intent(this, ActivityAdsAppWithDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AD_JSON", data);
        startActivity(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action is ignored; IntentService handles queued intents one
        // at a time, so fetches and reports never overlap within this service.
        if (intent != null) {
            String action = intent.getAction();

            if ("ACTION_GET_AD".equals(action)) {
                final String packageName = intent.getStringExtra("INTENT_PACKAGE");
                final String androidApi = intent.getStringExtra("INTENT_ANDROID_API");
                final String deviceModel = intent.getStringExtra("INTENT_DEVICE_MODEL");
                // A missing IN_ROWS extra counts as a regular, not in-rows, request.
                final boolean inRows = intent.getBooleanExtra("IN_ROWS", false);
                fetchAd(packageName, deviceModel, androidApi, inRows);
            } else if ("ACTION_SET_VIEWED".equals(action)) {
                String adId = intent.getStringExtra("INTENT_SHOWN_AD_ID");
                recordViewed(adId);
            }
        }
    }
}
