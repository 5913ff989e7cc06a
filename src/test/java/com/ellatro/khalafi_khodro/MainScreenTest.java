/*
 * Robolectric tests that drive ActivityMain from launch through its screens. They cover the home
 * screen and toolbar, paying and the bank page it opens, and the history list. They also cover
 * double-back exit, the rating dialog, the connectivity receiver, and the Firebase topic and token
 * log. Each test starts the activity through AppTest.startMain, then checks views, started
 * intents, toasts, dialogs and stored preferences.
 */
package com.ellatro.khalafi_khodro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.khalafi_khodro.helper.CheckIP;
import com.ellatro.khalafi_khodro.home.HomeFragment;
import com.ellatro.khalafi_khodro.notification.FirebaseInstanceIdInit;
import com.ellatro.khalafi_khodro.ui.DateFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melledex.dialog.PaymentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
  /**
   * The address the payment page must load first and then show in its address bar.
   */
  static final String BANK_PAGE = "https://sadad.shaparak.ir/billpayment";

  String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Fills both fields and clicks pay, then returns the next started activity, which is the payment
   * page intent, or null if nothing was started.
   */
  Intent pay(ActivityMain main, String billId, String payId) {
    ((EditText) main.findViewById(R.id.et_bill_id)).setText(billId);
    ((EditText) main.findViewById(R.id.et_pay_id)).setText(payId);
    main.findViewById(R.id.tv_pay).performClick();
    return nextActivity();
  }

  @Test
  public void launcherOpensHomeScreen() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
    ActivityMain main = startMain();

    // Launch must land on HomeFragment in fl_container, with the app name as title, the history
    // button shown, back hidden and the date strip in fl_date.
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
    assertNotNull(main.findViewById(R.id.et_bill_id));
    assertNotNull(main.findViewById(R.id.et_pay_id));
    assertEquals(app.getString(R.string.app_name), text(main.toolbar, R.id.toolbar_title));
    assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_history).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.iv_back).getVisibility());
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_date) instanceof DateFragment);
  }

  @Test
  public void payOpensBankPageAndFillsTheBill() {
    Intent pay = pay(startMain(), "1234", "5678");
    assertEquals(ActivityPayment.class.getName(), pay.getComponent().getClassName());
    assertEquals("1234", pay.getStringExtra("GHABZ"));
    assertEquals("5678", pay.getStringExtra("PARDAKHT"));
    // Paying both records the pair under HISTORY and sets HAS_SUCCESS_KHALAFI, the flag the rate
    // dialog test seeds by hand.
    assertTrue(prefs.getString("HISTORY", "").contains("1234"));
    assertTrue(prefs.getBoolean("HAS_SUCCESS_KHALAFI", false));

    // The payment activity is built from the very intent home started, so it sees the same GHABZ
    // and PARDAKHT extras.
    ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class, pay).setup().get();
    ShadowWebView web = shadowOf(payment.webView);
    assertEquals(BANK_PAGE, web.getLastLoadedUrl());
    WebViewClient client = web.getWebViewClient();
    // The page client's callbacks are driven by hand: when a page starts, the address bar shows
    // its url and the favicon becomes visible.
    client.onPageStarted(payment.webView, BANK_PAGE, null);
    assertEquals(BANK_PAGE, payment.addressView.getText().toString());
    assertEquals(View.VISIBLE, payment.favIconView.getVisibility());
    client.onPageFinished(payment.webView, BANK_PAGE);
    // The pay id is typed into the page's PayId field through a javascript: url after the page
    // finishes. idle(300) lets any delayed load run before checking that it was the last url
    // loaded.
    idle(300);
    assertEquals("javascript: (function() {document.getElementsByName('PayId')[0].value =\"5678\";}) ();",
        web.getLastLoadedUrl());

    final boolean[] cancelled = new boolean[1];
    // An untrusted certificate must make the client cancel the load and show a dialog; this stub
    // handler only records that cancel was called.
    client.onReceivedSslError(payment.webView, new SslErrorHandler() {
      @Override
      public void cancel() {
        cancelled[0] = true;
      }
    }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, BANK_PAGE));
    assertTrue(cancelled[0]);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // Started without the ids in its intent, the payment activity loads no url at all.
    ActivityPayment empty = Robolectric.buildActivity(ActivityPayment.class).setup().get();
    assertNull(shadowOf(empty.webView).getLastLoadedUrl());
  }

  @Test
  public void historyBringsAPaidBillBackHome() {
    ActivityMain main = startMain();
    pay(main, "1111", "2222");
    // Opening history swaps the toolbar: back shows, history hides and the title changes. The
    // single payment made above must be the only row.
    main.historyView.performClick();
    idle(0);
    assertEquals(View.VISIBLE, main.backButton.getVisibility());
    assertEquals(View.GONE, main.historyView.getVisibility());
    assertEquals("سوابق پرداخت", main.titleView.getText().toString());
    ListView list = main.findViewById(R.id.lv_history);
    assertEquals(1, list.getCount());

    // Tapping the row hands its pair back to the activity, which returns home with the bill id
    // filled in; idle(500) lets posted and delayed steps run before the field is read.
    list.performItemClick(null, 0, 0);
    idle(500);
    assertEquals("1111", text(main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView(), R.id.et_bill_id));

    // Reopening history and pressing the toolbar back must again leave HomeFragment in the
    // container.
    main.historyView.performClick();
    idle(0);
    main.backButton.performClick();
    idle(0);
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
  }

  @Test
  public void secondBackOnHomeExits() {
    ActivityMain main = startMain();
    // The first back only shows the exit prompt toast and keeps the activity; a second back
    // finishes it.
    main.onBackPressed();
    idle(0);
    assertEquals("برای خروج یک بار دیگر بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void rateDialogOpensAtItsCountsAfterASuccess() {
    // Seeds the state the rate dialog needs: a past payment and COUNTER at 2. The first back
    // raises the counter to 3 and shows the dialog instead of the exit toast.
    prefs.putBoolean("HAS_SUCCESS_KHALAFI", true);
    prefs.putInt("COUNTER", 2);
    ActivityMain main = startMain();
    main.onBackPressed();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof PaymentDialog && dialog.isShowing());
    assertEquals("حمایت از ما", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
    assertEquals("بزن بریم", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_positive));
    assertEquals("بیخیال", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_negative));
    assertEquals(3, prefs.getInt("COUNTER", 0));

    // Offline, the positive button only shows the no-internet toast and leaves IS_RATE_SHOWN
    // false.
    setOnline(false);
    dialog.findViewById(R.id.tv_dialog_positive).performClick();
    assertEquals("اینترنت وصل نیست", ShadowToast.getTextOfLatestToast());
    assertFalse(prefs.getBoolean("IS_RATE_SHOWN", false));

    setOnline(true);
    // With checkActivities on, startActivity throws unless something resolves the intent, so a
    // fake app that handles market: links is registered before the click is tried again.
    shadowOf(app).checkActivities(true);
    ComponentName market = new ComponentName("market.app", "Market");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
    IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
    marketLinks.addDataScheme("market");
    marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, marketLinks);
    dialog.findViewById(R.id.tv_dialog_positive).performClick();
    // Online, the click marks the rating as shown and opens this app's details page through a
    // market: link.
    assertTrue(prefs.getBoolean("IS_RATE_SHOWN", false));
    assertEquals("market://details?id=" + app.getPackageName(), nextActivity().getDataString());

    // With the flag reset and COUNTER at 10, the next back raises it to 11 and shows the dialog
    // again. The negative button closes the dialog but keeps the activity. The back after that
    // raises COUNTER to 12 and exits.
    prefs.putBoolean("IS_RATE_SHOWN", false);
    prefs.putInt("COUNTER", 10);
    main.onBackPressed();
    Dialog again = ShadowDialog.getLatestDialog();
    again.findViewById(R.id.tv_dialog_negative).performClick();
    assertFalse(again.isShowing() || main.isFinishing());
    main.onBackPressed();
    assertEquals(12, prefs.getInt("COUNTER", 0));
    assertTrue(main.isFinishing());
  }

  @Test
  public void goingOnlineChecksTheAddressAndAddsTheDateStrip() {
    ActivityMain main = startMain();
    Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
    // Exactly one receiver must be registered for the connectivity action once the activity is up.
    // The loop that follows drains the services started at launch, so later checks see only new
    // ones.
    assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
    while (shadowOf(app).getNextStartedService() != null) ;

    // While the activity is resumed, a connectivity change starts CheckIP and pushes one more date
    // strip onto the back stack.
    app.sendBroadcast(change);
    idle(0);
    assertNotNull(nextService(CheckIP.class));
    // the first date strip, home, and the date strip this change added
    assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());

    // Once paused, a change still starts CheckIP but adds no fragment, so the back stack count
    // stays at 3.
    mainController.pause();
    app.sendBroadcast(change);
    idle(0);
    assertNotNull(nextService(CheckIP.class));
    assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());

    // Stopping the activity must remove its connectivity receiver.
    mainController.stop();
    assertTrue(shadowOf(app).getReceiversForIntent(change).isEmpty());
  }

  @Test
  public void subscribesToItsTopicAndLogsRefreshedTokens() {
    startMain();
    // Starting the activity subscribes the app to its messaging topic.
    assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("khalafi_khodro_bazaar"));

    Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
    // The manifest must route the token refresh event to FirebaseInstanceIdInit. Handling it must
    // log the current token at debug level under the tag khalafi2.
    ComponentName registered = app.getPackageManager().resolveService(event, 0).serviceInfo.getComponentName();
    assertEquals(FirebaseInstanceIdInit.class.getName(), registered.getClassName());
    Robolectric.buildService(FirebaseInstanceIdInit.class, event).create().startCommand(0, 1);
    ShadowLog.LogItem logged = ShadowLog.getLogsForTag("khalafi2").get(0);
    assertEquals(Log.DEBUG, logged.type);
    assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logged.msg);
  }
}
