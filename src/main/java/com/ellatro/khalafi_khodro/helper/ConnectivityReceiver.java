/*
 * Registers itself as a receiver for the given action as soon as it is built, then tells the
 * listener on each broadcast whether the device is online or offline. The owner must call
 * unregister on the same instance to stop it.
 */
package com.ellatro.khalafi_khodro.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melledex.IntentUtils;

/**
 * Registers itself for the given action on creation and reports each broadcast to the listener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

  public interface Listener {
    void onConnectivityChanged(Context context, Intent intent, String status);
  }

  private final Context context;
  private final Listener listener;

  public ConnectivityReceiver(Context context, Listener listener, String action) {
    this.context = context;
    this.listener = listener;
    context.registerReceiver(this, new IntentFilter(action));
  }

  public void unregister() {
    context.unregisterReceiver(this);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The status is read fresh from the connectivity service at each broadcast, not from the
    // intent's extras.
    listener.onConnectivityChanged(context, intent, IntentUtils.isOnline(context) ? "online" : "offline");
  }
}
