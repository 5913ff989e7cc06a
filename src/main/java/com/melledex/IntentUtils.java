/*
 * Static helpers for network state, toasts, view and install intents, url and size formatting, and
 * two device values. None keeps state; each takes what it needs, mostly a Context, as a parameter.
 */
package com.melledex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class IntentUtils {

  public static boolean isOnline(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  public static void showToast(String message, Context context) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Shows the toast on the activity's UI thread, so a background callback may call it.
   */
  public static void showMessage(final String message, final Context context, Activity activity) {
    // runOnUiThread runs the Runnable at once when already on the UI thread, and posts it
    // otherwise.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showToast(message, context);
      }
    });
  }

  public static String getPackageId(Context context) {
    return context.getPackageName();
  }

  public static void openUrl(Context context, String url) {
    // Throws ActivityNotFoundException when nothing on the device handles the url.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /**
   * The part of the url after its last '/'.
   */
  public static String getFileName(String url) {
    // A url with no '/' comes back whole, since lastIndexOf gives -1 and the substring starts at
    // 0; a url ending in '/' gives an empty string.
    return url.substring(url.lastIndexOf('/') + 1);
  }

  public static void installApk(Context context, File apkFile) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
    // NEW_TASK lets a context that is not an activity, such as a service, start the installer.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Bytes as B, kB, MB… (si: powers of 1000) or KiB, MiB… (powers of 1024), one decimal.
   */
  public static String formatFileSize(long bytes, boolean si) {
    int unit = si ? 1000 : 1024;
    // Below one unit the count is shown as whole bytes, e.g. 999 gives "999 B" with si.
    if (bytes < unit) return bytes + " B";
    // exp is the largest power of the unit that fits. With 1536 bytes in binary, exp is 1, so the
    // prefix is Ki and the text is "1.5 KiB". With si, 1500000 bytes gives exp 2 and "1.5 MB".
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
    // Locale.US keeps the decimal mark a dot whatever the device language is.
    return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
  }

  /**
   * The device model.
   */
  public static String getFirstInfo() {
    return Build.MODEL;
  }

  /**
   * The Android API level.
   */
  public static String getSecondInfo() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }
}
