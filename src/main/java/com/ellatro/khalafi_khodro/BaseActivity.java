package com.ellatro.khalafi_khodro;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows each screen as a fragment in fl_container, named on the back stack by its class name.
 */
public class BaseActivity extends AppCompatActivity {
  /**
   * True from onResume to onPause.
   */
  public boolean isActive = false;

  public void showFragment(Fragment fragment) {
    String name = fragment.getClass().getName();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_container, fragment, name)
        .addToBackStack(name)
        .commitAllowingStateLoss();
  }

  @Override
  protected void onResume() {
    super.onResume();
    isActive = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isActive = false;
  }
}
