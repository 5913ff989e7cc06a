package com.ellatro.khalafi_khodro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellatro.khalafi_khodro.home.HomeFragment;
import com.ellatro.khalafi_khodro.ui.DateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

  @Test
  public void launcherOpensHomeScreen() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
    ActivityMain main = startMain();

    View home = main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
    assertNotNull(home.findViewById(R.id.et_bill_id));
    assertNotNull(home.findViewById(R.id.et_pay_id));
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
    assertEquals(app.getString(R.string.app_name), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_history).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.iv_back).getVisibility());
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_date) instanceof DateFragment);
  }
}
