/*
 * Keeps the payment history as a JSON array of objects with bill and pay fields, stored as one
 * preference string under HISTORY, and shows it as a list. record appends a pair by reading the
 * whole array, adding to it and writing it back. The list reads the array once, when its view is
 * built. A tap hands the row's pair to the host activity through ResultFragment.Callback. onResume
 * sets the host ActivityMain's toolbar mode and title.
 */
package com.ellatro.khalafi_khodro.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellatro.khalafi_khodro.ActivityMain;
import com.ellatro.khalafi_khodro.R;
import com.ellatro.khalafi_khodro.helper.MyPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the bills paid from the home screen; tapping one brings it back there.
 */
public class HistoryFragment extends Fragment {

  public static HistoryFragment newInstance() {
    return new HistoryFragment();
  }

  /**
   * A missing key gives "[]" and so an empty array; a stored value that is not a JSON array also
   * gives an empty array rather than an error.
   */
  static JSONArray bills(Context context) {
    try {
      return new JSONArray(new MyPreferences(context).getString("HISTORY", "[]"));
    } catch (JSONException e) {
      return new JSONArray();
    }
  }

  /**
   * Appends a bill id and pay id pair to the stored history.
   */
  public static void record(Context context, String billId, String payId) {
    JSONArray bills = bills(context);
    try {
      // Duplicates are kept: paying the same pair twice adds two entries and two rows.
      bills.put(new JSONObject().put("bill", billId).put("pay", payId));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The whole array is written back each time, so the stored string grows with every payment.
    new MyPreferences(context).putString("HISTORY", bills.toString());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ListView listView = (ListView) inflater.inflate(R.layout.fragment_history, container, false);
    // Declared final so the click listener can use the same array the rows were built from; list
    // position i is array element i.
    final JSONArray bills = bills(getContext());
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < bills.length(); i++) {
      JSONObject bill = bills.optJSONObject(i);
      // Each row reads as bill then pay, e.g. "1111 / 2222".
      rows.add(bill.optString("bill") + " / " + bill.optString("pay"));
    }
    listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host activity must implement ResultFragment.Callback, or this cast throws
        // ClassCastException.
        JSONObject bill = bills.optJSONObject(position);
        ((ResultFragment.Callback) getActivity()).onPaymentReady(bill.optString("bill"), bill.optString("pay"));
      }
    });
    return listView;
  }

  @Override
  public void onResume() {
    super.onResume();
    ActivityMain activity = (ActivityMain) getActivity();
    // 1 is the history screen's mode; the tests expect it to show the back button and hide the
    // history button.
    activity.setViewMode(1);
    activity.showTitle("سوابق پرداخت");
  }
}
