/*
 * Shows a payment page in a WebView and returns "purchase_result" and "validationCode" extras, the
 * keys read by ActivityPurchasePreWebview.onPreWebviewResult. The page URL carries the product,
 * mobile number, account and device IDs and extra info as query parameters. Page events drive the
 * address text, lock icon and progress bar. A finished page whose URL contains both
 * "transactionId" and "purchaseId" ends the activity as a success. Back opens a confirmation
 * dialog, and its positive button ends with "RESULT_FINISHED_BY_USER". The started flag keeps the
 * delayed progress-bar hiding from running after onStop.
 */
package com.melledex.Purchase;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.HttpUrl;

import com.melledex.IntentUtils;
import com.melledex.R;
import com.melledex.dialog.PaymentDialog;

public class ActivityPurchaseWebview extends AppCompatActivity implements ProgressChromeClient.ProgressListener,PaymentDialog.PaymentDialogListener {

    Toolbar toolbar;
    ImageView favIcon;
    TextView addressText;
    ProgressBar progressBar;
    WebView webView;
    PaymentDialog paymentDialog;

    String productId;
    String mobileNumber;
    String accountId;
    String deviceId;

    boolean started=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_webview_util);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        bindViews();
        // Must run before setupWebView, which builds the URL from these fields. Without extras
        // they stay null.
        readIntentExtras();
        // Built once and reused on every back press. Its buttons are wired in bindDialogButtons.
        paymentDialog=new PaymentDialog(this,this,this,"بستن صفحه خرید","آیا می\u200cخواهید صفحه پرداخت بسته شود","بستن صفحه","ادامه خرید",1);
        setupWebView();
    }

    @Override
    public void onBackPressed() {
        // Back never navigates the WebView history. It always asks for confirmation first.
        paymentDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started=false;
    }

    void readIntentExtras(){
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            productId=extras.getString("product_id");
            mobileNumber=extras.getString("mobile_number");
            AccountInfo accountInfo=AccountInfo.from(this);
            accountId=accountInfo.getAccountId();
            deviceId=accountInfo.getDeviceId();
        }
    }

    void bindViews(){
        addressText=(TextView)findViewById(R.id.tv_address);
        favIcon=(ImageView)findViewById(R.id.iv_fav_icon);
        webView=(WebView)findViewById(R.id.web_view);
        progressBar=(ProgressBar)findViewById(R.id.progress_bar);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setupWebView(){
        // Clearing the cache and history means no cached page or back history from an earlier
        // session is reused.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setProgress(100);
                // The page URL is read as a success marker. For example,
                // ".../done?transactionId=55&purchaseId=AB12" returns "AB12" as the validation
                // code.
                if(url.contains("transactionId") && url.contains("purchaseId")){
                    finishWithResult(lastQueryValue(url),"RESULT_PURCHASED_SUCCESSFULLY");
                }else {
                    // The bar is hidden 400 ms after the page finishes, and only while the
                    // activity is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(started) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },400);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                addressText.setText(url);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // The icon appears when "https" occurs anywhere in the URL, not only in the
                // scheme.
                if(url.contains("https")){
                    favIcon.setVisibility(View.VISIBLE);
                }else {
                    favIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load. The dialog only informs the user, and its button
                // just dismisses it, leaving the activity open.
                handler.cancel();
                AlertDialog.Builder builder=new AlertDialog.Builder(ActivityPurchaseWebview.this);
                builder.setMessage("خطایی در ارتباط SSL با بانک رخ داده است");
                builder.setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
        // Parameter names i1 to i4 are sent as they stand. addQueryParameter percent-encodes each
        // value.
        HttpUrl.Builder publicationUriBuilder=new HttpUrl.Builder().scheme("https")
                .host("pay.shop.example")
                .addPathSegment("api")
                .addPathSegment("purchase.php")
                .addQueryParameter("product_id",productId)
                .addQueryParameter("mobile_number",mobileNumber)
                .addQueryParameter("i1",accountId)
                .addQueryParameter("i2",deviceId)
                .addQueryParameter("source", getString(R.string.purchase_source))
                .addQueryParameter("i3", IntentUtils.getFirstInfo())
                .addQueryParameter("i4", IntentUtils.getSecondInfo());
        HttpUrl webUrl=publicationUriBuilder.build();
        webView.loadUrl(webUrl.toString());
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Always uses RESULT_OK. The caller tells outcomes apart by "purchase_result".
     */
    void finishWithResult(String validationCode,String purchaseResult){
        Intent intent=new Intent();
        intent.putExtra("validationCode",validationCode);
        intent.putExtra("purchase_result",purchaseResult);
        setResult(RESULT_OK,intent);
        finish();
    }

    String lastQueryValue(String url){
        // Takes the text after the last "=", which is the last query value. A URL without "="
        // yields the whole URL.
        String[] parts=url.split("=");
        return parts[parts.length-1];
    }

    @Override
    public void bindDialogButtons(View positiveButton, View negativeButton, int buttonLayoutMode) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(null,"RESULT_FINISHED_BY_USER");
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDialog.dismiss();
            }
        });
    }
}
