/*
 * Drives the ad flow from the main screen to the ad screens. The main screen queues AdService
 * requests, the service asks a local ad server through AdApi, and the test builds the ad screen
 * from the activity intent the service started. Two screen types are checked for how they bind the
 * ad, their click-through and the view report sent back to the server. Other tests cover when a
 * full ad is due, the in-rows ad kept in preferences, and countdowns stopping once a screen
 * closes. A fresh server is started before each test and closed after it.
 */
package com.melledex.Avazegar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ellatro.khalafi_khodro.AppTest;
import com.melledex.R;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {
  AdServer ads;
  String pkg;

  @Before
  public void startAdServer() throws Exception {
    ads = new AdServer();
    // serverUrl is static, so every AdApi call made during the test reaches this test's server.
    AdApi.serverUrl = ads.url();
    pkg = app.getPackageName();
  }

  @After
  public void stopAdServer() {
    ads.close();
  }

  /**
   * Starts the main screen after a successful payment and runs the ad request it makes.
   */
  Intent requestDueAd() {
    // With HAS_SUCCESS_KHALAFI set and no "last" time stored, startMain queues two AdService
    // intents. The first, the in-rows request, is skipped and the second is run. The method
    // returns the ad screen the service started, or null if it started none.
    prefs.putBoolean("HAS_SUCCESS_KHALAFI", true);
    startMain();
    nextService(AdService.class);
    Intent request = nextService(AdService.class);
    service(AdService.class, request).onHandleIntent(request);
    return nextActivity();
  }

  void reportView() {
    // Clicking an ad queues this set-viewed request. Running it posts the ad id to set_viewed.php,
    // and the server appends that id to viewedIds.
    Intent viewed = nextService(AdService.class);
    assertEquals("ACTION_SET_VIEWED", viewed.getAction());
    service(AdService.class, viewed).onHandleIntent(viewed);
  }

  @Test
  public void fullscreenBannerCountsDownAndReportsItsView() throws Exception {
    ads.setAd(pkg, false, 7, "banner_full_screen", new JSONObject().put("status_bar", "#000000")
        .put("image", ads.url() + "banner.png").put("web_url", "https://ads.example/go/7"));
    Intent open = requestDueAd();
    assertEquals(ActivityAdsFullscreenBanner.class.getName(), open.getComponent().getClassName());
    // The request stores its time under "last". adIsDueOnlyAfterSuccessAndOnceADay shows that a
    // recent "last" stops the next full-ad request from being queued.
    assertTrue(prefs.getLong("last", 0) > 0);

    ActivityAdsFullscreenBanner banner = Robolectric.buildActivity(ActivityAdsFullscreenBanner.class, open).setup().get();
    ViewSwitcher switcher = banner.findViewById(R.id.vs);
    assertEquals(0, switcher.getDisplayedChild());
    // The switcher starts on child 0 and must show child 1 once 5000 ms of scheduled work have
    // run.
    idle(5000);
    assertEquals(1, switcher.getDisplayedChild());

    banner.findViewById(R.id.iv).performClick();
    assertEquals("https://ads.example/go/7", nextActivity().getDataString());
    reportView();
    assertEquals("7", ads.viewedIds.get(0));
    // A single click opens web_url, sends the view report and finishes the banner.
    assertTrue(banner.isFinishing());
  }

  @Test
  public void appWithDetailBindsItsTextsAndColours() throws Exception {
    ads.setAd(pkg, false, 8, "app_with_detail", new JSONObject().put("status_bar", "#000000")
        .put("cover", "cover.png").put("icon", ads.url() + "icon.png").put("icon_gravity", "left")
        .put("background_color", "#112233").put("background_text_color", "#FFFFFF")
        .put("button_color", "#FF0000").put("button_text_color", "#00FF00").put("header", "Header")
        .put("details", "Details").put("button_type", "Install").put("web_url", "https://ads.example/go/8"));
    ActivityAdsAppWithDetail ad = Robolectric.buildActivity(ActivityAdsAppWithDetail.class, requestDueAd()).setup().get();
    assertEquals("Header", ((TextView) ad.findViewById(R.id.tv_header)).getText().toString());
    TextView details = ad.findViewById(R.id.tv_details);
    assertEquals("Details", details.getText().toString());
    // Each colour string maps to a platform constant: background_text_color #FFFFFF is
    // Color.WHITE, button_text_color #00FF00 is Color.GREEN, and button_color #FF0000, applied as
    // the background tint, is Color.RED.
    assertEquals(Color.WHITE, details.getCurrentTextColor());
    assertEquals(Color.parseColor("#112233"), ((ColorDrawable) ad.findViewById(R.id.ll_background).getBackground()).getColor());
    TextView button = ad.findViewById(R.id.tv_btn);
    assertEquals("Install", button.getText().toString());
    assertEquals(Color.GREEN, button.getCurrentTextColor());
    assertEquals(ColorStateList.valueOf(Color.RED), button.getBackgroundTintList());

    button.performClick();
    assertEquals("https://ads.example/go/8", nextActivity().getDataString());
    reportView();
    assertEquals("8", ads.viewedIds.get(0));
  }

  @Test
  public void closingAnAdBeforeItsCountdownEndsStopsTheTimer() {
    for (Class<? extends AppCompatActivity> screen : Arrays.asList(ActivityAdsFullscreenBanner.class, ActivityAdsAppWithDetail.class)) {
      ActivityController<? extends AppCompatActivity> controller =
          Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("AD_JSON", "{}")).setup();
      ViewSwitcher switcher = controller.get().findViewById(R.id.vs);
      idle(1000);
      controller.get().finish();
      controller.pause().stop().destroy();
      idle(5000);
      // The screen's class name is the assertion message, so a failure shows which of the two
      // screens kept its timer.
      assertEquals(screen.getName(), 0, switcher.getDisplayedChild());
    }
  }

  @Test
  public void adIsDueOnlyAfterSuccessAndOnceADay() {
    // "last" is set one minute ago, so only the in-rows request is queued and the second
    // nextService returns null.
    prefs.putLong("last", Calendar.getInstance().getTimeInMillis() - 60000);
    prefs.putBoolean("HAS_SUCCESS_KHALAFI", true);
    startMain();
    assertTrue(nextService(AdService.class).getBooleanExtra("IN_ROWS", false));
    assertNull(nextService(AdService.class));
  }

  @Test
  public void inRowsAdIsStoredAndDisableClearsIt() throws Exception {
    // setAd keys the ad by package and inRows, so only requests sent with in_rows=1 receive it.
    ads.setAd(pkg, true, 9, "in_rows", new JSONObject().put("title", "Row"));
    startMain();
    Intent inRows = nextService(AdService.class);
    service(AdService.class, inRows).onHandleIntent(inRows);
    assertEquals(9, new JSONObject(prefs.getString("LAST_IN_ROWS", null)).getInt("id"));
    // An in-rows ad is stored as JSON under LAST_IN_ROWS and opens no screen.
    assertNull(nextActivity());

    ads.setAd(pkg, true, 10, "disable", new JSONObject());
    service(AdService.class, inRows).onHandleIntent(inRows);
    // The disable ad type empties the stored value to "" rather than removing the key.
    assertEquals("", prefs.getString("LAST_IN_ROWS", null));
  }
}
