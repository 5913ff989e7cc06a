/*
 * Shows the date the fines were last updated in a single TextView. It first shows the value saved
 * under LAST_UPDATE_SAVED and starts the LastUpdate service. It then replaces the text with the
 * date carried by each BROADCAST_LAST_UPDATE broadcast. The receiver is registered in onStart and
 * unregistered in onStop, so broadcasts sent while the fragment is stopped do not reach it.
 */
package com.ellatro.khalafi_khodro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellatro.khalafi_khodro.R;
import com.ellatro.khalafi_khodro.helper.LastUpdate;
import com.ellatro.khalafi_khodro.helper.MyPreferences;

/**
 * The strip with the date the fines were last updated: the saved one first, then each one
 * LastUpdate sends while the strip is started.
 */
public class DateFragment extends Fragment {
  TextView dateView;

  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      showDate(intent.getStringExtra("date"));
    }
  };

  public static DateFragment newInstance() {
    return new DateFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout's root is the TextView itself, so this cast holds only while fragment_date stays
    // a bare TextView.
    dateView = (TextView) inflater.inflate(R.layout.fragment_date, container, false);
    // Before any broadcast this shows the saved date, or just the label followed by an empty date
    // when nothing was saved.
    showDate(new MyPreferences(getContext()).getString("LAST_UPDATE_SAVED", ""));
    getActivity().startService(new Intent(getActivity(), LastUpdate.class));
    return dateView;
  }

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter("BROADCAST_LAST_UPDATE");
    // From Android 13 a runtime receiver must declare whether it is exported; this one is not, so
    // only this app's broadcasts reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      getContext().registerReceiver(receiver, filter);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with the registration in onStart; unregistering a receiver that is not registered
    // throws, so the two calls must stay in these matching callbacks.
    getContext().unregisterReceiver(receiver);
  }

  void showDate(String date) {
    dateView.setText("تاریخ بروزرسانی: " + date);
  }
}
