/*
 * Tests the IP-country check and the last-update fetch against local HTTP servers under
 * Robolectric. Each test points a static URL field of the service at its server, starts the main
 * screen and takes the service intent it queued. It then calls that intent's onHandleIntent
 * directly, as often as each case needs. The first test walks CheckIP through four cases in a
 * fixed order, and the second checks that LastUpdate saves a date and shows it on the date strip.
 */
package com.ellatro.khalafi_khodro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ellatro.khalafi_khodro.ActivityIpWarning;
import com.ellatro.khalafi_khodro.ActivityMain;
import com.ellatro.khalafi_khodro.AppTest;
import com.ellatro.khalafi_khodro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.GeoIpServer;
import server.UpdatePageServer;

@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest extends AppTest {

  @Test
  public void ipCheckWarnsOnlyOutsideIran() throws Exception {
    GeoIpServer geoIp = new GeoIpServer();
    // serviceUrl is static, so setting it before startMain sends the main screen's check, and
    // every later rerun of the same intent, to the local server.
    CheckIP.serviceUrl = geoIp.url() + "json/";
    startMain();
    Intent check = nextService(CheckIP.class);

    geoIp.setCountry("127.0.0.1", "Germany");
    service(CheckIP.class, check).onHandleIntent(check);
    Intent warning = nextActivity();
    assertEquals(ActivityIpWarning.class.getName(), warning.getComponent().getClassName());
    // The service starts the warning from outside any activity, and Android requires
    // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
    assertTrue((warning.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // While a warning screen is alive, a second check must not open another one. The screen is
    // torn down afterwards so that it does not affect the later cases.
    ActivityController<ActivityIpWarning> shown = Robolectric.buildActivity(ActivityIpWarning.class, warning).setup();
    service(CheckIP.class, check).onHandleIntent(check);
    assertNull(nextActivity());
    shown.pause().stop().destroy();

    // The country reported in capitals as "IRAN" gives no warning.
    geoIp.setCountry("127.0.0.1", "IRAN");
    service(CheckIP.class, check).onHandleIntent(check);
    assertNull(nextActivity());

    geoIp.setCountry("127.0.0.1", "Germany");
    // With the server closed the request fails, and the check stays silent even though the country
    // set is not Iran.
    geoIp.close();
    service(CheckIP.class, check).onHandleIntent(check);
    assertNull(nextActivity());
  }

  @Test
  public void lastUpdateDateIsSavedAndShownOnTheDateStrip() throws Exception {
    try (UpdatePageServer page = new UpdatePageServer()) {
      LastUpdate.pageUrl = page.url() + "index.jsp";
      ActivityMain main = startMain();
      Intent update = nextService(LastUpdate.class);

      // The page has no date yet, so nothing is saved and no broadcast is sent.
      service(LastUpdate.class, update).onHandleIntent(update);
      assertNull(prefs.getString("LAST_UPDATE_SAVED", null));
      assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

      page.setDate("1403/05/12");
      service(LastUpdate.class, update).onHandleIntent(update);
      idle(0);
      assertEquals("1403/05/12", prefs.getString("LAST_UPDATE_SAVED", null));
      // The saved time must lie within 60000 ms, one minute, of now.
      assertTrue(System.currentTimeMillis() - prefs.getLong("LAST_UPDATE_MILIS_SAVED", 0) < 60000);
      assertTrue(((TextView) main.findViewById(R.id.tv_date)).getText().toString().endsWith("1403/05/12"));
    }
  }
}
