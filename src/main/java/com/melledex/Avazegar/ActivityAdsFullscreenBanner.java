/*
 * Shows a banner_full_screen ad passed as the AD_JSON extra: one image from ad_info.image, a
 * status bar colour and a link in web_url. onCreate finds views, attaches listeners, binds the
 * JSON and runs a five-second countdown whose end advances the ViewSwitcher. A missing extras
 * bundle closes the screen. Tapping the image opens the link, reports the ad as viewed through
 * AdService and closes, while the close layout only closes.
 */
package com.melledex.Avazegar;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Picasso;
import com.melledex.R;
import com.melledex.IntentUtils;
import com.melledex.Views.AATextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsFullscreenBanner extends AppCompatActivity {

    ImageView bannerImage;
    FrameLayout closeLayout;
    AATextView timerText;
    ViewSwitcher switcher;
    /**
     * Top-level id from the ad JSON, sent with the viewed report.
     */
    int adId;

    ProgressBar progressBar;

    boolean timerFinished;
    long remainingMillis = 0;
    CountDownTimer countdown;

    String webUrl;

    /**
     * Reads id, ad_info, status_bar, image and web_url in that order; a missing key throws
     * JSONException and skips everything after it, so webUrl stays null if web_url or an earlier
     * key is absent.
     */
    void bindAd(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            adId = jsonObject.getInt("id");
            JSONObject adObject = jsonObject.getJSONObject("ad_info");
            // applying data
            applyStatusBarColor(adObject.getString("status_bar"));
            Log.d("avazegar_tag", "set_data: " + adObject.getString("image"));
            Picasso.with(this)
                    .load(adObject.getString("image"))
                    .into(bannerImage);
            webUrl = adObject.getString("web_url");
            Log.d("avazegar_tag", "set_data: " + webUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before Lollipop. From Lollipop on, the window draws its own status bar
     * background with translucency cleared, so the colour shows; the string must be accepted by
     * Color.parseColor.
     */
    void applyStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    void findViews() {
        bannerImage = findViewById(R.id.iv);
        progressBar = findViewById(R.id.progress);
        closeLayout = findViewById(R.id.fl_close);
        switcher = findViewById(R.id.vs);
        timerText = findViewById(R.id.tv_timer);
    }

    void setListeners() {
        // The whole image is the tap target; a tap reports the ad as viewed and closes the screen
        // after opening the link.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(ActivityAdsFullscreenBanner.this, webUrl);
                AdService.markAdViewed(ActivityAdsFullscreenBanner.this, adId);
                finish();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Five-second countdown ticking each second; the label shows millisUntilFinished divided by
     * 1000, so a tick at 4012 ms reads 4 with the fixed suffix.
     */
    void startCountdown() {
        countdown = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                timerText.setText(millisUntilFinished / 1000 + " ثانیه");
            }

            public void onFinish() {
                // Advances the switcher to its next child when time is up.
                switcher.showNext();
                timerFinished = true;
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // A screen closed before its countdown ends stops the timer, so it no longer touches the views.
    @Override
    protected void onDestroy() {
        if (countdown != null) countdown.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_fullscreen_banner);
        findViews();
        setListeners();
        // Views and listeners are ready before bindAd and the countdown use them; with no extras
        // there is no ad to show and the screen closes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bindAd(extras.getString("AD_JSON"));
            startCountdown();
        } else finish();
    }
}
