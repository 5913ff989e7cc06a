/*
 * Runs the update path end to end. The main screen queues UpdateService with the package name and
 * version code 1, and the service reads update JSON from a local server. Only a higher version
 * code opens ActivityUpdate. Accepting there starts the FileDownloader service, and once the file
 * is saved an install intent for the APK is started and the offer screen finishes.
 */
package com.melledex.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellatro.khalafi_khodro.AppTest;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melledex.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

  @Test
  public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
    try (UpdateServer server = new UpdateServer()) {
      UpdateService.updateUrl = server.url() + "json_update.php";
      startMain();
      Intent check = nextService(UpdateService.class);
      assertEquals(app.getPackageName(), check.getStringExtra("APP_CODE_NAME"));
      assertEquals(1, check.getIntExtra("CURRENT_VERSION_CODE", -1));

      server.publish(app.getPackageName(), 1, "1.0", "same version", 0, "app-1.apk", "old");
      // The published version code 1 equals the installed one, so no offer is shown.
      service(UpdateService.class, check).onHandleIntent(check);
      assertNull(nextActivity());

      // The body is 200000 'a' characters, so the progress text ends with 200000 / 1000 = "200.0
      // kB".
      String apk = new String(new char[200000]).replace('\0', 'a');
      server.publish(app.getPackageName(), 2, "2.0", "what is new", 1, "app-2.apk", apk);
      service(UpdateService.class, check).onHandleIntent(check);
      Intent offer = nextActivity();
      ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, offer).setup().get();
      assertEquals("what is new", ((TextView) update.findViewById(R.id.tv_dialog_description)).getText().toString());
      assertEquals(View.GONE, update.findViewById(R.id.tv_dialog_negative).getVisibility());
      // Window has no public getter for close-on-touch-outside, so the flag is read through
      // reflection.
      assertFalse((Boolean) ReflectionHelpers.getField(update.getWindow(), "mCloseOnTouchOutside"));

      update.findViewById(R.id.tv_dialog_positive).performClick();
      Intent downloader = nextService(FileDownloadService.SharedMainProcessService.class);
      // Robolectric does not run started services by itself, so the downloader service is created
      // and sent its start command here.
      Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, downloader).create().startCommand(0, 1);
      final Intent[] install = new Intent[1];
      // The download runs off the main thread, so the test polls for the install intent. The
      // one-element array lets the lambda hand back what it found, because a lambda may only
      // capture effectively final locals.
      waitUntil(() -> (install[0] = nextActivity()) != null);

      assertEquals(Intent.ACTION_VIEW, install[0].getAction());
      assertEquals("application/vnd.android.package-archive", install[0].getType());
      File file = new File(install[0].getData().getPath());
      assertEquals("app-2.apk", file.getName());
      // The saved file must match the published body exactly.
      assertEquals(apk, new String(Files.readAllBytes(file.toPath())));
      assertTrue(((TextView) update.findViewById(R.id.tv_percent)).getText().toString().endsWith("/200.0 kB"));
      assertTrue(update.isFinishing());
    }
  }
}
