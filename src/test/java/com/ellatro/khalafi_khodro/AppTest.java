package com.ellatro.khalafi_khodro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ellatro.khalafi_khodro.helper.MyPreferences;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the app, its preferences, and starting ActivityMain as the launcher does.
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
    long step = 10;
    for (long spent = 0; spent <= millis; spent += step) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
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
}
