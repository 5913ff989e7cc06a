/*
 * Checks the contact rows of ActivitySupport. Each row click must start an activity carrying the
 * expected action and data URI, and the close button must finish the screen. Two intent extras can
 * replace the built-in email address and group link.
 */
package com.melledex.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ellatro.khalafi_khodro.AppTest;
import com.melledex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTest {

  /**
   * setup() takes the activity through create, start and resume, so its views and click listeners
   * are ready before the tests click them.
   */
  ActivitySupport open(Intent intent) {
    return Robolectric.buildActivity(ActivitySupport.class, intent).setup().get();
  }

  @Test
  public void rowsOpenDialerMailAndTelegram() {
    ActivitySupport support = open(new Intent(app, ActivitySupport.class));
    support.findViewById(R.id.row_call).performClick();
    Intent dial = nextActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in. It does not
    // place the call.
    assertEquals("tel:05550100000", dial.getDataString());

    support.findViewById(R.id.row_email).performClick();
    Intent mail = nextActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:develop@devteam.example", mail.getDataString());
    // The subject is a fixed prefix followed by the app_name string resource.
    assertEquals("پشتیبانی نرم افزار " + app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

    support.findViewById(R.id.row_telegram).performClick();
    assertEquals("https://t.me/example_group", nextActivity().getDataString());

    support.findViewById(R.id.tv_close).performClick();
    assertTrue(support.isFinishing());
  }

  @Test
  public void extrasReplaceTheBuiltInAddresses() {
    // Each extra replaces only the target of its own row, so the email row and the group row are
    // checked separately.
    ActivitySupport support = open(new Intent(app, ActivitySupport.class)
        .putExtra("ACTIVITY_SUPPORT_EMAIL", "help@other.example")
        .putExtra("ACTIVITY_SUPPORT_TELEGRAM", "https://t.me/other"));
    support.findViewById(R.id.row_email).performClick();
    assertEquals("mailto:help@other.example", nextActivity().getDataString());
    support.findViewById(R.id.row_telegram).performClick();
    assertEquals("https://t.me/other", nextActivity().getDataString());
  }
}
