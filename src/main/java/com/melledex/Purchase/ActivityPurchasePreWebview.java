/*
 * Runs a purchase check chosen by the "REQUEST_KEY" extra and hands the outcome back to the caller
 * as a "RESULT_CODE" and an optional "RESULT_JSON" extra. Key 1 fetches a package description and
 * returns it. Keys 2 and 3 validate an existing purchase for the account and device IDs. On
 * failure, key 2 falls back to fetching the product and key 3 shows a product message.
 * onPreWebviewResult takes the payment page's outcome, waits 3000 ms, then queries the purchase
 * status and maps the server's purchaseState onto result codes. The `started` flag, set in
 * onStart/onResume and cleared in onStop, makes task callbacks treat a stopped activity as a
 * failed request.
 */
package com.melledex.Purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.melledex.R;
import com.ellatro.khalafi_khodro.BaseActivity;

public class ActivityPurchasePreWebview extends BaseActivity implements PurchaseResultDispatcher.PurchasePreWebviewResultListener {

    public final String purchaseKey = "purchaseeeeee";
    String accountId;
    String deviceId;
    /**
     * True between onStart/onResume and onStop. The AsyncTask callbacks read it to tell whether
     * the activity is still visible.
     */
    public boolean started=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase1);
        // Must run before the switch below, because the validation tasks copy accountId and
        // deviceId when they are constructed.
        setupAccountIdDeviceIdPair();
        Bundle extras = getIntent().getExtras();
        if(extras==null){
            finishCancelled();
            return;
        }
        // A missing key reads as 0 from Bundle.getInt. Like any other unlisted value, it starts no
        // task and leaves only the layout on screen.
        switch (extras.getInt("REQUEST_KEY")){
            case 1:
                showFragment(StatusMessages.checking());
                // Mode 2 selects fetchPackage. On success the JSON is returned to the caller with
                // result code 1.
                new PurchaseRequestTask(2,extras.getString("REQUESTED_PACKAGE_NAME")).execute();
                break;
            case 2:
                showFragment(StatusMessages.checking());
                new ValidationTask(accountId,deviceId,String.valueOf(extras.getInt("PRODUCT_ID"))).execute();
                break;
            case 3:
                showFragment(StatusMessages.checking());
                // Passing false disables the product-fetch fallback, so a failed validation shows
                // the product message instead.
                new ValidationTask(accountId,deviceId,String.valueOf(extras.getInt("PRODUCT_ID")),false).execute();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        started=true;
    }

    @Override
    public void onBackPressed() {
        // Index count-2 is the entry that becomes visible after popping the top one. With three
        // entries, index 1 is checked. A single entry goes straight to finish() rather than
        // leaving an empty screen.
        int backStackCount=getSupportFragmentManager().getBackStackEntryCount();
        if(backStackCount!=1){
            FragmentManager fragmentManager=getSupportFragmentManager();
            backStackCount-=2;
            // going back onto the status screen closes the activity instead
            if(!fragmentManager.getBackStackEntryAt(backStackCount).getName().equals(StatusMessages.class.getName())){
                super.onBackPressed();
                return;
            }
        }
        finish();
    }

    void setupAccountIdDeviceIdPair(){
        AccountInfo accountInfo=AccountInfo.from(this);
        accountId=accountInfo.getAccountId();
        deviceId=accountInfo.getDeviceId();
    }

    /**
     * RESULT_OK is always set. The real outcome travels in "RESULT_CODE", here -1, so callers must
     * read the extra rather than the activity result.
     */
    void finishCancelled(){
        Intent intent=new Intent();
        intent.putExtra("RESULT_CODE",-1);
        setResult(RESULT_OK,intent);
        finish();
    }
    /**
     * Result codes used in this class: 1 package JSON, 2 status ok, 3 validation ok, -2 closed by
     * user, -3 not_purchased, -4 no_record, -5 network or parse failure.
     */
    void finishWithResult(int result,String resultJSON){
        Intent intent=new Intent();
        intent.putExtra("RESULT_CODE",result);
        intent.putExtra("RESULT_JSON",resultJSON);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * The string is used as a lookup code. From PurchaseRequestTask in product mode, it is the raw
     * response body.
     */
    void showMessage(String message){
        showFragment(ErrorMessages.forCode(message));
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

    @Override
    public void onPreWebviewResult(int resultCode, String resultString, Intent data) {
        switch (resultCode){
            case 2:
                String result=data.getStringExtra("purchase_result");
                if(result.equals("RESULT_FINISHED_BY_USER")){
                    finishWithResult(-2,null);
                }else if(result.equals("RESULT_PURCHASED_SUCCESSFULLY")) {
                    final String validationCode = data.getStringExtra("validationCode");
                    showFragment(StatusMessages.checking("شکیبا باشید","در حال بررسی وضعیت خرید"));
                    // Handler() binds to the calling thread's looper, and the status task starts
                    // 3000 ms after the checking screen appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new StatusCheckTask(validationCode,accountId,deviceId).execute();
                        }
                    },3000);
                }
                return;
        }
    }

    /**
     * requestMode 2 fetches a package by name. Any other mode fetches a product by productId,
     * which the two-argument constructor leaves null.
     */
    class PurchaseRequestTask extends AsyncTask<Void,Void,String>{
        String productId;
        int requestMode;
        String packageName;
        PurchaseRequestTask(int requestMode, String packageName){
            this.requestMode=requestMode;
            this.packageName=packageName;
        }
        public PurchaseRequestTask(int requestMode, String productId, String packageName){
            this.requestMode=requestMode;
            this.productId=productId;
            this.packageName=packageName;
        }


        @Override
        protected String doInBackground(Void... voids) {
            try {
                if(requestMode==2){
                    return PurchaseApi.fetchPackage(packageName);
                }
                return PurchaseApi.fetchProduct(productId);
            } catch (IOException e) {
                // A null result is turned into finishCancelled (-1) in onPostExecute.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if(jsonString==null){
                finishCancelled();
                return;
            }
            // Only package mode returns to the caller. Product mode displays the body and keeps
            // the activity open.
            if(requestMode==2){
                finishWithResult(1,jsonString);
            }else {
                showMessage(jsonString);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Asks the server for the state of a purchase identified by the validation code from the
     * payment page.
     */
    class StatusCheckTask extends AsyncTask<Void,Void,String>{
        String validationCode;
        String accountId;
        String deviceId;
        StatusCheckTask(String validationCode,String accountId,String deviceId){
            this.validationCode=validationCode;
            this.accountId=accountId;
            this.deviceId=deviceId;
        }


        @Override
        protected String doInBackground(Void... voids) {
            try {
                return PurchaseApi.checkPurchaseStatus(accountId,deviceId,validationCode);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A network failure, or an activity stopped while the request ran, both end with -5.
            if(result==null || !started){
                finishWithResult(-5,null);
                return;
            }
            try {
                JSONObject rootObj=new JSONObject(result);
                String purchaseState=rootObj.getString("purchaseState");
                // A state other than these three matches no case, so the activity stays open on
                // the checking screen. A missing "purchaseState" key throws JSONException and ends
                // with -5.
                switch (purchaseState){
                    case "ok":
                        finishWithResult(2,result);
                        break;
                    case "not_purchased":
                        finishWithResult(-3,result);
                        break;
                    case "no_record":
                        finishWithResult(-4,result);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finishWithResult(-5,null);
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Checks whether the account and device already own productId. Every non-"ok" outcome either
     * refetches the product or shows the product message, as chosen by retryOnFailure.
     */
    class ValidationTask extends AsyncTask<Void,Void,String>{

        String accountId;
        String deviceId;
        String productId;
        /**
         * Defaults to true for the three-argument constructor, which REQUEST_KEY 2 uses.
         */
        boolean retryOnFailure=true;

        ValidationTask(String accountId,String deviceId,String productId){
            this.accountId=accountId;
            this.deviceId=deviceId;
            this.productId=productId;
        }

        ValidationTask(String accountId,String deviceId,String productId,boolean retry){
            this.accountId=accountId;
            this.deviceId=deviceId;
            this.productId=productId;
            this.retryOnFailure=retry;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return PurchaseApi.validatePurchase(accountId,deviceId,productId);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            super.onPostExecute(jsonResult);
            // A null response, or a stopped activity, takes the same fallback as a non-"ok" state.
            if(jsonResult==null || !started){
                if(retryOnFailure) {
                    new PurchaseRequestTask(1, productId,null).execute();
                }else{
                    showFragment(PurchaseMessages.forProduct(productId));
                }
                return;
            }
            try {
                JSONObject jsonObject=new JSONObject(jsonResult);
                String result=jsonObject.getString("purchaseState");
                // Only "ok" finishes, with code 3 and the full JSON. Every other state falls to
                // the fallback.
                switch (result){
                    case "ok":
                        finishWithResult(3,jsonResult);
                        return;
                    default:
                        if(retryOnFailure) {
                            new PurchaseRequestTask(1, productId,null).execute();
                        }else{
                            showFragment(PurchaseMessages.forProduct(productId));
                        }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing "purchaseState" is treated like a failed validation.
                if(retryOnFailure) {
                    new PurchaseRequestTask(1, productId,null).execute();
                }else{
                    showFragment(PurchaseMessages.forProduct(productId));
                }
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
