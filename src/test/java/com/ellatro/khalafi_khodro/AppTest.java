package com.ellatro.khalafi_khodro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellatro.khalafi_khodro.helper.MyPreferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: the app, its preferences, starting ActivityMain as the launcher does, and
 * waiting for posted and background work.
 */
public abstract class AppTest {
  protected final Application app = RuntimeEnvironment.getApplication();
  protected final MyPreferences prefs = new MyPreferences(app);
  protected ActivityController<ActivityMain> mainController;

  protected ActivityMain startMain() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    mainController = Robolectric.buildActivity(ActivityMain.class, launch).setup();
    idle(0);
    return mainController.get();
  }

  /**
   * Runs the main looper through the given time, in small steps so posted work keeps up.
   */
  protected static void idle(long millis) {
    for (long spent = 0; spent <= millis; spent += 10) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
  }

  /**
   * Lets background threads and the main looper run until done, for at most about ten seconds.
   */
  protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      idle(0);
      Thread.sleep(10);
    }
  }

  /**
   * The next started service of the given class, or null when none was started.
   */
  protected Intent nextService(Class<?> serviceClass) {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (intent.getComponent().getClassName().equals(serviceClass.getName())) return intent;
    }
    return null;
  }

  protected Intent nextActivity() {
    return shadowOf(app).getNextStartedActivity();
  }

  protected static <T extends Service> T service(Class<T> serviceClass, Intent intent) {
    return Robolectric.buildService(serviceClass, intent).create().get();
  }

  protected void setOnline(boolean online) {
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }
}
