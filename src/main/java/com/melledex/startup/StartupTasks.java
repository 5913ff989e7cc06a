/*
 * Runs the start-up work for an activity. It sets up FileDownloader on the application context,
 * then starts UpdateService with this app's package name and, when it can be read, its version
 * code.
 */
package com.melledex.startup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.melledex.Update.UpdateService;

public class StartupTasks {

  /**
   * Prepares FileDownloader for ActivityUpdate, then asks UpdateService whether a newer version
   * of this app is out.
   */
  public static void run(Activity activity) {
    FileDownloader.setup(activity.getApplicationContext());
    Intent intent = new Intent(activity, UpdateService.class);
    intent.putExtra("APP_CODE_NAME", activity.getPackageName());
    try {
      intent.putExtra("CURRENT_VERSION_CODE",
          activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the service still starts, but without CURRENT_VERSION_CODE.
      e.printStackTrace();
    }
    activity.startService(intent);
  }
}
