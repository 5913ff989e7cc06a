/*
 * Hosts the app's fragments under a toolbar and ties together startup work, connectivity, ads, the
 * store rating prompt and bill payment. onCreate wires the toolbar views and their listeners; when
 * online it also starts the CheckIP service, requests an inline ad and adds the date fragment, and
 * it always shows the home fragment. A connectivity receiver lives from onStart to onStop and
 * repeats the online work on each change. Shared preferences hold the back-press counter, the
 * rating flag and the last ad time, which onBackPressed, the dialog buttons and checkAdDue read
 * and write.
 */
package com.ellatro.khalafi_khodro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.ellatro.khalafi_khodro.helper.CheckIP;
import com.ellatro.khalafi_khodro.helper.ConnectivityReceiver;
import com.ellatro.khalafi_khodro.helper.MyPreferences;
import com.ellatro.khalafi_khodro.home.HomeFragment;
import com.ellatro.khalafi_khodro.ui.DateFragment;
import com.ellatro.khalafi_khodro.ui.HistoryFragment;
import com.ellatro.khalafi_khodro.ui.ResultFragment;
import com.melledex.IntentUtils;
import com.melledex.Avazegar.AdService;
import com.melledex.Views.AATextView;
import com.melledex.dialog.PaymentDialog;
import com.melledex.startup.StartupTasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;

public class ActivityMain extends BaseActivity
    implements ResultFragment.Callback, ConnectivityReceiver.Listener, PaymentDialog.PaymentDialogListener {
  Toolbar toolbar;
  ImageView backButton;
  AATextView titleView;
  AATextView historyView;
  ConnectivityReceiver connectivityReceiver;
  String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
  PaymentDialog supportDialog;
  /**
   * Drives exitOnSecondBack: 0 shows the exit hint and any other value finishes the activity; it
   * is reset to 0 by a back press outside the home screen.
   */
  int backPressCount;
  /**
   * 24 h in milliseconds (86,400,000), the minimum gap checkAdDue waits between ad requests.
   */
  final long oneDayMillis = 24 * 60 * 60 * 1000;
  /**
   * Selects the messaging topic, the rating dialog text and the store the rate button opens; when
   * true the Bazaar app is tried first, with the market link as fallback.
   */
  boolean isBazaarBuild = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // The toolbar views must be looked up here before setClickListeners attaches listeners to
    // them.
    initToolbar();
    if (IntentUtils.isOnline(this)) {
      startService(new Intent(this, CheckIP.class));
      AdService.requestInRowsAd(this, getPackageName(), IntentUtils.getFirstInfo(), IntentUtils.getSecondInfo());
      showDateFragment();
    }
    setClickListeners();
    checkAdDue();

    if (isBazaarBuild)
      FirebaseMessaging.getInstance().subscribeToTopic("khalafi_khodro_bazaar");
    else FirebaseMessaging.getInstance().subscribeToTopic("khalafi_khodro");

    showFragment(HomeFragment.newInstance());

    StartupTasks.run(this);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Building the receiver only when none exists avoids a second one; onStop clears the field so
    // the next onStart creates a fresh receiver.
    if (connectivityReceiver == null)
      connectivityReceiver = new ConnectivityReceiver(this, this,
                                                      connectivityAction);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Unregistering while stopped keeps connectivity changes from adding fragments or starting the
    // service in the background.
    if (connectivityReceiver != null) {
      connectivityReceiver.unregister();
      connectivityReceiver = null;
    }
  }

  /**
   * On the home screen, asks once for a rating on the 2nd and every 10th back press,
   * otherwise exits on a second back press.
   */
  @Override
  public void onBackPressed() {
    try {
      String currentShownFragmentName;
      FragmentManager supportFragmentManager = getSupportFragmentManager();
      // With an empty back stack the index is -1, so this throws and the catch falls back to the
      // default back behaviour; a null entry name, as pushed by showDateFragment, likewise ends in
      // the catch.
      currentShownFragmentName = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.getBackStackEntryCount() - 1)
                                         .getName();

      MyPreferences mPrefrences = new MyPreferences(this);
      // With no stored value the counter reads -1, 0 and 1 on the first three home presses and 2
      // on the fourth, which is the first read that can open the dialog; it only advances once
      // HAS_SUCCESS_KHALAFI is set.
      int counter = mPrefrences.getInt("COUNTER", -1);

      if (currentShownFragmentName.equals(HomeFragment.class.getName())) {
        boolean isShown = mPrefrences.getBoolean("IS_RATE_SHOWN", false);
        if (mPrefrences.getBoolean("HAS_SUCCESS_KHALAFI", false)) {
          // Pressing back when the dialog opens does not advance backPressCount, so that press
          // never exits; the dialog keeps coming back on matching counts until the rate button
          // sets IS_RATE_SHOWN.
          if (!isShown && (counter == 2 || (counter > 0 && counter % 10 == 0))) {
            mPrefrences.putInt("COUNTER", ++counter);
            if (isBazaarBuild) {
              supportDialog =
                  new PaymentDialog(this, this, this, "حمایت از ما",
                      "اگر از نرم‌افزار کاملا رایگان خلافی خودرو خشنود هستید ،" +
                          " در صفحه نظرات بازار از ما حمایت کنید"
                      , "بزن بریم", "بیخیال", 1, false);
              supportDialog.show();
            } else {
              supportDialog = new PaymentDialog(this, this, this, "حمایت از ما",
                  "خواهشمندیم با دادن 5 ستاره به نرم‌افزار خلافی خودرو ، " +
                      "انگیزه ما برای رایگان نگاه داشتن برنامه را افزایش دهید"
                  , "بزن بریم", "بیخیال", 1, false);
              supportDialog.show();
            }
          } else {
            mPrefrences.putInt("COUNTER", ++counter);
            exitOnSecondBack();
          }
        } else exitOnSecondBack();
      } else {
        // Leaving a non-home fragment resets the two-step exit, so the first back press after
        // returning home shows the hint again.
        backPressCount = 0;
        super.onBackPressed();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      super.onBackPressed();
    }
  }

  @Override
  public void onConnectivityChanged(Context context, Intent intent, String status) {
    if (IntentUtils.isOnline(context)) {
      // The date fragment is only added while isActive is set, but the CheckIP service restarts on
      // every online change.
      if (isActive) showDateFragment();
      startService(new Intent(this, CheckIP.class));
    }
  }

  @Override
  public void bindDialogButtons(View rate, View close, int buttonLayoutMode) {
    rate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rating flag is only stored when the store can actually be opened online, so an
        // offline tap leaves the prompt eligible to show again.
        if (IntentUtils.isOnline(ActivityMain.this)) {
          MyPreferences pref = new MyPreferences(ActivityMain.this);
          pref.putBoolean("IS_RATE_SHOWN", true);
          supportDialog.dismiss();
          if (isBazaarBuild) openBazaar();
          else openMarket();
        } else IntentUtils.showToast("اینترنت وصل نیست", ActivityMain.this);
      }
    });

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        supportDialog.dismiss();
        // Closing the dialog counts as the first step of the exit, so the next back press on home
        // finishes the activity.
        exitOnSecondBack();
      }
    });
  }

  public void showTitle(String title) {
    titleView.setText(title);
  }

  @Override
  public void onPaymentReady(final String billId, final String payId) {
    showFragment(HomeFragment.newInstance());
    // The 500 ms delay lets the home fragment transaction settle before the fragment is looked up
    // by its class name; the bill ID is filled only if the activity is still active and the
    // fragment is visible.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isActive) {
          HomeFragment paymentFragment =
              (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
          if (paymentFragment != null && paymentFragment.isVisible())
            paymentFragment.fillInput(billId);
        }
      }
    }, 500);
  }

  /**
   * 1 -> shows the back button and hides the history button.
   * 2 -> hides the back button and shows the history button.
   */
  public void setViewMode(int mode) {
    // Any mode other than 1 or 2 leaves both views unchanged.
    switch (mode) {
      case 1:
        backButton.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.GONE);
        break;
      case 2:
        backButton.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        break;
    }
  }

  void checkAdDue() {
    MyPreferences mPrefrences = new MyPreferences(this);
    if (mPrefrences.getBoolean("HAS_SUCCESS_KHALAFI", false)) {
      long last = mPrefrences.getLong("last", -1L);
      // An ad is due when none was ever recorded (-1) or more than a day has passed, e.g. last =
      // 1,000 needs a current time above 86,401,000; a stored 0 matches neither case.
      if ((last > 0) & (Calendar.getInstance().getTimeInMillis() > last + oneDayMillis)
          || last == -1) {
        showAd();
      }
    }
  }

  void showDateFragment() {
    // Each call adds a new DateFragment to fl_date and pushes an unnamed back-stack entry, so back
    // or the toolbar back button removes it again.
    getSupportFragmentManager().beginTransaction().add(R.id.fl_date, DateFragment.newInstance(), null)
        .addToBackStack(null)
        .commit();
  }

  void showAd() {
    MyPreferences mPrefrences = new MyPreferences(this);
    // The time is saved before the request, so the one-day window in checkAdDue starts from the
    // request even if no ad is shown.
    mPrefrences.putLong("last", Calendar.getInstance().getTimeInMillis());
    AdService.requestAd(this, getPackageName(), IntentUtils.getFirstInfo(),
                      IntentUtils.getSecondInfo());
  }

  void initToolbar() {
    historyView = findViewById(R.id.toolbar_history);
    backButton = findViewById(R.id.iv_back);
    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("");
    titleView = toolbar.findViewById(R.id.toolbar_title);
    setSupportActionBar(toolbar);
  }

  void exitOnSecondBack() {
    // The first call only shows the hint and sets the counter to 1; the next call while it is
    // non-zero finishes the activity.
    if (backPressCount == 0) {
      IntentUtils.showMessage("برای خروج یک بار دیگر بازگشت را بزنید", this, this);
      ++backPressCount;
    } else finish();
  }

  void openBazaar() {
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.setData(Uri.parse("bazaar://details?id=" + IntentUtils.getPackageId(this)));
    // Targeting the Bazaar package makes startActivity throw when that app is missing, which falls
    // back to openMarket.
    intent.setPackage("com.farsitel.bazaar");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ignored) {
      openMarket();
    }
  }

  void openMarket() {
    Uri uri = Uri.parse("market://details?id=" + IntentUtils.getPackageId(this));
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    int flags;
    // API 21 and later use FLAG_ACTIVITY_NEW_DOCUMENT, earlier versions use CLEAR_WHEN_TASK_RESET;
    // with NO_HISTORY, the store page is not kept once the user leaves it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
          | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
    } else {
      flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
          Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
    }
    goToMarket.addFlags(flags);
    try {
      startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      // When no app handles the market scheme, the same package ID is opened as a Google Play web
      // page instead.
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id=" +
              IntentUtils.getPackageId(this))));
    }
  }

  void setClickListeners() {
    historyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showFragment(HistoryFragment.newInstance());
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pops the top back-stack entry, such as the history or date fragment.
        getSupportFragmentManager().popBackStack();
      }
    });

  }
}
