/*
 * Builds a dialog with no title bar from dialog_payment and fills in its title, message and two
 * button labels. It then hands both buttons and the layout mode to the listener, which sets their
 * click handlers and any layout. The dialog attaches no handlers itself, so the buttons do nothing
 * unless the listener binds them. Every value is captured in the constructor and applied in
 * onCreate, which runs when the dialog is first shown or created.
 */
package com.melledex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melledex.R;

/**
 * A two-button dialog; the listener binds what its buttons do.
 */
public class PaymentDialog extends Dialog {

  public interface PaymentDialogListener {
    void bindDialogButtons(View positiveButton, View negativeButton, int buttonLayoutMode);
  }

  private final PaymentDialogListener listener;
  private final String title;
  private final String message;
  private final String positiveText;
  private final String negativeText;
  private final int buttonLayoutMode;

  public PaymentDialog(Context context, Activity activity, PaymentDialogListener listener, String title,
      String message, String positiveText, String negativeText, int buttonLayoutMode) {
    // The short form always makes the dialog cancelable.
    this(context, activity, listener, title, message, positiveText, negativeText, buttonLayoutMode, true);
  }

  public PaymentDialog(Context context, Activity activity, PaymentDialogListener listener, String title,
      String message, String positiveText, String negativeText, int buttonLayoutMode, boolean cancelable) {
    super(context);
    setOwnerActivity(activity);
    setCancelable(cancelable);
    this.listener = listener;
    this.title = title;
    this.message = message;
    this.positiveText = positiveText;
    this.negativeText = negativeText;
    this.buttonLayoutMode = buttonLayoutMode;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_payment);
    ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
    ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
    TextView positiveButton = findViewById(R.id.tv_dialog_positive);
    TextView negativeButton = findViewById(R.id.tv_dialog_negative);
    positiveButton.setText(positiveText);
    negativeButton.setText(negativeText);
    // buttonLayoutMode is passed through untouched; its meaning is whatever the listener gives it.
    listener.bindDialogButtons(positiveButton, negativeButton, buttonLayoutMode);
  }
}
