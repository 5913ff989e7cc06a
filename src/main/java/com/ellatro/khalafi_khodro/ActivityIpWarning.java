/*
 * Shows the IP warning screen and keeps a static flag that is true after creation or resume and
 * false once the activity is destroyed.
 */
package com.ellatro.khalafi_khodro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityIpWarning extends AppCompatActivity {
  public static boolean inForeground = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ip_warning);

    inForeground = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    inForeground = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    inForeground = true;
  }
}
