package com.ellatro.khalafi_khodro.ui;

import android.support.v4.app.Fragment;

public class ResultFragment extends Fragment {

  /**
   * Told which bill to pay; ActivityMain fills it in on the home screen.
   */
  public interface Callback {
    void onPaymentReady(String billId, String payId);
  }
}
