/*
 * Shows one app_with_detail ad passed as the AD_JSON extra. It has a cover, an icon, a header,
 * details and a call-to-action button, whose colours and texts all come from the ad_info object.
 * onCreate finds views and attaches listeners, then binds the JSON and starts a five-second
 * countdown; without extras the screen closes at once. When the countdown ends, the ViewSwitcher
 * moves to its next child. The button opens web_url, reports the ad id to AdService as viewed and
 * closes, while the close layout closes without reporting.
 */
package com.melledex.Avazegar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Picasso;
import com.melledex.R;
import com.melledex.IntentUtils;
import com.melledex.Views.AATextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsAppWithDetail extends AppCompatActivity {

    LinearLayout
            backgroundLayout,
            closeLayout;
    AATextView
            headerText,
            detailsText,
            buttonText,
            timerText;
    ProgressBar progressBar;
    ImageView
            coverImage,
            iconImage;
    ViewSwitcher switcher;
    /**
     * Top-level id of the ad, sent with the viewed report when the button is tapped.
     */
    int adId;

    String webUrl;
    /**
     * Set once the countdown ends; remainingMillis holds the value of the latest tick.
     */
    boolean timerFinished = false;
    long remainingMillis = 0;
    CountDownTimer countdown;

    /**
     * Each getString or getInt throws JSONException on a missing key. The steps before that key
     * stay applied and the rest are skipped, webUrl included. Colour fields must be strings
     * Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
     */
    void bindAd(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            adId = jsonObject.getInt("id");
            JSONObject adObject = jsonObject.getJSONObject("ad_info");
            // applying data

            applyStatusBarColor(adObject.getString("status_bar"));
            // The cover is a file name appended to a fixed asset base URL and the folder from
            // AdApi.getAssetsFolder, while the icon below is loaded from its value as given.
            Picasso.with(this)
                    .load("http://www.ads.example/api/assets/" +
                            AdApi.getAssetsFolder(this) +
                            adObject.getString("cover"))
                    .into(coverImage);
            Picasso.with(this)
                    .load(adObject.getString("icon"))
                    .into(iconImage);
            // Only left and right move the icon, to the bottom-left or bottom-right corner; any
            // other value keeps the layout's gravity. The cast requires the icon's parent to be a
            // CoordinatorLayout.
            switch (adObject.getString("icon_gravity")){
                case "left":
                    ((CoordinatorLayout.LayoutParams) iconImage.getLayoutParams()).gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case "right":
                    ((CoordinatorLayout.LayoutParams) iconImage.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
            }
            backgroundLayout.setBackgroundColor(Color.parseColor(adObject.getString("background_color")));
            detailsText.setTextColor(Color.parseColor(adObject.getString("background_text_color")));
            // Background tint lists exist only from Lollipop on; older versions get a flat
            // background colour, which replaces the button's background drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buttonText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(adObject.getString("button_color"))));
            } else {
                buttonText.setBackgroundColor(Color.parseColor(adObject.getString("button_color")));
            }
            buttonText.setTextColor(Color.parseColor(adObject.getString("button_text_color")));
            headerText.setText(adObject.getString("header"));
            detailsText.setText(adObject.getString("details"));
            // The button label is taken from the button_type field.
            buttonText.setText(adObject.getString("button_type"));

            // save web url so we can use it when button was clicked.
            webUrl = adObject.getString("web_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status bar colour can only be set from Lollipop on, and older versions ignore it. The
     * flags make the window draw the bar background and turn off translucency so the parsed colour
     * is visible.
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
        backgroundLayout = findViewById(R.id.ll_background);
        headerText = findViewById(R.id.tv_header);
        detailsText = findViewById(R.id.tv_details);
        buttonText = findViewById(R.id.tv_btn);
        timerText = findViewById(R.id.tv_timer);
        switcher = findViewById(R.id.vs);
        closeLayout = findViewById(R.id.ll_close_ad);
        coverImage = findViewById(R.id.iv_cover);
        iconImage = findViewById(R.id.iv_icon);
        progressBar = findViewById(R.id.progress);
    }

    /**
     * The click opens the link, then queues the viewed report with the service, then finishes; the
     * report runs in AdService, not in this activity.
     */
    void setListeners() {
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(ActivityAdsAppWithDetail.this, webUrl);
                AdService.markAdViewed(ActivityAdsAppWithDetail.this, adId);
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
     * Counts down 5000 ms in 1000 ms steps; the label shows whole seconds by integer division, so
     * a tick at 3987 ms displays 3 followed by the fixed suffix.
     */
    void startCountdown() {
        countdown = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                timerText.setText(millisUntilFinished / 1000 + " ثانیه");
            }

            public void onFinish() {
                // Switches to the switcher's next child once the five seconds are up.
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
        setContentView(R.layout.activity_ads_app_with_detail);
        findViews();
        setListeners();
        // findViews and setListeners have already run, so bindAd can write into the views. A
        // missing extras bundle finishes the screen without binding or counting down.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bindAd(extras.getString("AD_JSON"));
            startCountdown();
        } else finish();
    }
}
