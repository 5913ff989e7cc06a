/*
 * Runs an update check on the IntentService worker thread. It posts the package name to updateUrl,
 * reads the first object of the returned JSON array and, when that object's version_code is higher
 * than the caller's, opens ActivityUpdate with its fields as extras.
 */
package com.melledex.Update;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update server for the latest version of the app and opens
 * {@link ActivityUpdate} when a newer version code is available.
 */
public class UpdateService extends IntentService {
  public static String updateUrl = "https://www.appvendor.example/developer/json_update.php";
  private OkHttpClient client = new OkHttpClient();

  public UpdateService() {
    super("UpdateCheck");
  }

  private String requestUpdateJson(String packageName) throws IOException {
    FormBody formBody = new FormBody.Builder().add("t", packageName).build();

    Request request =
        new Request.Builder().url(updateUrl).post(formBody).build();

    // The blocking execute call is acceptable here because onHandleIntent runs off the main
    // thread.
    return client.newCall(request).execute().body().string();
  }

  @Override protected void onHandleIntent(Intent intent) {
    try {
      final String PACKAGE_NAME = intent.getStringExtra("APP_CODE_NAME");
      // A missing extra yields -1, so any server version_code of 0 or more triggers the prompt;
      // with current 5 and server 6, the activity opens.
      final int CURRENT_VERSION_CODE = intent.getIntExtra("CURRENT_VERSION_CODE", -1);

      String appInfoJson = requestUpdateJson(PACKAGE_NAME);
      JSONArray appInfoArray = new JSONArray(appInfoJson);
      // Only index 0 is read; an empty array throws JSONException, which the catch below logs.
      JSONObject appInfoObj = appInfoArray.getJSONObject(0);

      if (CURRENT_VERSION_CODE < appInfoObj.getInt("version_code")) {
        Intent i = new Intent(this, ActivityUpdate.class);
        i.putExtra("INTENT_NEW_VERSION_NAME",
            appInfoObj.getString("version_name"));
        i.putExtra("INTENT_UPDATE_DESC", appInfoObj.getString("description"));
        i.putExtra("INTENT_UPDATE_DL_LINK",
            appInfoObj.getString("download_link"));
        i.putExtra("INTENT_UPDATE_IS_FORCED", appInfoObj.getInt("is_forced"));

        // Needed because the activity is started from a service context rather than from an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
      }
    } catch (IOException | JSONException e) {
      Log.e("update_service", "Error in parsing JSON update : " + e.getMessage());
      e.printStackTrace();
    }
    this.stopSelf();
  }
}
