/*
 * Builds the home screen, which reads a bill id and a pay id. On the pay button it records the
 * pair in the payment history, marks that a payment was made, and starts ActivityPayment with both
 * ids as extras. onResume sets the host ActivityMain's toolbar mode and title, so this fragment
 * can only live in an ActivityMain. fillInput lets the host put a bill id from the history back
 * into the field.
 */
package com.ellatro.khalafi_khodro.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ellatro.khalafi_khodro.ActivityMain;
import com.ellatro.khalafi_khodro.ActivityPayment;
import com.ellatro.khalafi_khodro.R;
import com.ellatro.khalafi_khodro.helper.MyPreferences;
import com.ellatro.khalafi_khodro.ui.HistoryFragment;

/**
 * The home screen: bill id and pay id, and the button that opens the bank page with them.
 */
public class HomeFragment extends Fragment {
  EditText billIdInput;
  EditText payIdInput;

  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_home, container, false);
    billIdInput = view.findViewById(R.id.et_bill_id);
    payIdInput = view.findViewById(R.id.et_pay_id);
    view.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pay();
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    ActivityMain activity = (ActivityMain) getActivity();
    // 2 is the mode this home screen passes; the history screen passes 1.
    activity.setViewMode(2);
    activity.showTitle(getString(R.string.app_name));
  }

  /**
   * Works only after onCreateView has set billIdInput, and fills the bill field only; the pay
   * field keeps what it had.
   */
  public void fillInput(String billId) {
    billIdInput.setText(billId);
  }

  void pay() {
    String billId = billIdInput.getText().toString();
    String payId = payIdInput.getText().toString();
    // The pair is recorded before the payment page is started and whatever the fields hold, so
    // empty ids are stored too.
    HistoryFragment.record(getContext(), billId, payId);
    new MyPreferences(getContext()).putBoolean("HAS_SUCCESS_KHALAFI", true);
    Intent intent = new Intent(getActivity(), ActivityPayment.class);
    intent.putExtra("GHABZ", billId);
    intent.putExtra("PARDAKHT", payId);
    startActivity(intent);
  }
}
