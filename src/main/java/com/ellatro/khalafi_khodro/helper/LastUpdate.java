/*
 * An IntentService that downloads a fixed web page. When the HTML contains a fixed marker phrase,
 * it reads the text of elements with id masha inside .col-md-12 containers as the last update
 * date. That text and the current time are saved through MyPreferences. The date is then broadcast
 * under the BROADCAST_LAST_UPDATE action. If the marker is missing or any step throws, nothing is
 * saved or sent.
 */
package com.ellatro.khalafi_khodro.helper;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Parses the last update date from the update decree page on the Estelam website,
 * saves it and sends it with a broadcast when the job is done.
 */
public class LastUpdate extends IntentService {

    public static String pageUrl = "http://estelam.rahvar120.ir/index.jsp?siteid=1&fkeyid=&siteid=1&pageid=2371666";

    public LastUpdate() {
        super("LastUpdate");
    }

    /**
     * Returns the page HTML, or null when the request fails with an IOException.
     */
    String fetchUpdatePage() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(pageUrl)
                    .build();
            return client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Document doc = Jsoup.parse(fetchUpdatePage());
            if (doc.html().contains("تاریخ بروزرسانی")) {
                Log.d("khalafi2", "onHandleIntent: " + doc.select(".col-md-12"));
                // text() joins the text of all matched elements with spaces and returns an empty
                // string when none match, so an empty date can be saved.
                String updateDate = doc.select(".col-md-12 #masha").text();
                // save date
                MyPreferences appStore = new MyPreferences(this);
                appStore.putString("LAST_UPDATE_SAVED", updateDate);
                // The moment of this save, in milliseconds since the epoch, is stored next to the
                // date text.
                appStore.putLong("LAST_UPDATE_MILIS_SAVED", System.currentTimeMillis());
                // send broadcast
                Intent i = new Intent();
                i.setAction("BROADCAST_LAST_UPDATE");
                i.putExtra("date", updateDate);
                sendBroadcast(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
