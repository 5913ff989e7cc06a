/*
 * Tests ActivityPurchasePreWebview against a local shop server that holds one product, id "5",
 * titled "Pro" and priced 1000. The REQUEST_KEY extra chooses the job: 1 returns the package's
 * products, 2 validates an existing purchase and otherwise shows the buy screen, and 3 goes
 * straight to the buy screen. The activity reports its outcome as a RESULT_CODE extra in its
 * result intent. The buy screen opens ActivityPurchaseWebview for a result, and the tests deliver
 * that result back by hand with returnTo.
 */
package com.melledex.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatro.khalafi_khodro.AppTest;
import com.melledex.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {
  ShopServer shop;

  @Before
  public void startShop() throws Exception {
    shop = new ShopServer();
    PurchaseApi.serverUrl = shop.url();
    shop.addProduct(app.getPackageName(), "5", "Pro", 1000);
    // ANDROID_ID is fixed so that the shop's records for "device-1" and the i2 query parameter
    // match this device.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
  }

  @After
  public void stopShop() {
    shop.close();
  }

  ActivityPurchasePreWebview open(Integer requestKey) {
    Intent intent = new Intent(app, ActivityPurchasePreWebview.class);
    // A null key sends no extras at all, and the activity answers that with RESULT_CODE -1.
    if (requestKey != null) {
      intent.putExtra("REQUEST_KEY", requestKey).putExtra("REQUESTED_PACKAGE_NAME", app.getPackageName())
          .putExtra("PRODUCT_ID", 5);
    }
    return Robolectric.buildActivity(ActivityPurchasePreWebview.class, intent).setup().get();
  }

  Intent result(ActivityPurchasePreWebview activity) throws InterruptedException {
    // The activity finishes only after asynchronous work, so this waits for it to finish before
    // reading the result intent it set.
    waitUntil(activity::isFinishing);
    return shadowOf(activity).getResultIntent();
  }

  Fragment buyScreen(ActivityPurchasePreWebview activity) throws InterruptedException {
    // PurchaseMessages appears in fl_container only after the activity's startup work, so the
    // lookup waits for it instead of reading the container at once.
    waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof PurchaseMessages);
    return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
  }

  /**
   * Buys on the buy screen and returns the payment page that opens for result.
   */
  ActivityPurchaseWebview openPaymentPage(ActivityPurchasePreWebview activity) throws InterruptedException {
    Fragment buy = buyScreen(activity);
    ((EditText) buy.getView().findViewById(R.id.et_mobile)).setText("09120000000");
    buy.getView().findViewById(R.id.tv_buy).performClick();
    // Robolectric records activities started for a result but does not launch them, so the payment
    // page is built from the recorded intent.
    return Robolectric.buildActivity(ActivityPurchaseWebview.class, shadowOf(activity).getNextStartedActivityForResult().intent)
        .setup().get();
  }

  void returnTo(ActivityPurchasePreWebview activity, ActivityPurchaseWebview page) {
    // Passes the page's result code and intent back to the waiting activity, as the system would
    // after the page finishes.
    shadowOf(activity).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
  }

  int statusAfterPaying(String validationCode) throws InterruptedException {
    ActivityPurchasePreWebview activity = open(3);
    ActivityPurchaseWebview page = openPaymentPage(activity);
    // Simulates the shop's done.php page finishing with the validation code in purchaseId. The
    // page must finish once it sees that page.
    page.webView.getWebViewClient().onPageFinished(page.webView,
        "https://pay.shop.example/api/done.php?transactionId=41&purchaseId=" + validationCode);
    assertTrue(page.isFinishing());
    returnTo(activity, page);
    idle(0);
    // StatusMessages is shown first. Only after 3000 ms of idle time does the activity finish with
    // its code.
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof StatusMessages);
    idle(3000);
    return result(activity).getIntExtra("RESULT_CODE", 0);
  }

  @Test
  public void packageRequestReturnsThePackageOrCancels() throws Exception {
    Intent result = result(open(1));
    assertEquals(1, result.getIntExtra("RESULT_CODE", 0));
    assertEquals("Pro", new JSONObject(result.getStringExtra("RESULT_JSON")).getJSONArray("products")
        .getJSONObject(0).getString("title"));
    // Both a request with no key and a request to a closed shop end with -1.
    assertEquals(-1, result(open(null)).getIntExtra("RESULT_CODE", 0));
    shop.close();
    assertEquals(-1, result(open(1)).getIntExtra("RESULT_CODE", 0));
  }

  @Test
  public void validationShowsTheBuyScreenUntilPaid() throws Exception {
    TextView product = buyScreen(open(2)).getView().findViewById(R.id.tv_product);
    // Key 2 fetches the product and shows title and price, "Pro - 1000". Key 3 shows only the bare
    // id "5".
    assertEquals("Pro - 1000", product.getText().toString());

    ActivityPurchasePreWebview withoutFetch = open(3);
    product = buyScreen(withoutFetch).getView().findViewById(R.id.tv_product);
    assertEquals("5", product.getText().toString());
    withoutFetch.onBackPressed();
    assertTrue(withoutFetch.isFinishing());

    // Once a purchase of product 5 is recorded for device-1, key 2 returns 3 without showing the
    // buy screen.
    shop.recordPurchase("", "device-1", "5");
    assertEquals(3, result(open(2)).getIntExtra("RESULT_CODE", 0));
  }

  @Test
  public void paymentPageResultIsCheckedWithTheShop() throws Exception {
    // The codes map to these cases: "paid" has a recorded purchase and gives 2, "unpaid" has an
    // order but no purchase and gives -3, an unknown code gives -4, and an unreachable shop gives
    // -5.
    shop.addOrder("paid", "", "device-1", "7");
    shop.recordPurchase("", "device-1", "7");
    shop.addOrder("unpaid", "", "device-1", "5");
    assertEquals(2, statusAfterPaying("paid"));
    assertEquals(-3, statusAfterPaying("unpaid"));
    assertEquals(-4, statusAfterPaying("unknown"));
    shop.close();
    assertEquals(-5, statusAfterPaying("paid"));
  }

  @Test
  public void closingThePaymentPageEndsAsFinishedByUser() throws Exception {
    ActivityPurchasePreWebview activity = open(3);
    ActivityPurchaseWebview page = openPaymentPage(activity);
    Uri url = Uri.parse(shadowOf(page.webView).getLastLoadedUrl());
    // The payment page loads purchase.php with the product id, the mobile number typed in, the
    // device id and a fixed source, plus the device model and SDK level as i3 and i4.
    assertEquals("https://pay.shop.example/api/purchase.php", url.getScheme() + "://" + url.getHost() + url.getPath());
    assertEquals("5", url.getQueryParameter("product_id"));
    assertEquals("09120000000", url.getQueryParameter("mobile_number"));
    assertEquals("device-1", url.getQueryParameter("i2"));
    assertEquals("bazaar", url.getQueryParameter("source"));
    assertEquals(Build.MODEL, url.getQueryParameter("i3"));
    assertEquals(String.valueOf(Build.VERSION.SDK_INT), url.getQueryParameter("i4"));
    shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 40);
    // The WebChromeClient copies the load progress, here 40, into the page's progress bar.
    assertEquals(40, page.progressBar.getProgress());

    page.onBackPressed();
    // Back asks for confirmation. The positive button finishes the page with RESULT_OK, which the
    // waiting activity turns into -2.
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    returnTo(activity, page);
    assertEquals(-2, result(activity).getIntExtra("RESULT_CODE", 0));
  }
}
