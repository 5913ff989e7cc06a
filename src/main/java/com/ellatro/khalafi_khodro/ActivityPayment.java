/*
 * Loads the bank's bill payment page in a WebView and fills in the bill and payment IDs taken from
 * the launching intent's extras. When that exact page finishes loading, a 300 ms delayed
 * JavaScript injection writes both values into the form fields named BillId and PayId, but only
 * while pageReady is set. Each page start shows its URL in the address view and toggles the secure
 * icon, and an SSL error cancels the load and shows a message dialog.
 */
package com.ellatro.khalafi_khodro;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melledex.Views.AATextView;

import org.json.JSONObject;

public class ActivityPayment extends AppCompatActivity {
    String billId;
    String payId;
    /**
     * Gates the delayed form fill: set at the end of onCreate and in onResume, cleared in
     * onDestroy, so a fill that fires after destruction does nothing.
     */
    boolean pageReady = false;
    WebView webView;
    ImageView favIconView;
    AATextView addressView;

    @SuppressLint("SetJavaScriptEnabled")
    void loadPayment(final String bill, final String pay) {
        // Clearing cache and history makes each launch load the bank page anew.
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only this exact URL triggers the fill, so any redirect or other page is left
                // untouched.
                if (url.equals("https://sadad.shaparak.ir/billpayment")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fills the bank form fields; values are passed as quoted JavaScript strings.
                            if (pageReady) {
                                webView.loadUrl("javascript: (function() {document.getElementsByName('BillId')[0].value ="+JSONObject.quote(bill)+";}) ();");
                                webView.loadUrl("javascript: (function() {document.getElementsByName('PayId')[0].value ="+JSONObject.quote(pay)+";}) ();");
                            }
                        }
                    }, 300);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                addressView.setText(url);
                // The icon shows when "https" appears anywhere in the URL, not only as its scheme.
                if (url.contains("https")) favIconView.setVisibility(View.VISIBLE);
                else favIconView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load instead of proceeding past the certificate
                // error; the dialog only informs the user.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPayment.this);
                builder.setMessage("خطایی در ارتباط SSL با بانک رخ داده است");
                builder.setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        webView.loadUrl("https://sadad.shaparak.ir/billpayment");
    }

    void initViews() {
        webView = findViewById(R.id.web_view);
        addressView = findViewById(R.id.tv_address);
        favIconView = findViewById(R.id.iv_fav_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        initViews();
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the WebView stays empty.
        if (extras != null) {
            billId = extras.getString("GHABZ");
            payId = extras.getString("PARDAKHT");
            loadPayment(billId, payId);
        }
        pageReady = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageReady = true;
    }
}
