/*
 * Wraps the app's default shared preferences with typed getters and setters, so every screen that
 * builds one reads and writes the same store. Each put saves with apply, which writes to disk in
 * the background, and a get straight after already sees the new value.
 */
package com.ellatro.khalafi_khodro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class MyPreferences {
  private final SharedPreferences preferences;

  public MyPreferences(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public long getLong(String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  public void putLong(String key, long value) {
    preferences.edit().putLong(key, value).apply();
  }

  /**
   * A key stored under another type makes this throw ClassCastException instead of returning
   * defaultValue.
   */
  public String getString(String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public void putString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }
}
