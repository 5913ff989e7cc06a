/*
 * A support screen shown as a full-width window whose height wraps its content. It has three rows:
 * one dials a fixed number, one opens a Telegram link and one starts an email to the support
 * address. onCreate inflates the layout, finds the rows and attaches listeners before reading
 * extras. The listeners read the address and link only when clicked, so filling them afterwards
 * still takes effect.
 */
package com.melledex.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.melledex.R;
import com.melledex.IntentUtils;

public class ActivitySupport extends AppCompatActivity {

    View
            callRow, emailRow, telegramRow;
    String
            supportEmail,
            supportTelegram;

    /**
     * Public and taking a View, which is the signature an android:onClick layout attribute needs;
     * it only ends the activity.
     */
    public void close(View v) {
        finish();
    }

    /**
     * Reads ACTIVITY_SUPPORT_EMAIL and ACTIVITY_SUPPORT_TELEGRAM from the launching intent. A
     * missing bundle or key falls back to the built-in defaults, so both fields are non-null
     * afterwards.
     */
    void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            supportEmail = extras.getString("ACTIVITY_SUPPORT_EMAIL");
            supportTelegram = extras.getString("ACTIVITY_SUPPORT_TELEGRAM");
        }

        if (supportEmail == null) supportEmail = "develop@devteam.example";
        if (supportTelegram == null) supportTelegram = "https://t.me/example_group";
    }

    void setClickListeners() {
        callRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the number and leaves placing the call to
                // the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:05550100000"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        telegramRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(ActivitySupport.this, supportTelegram);
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto URI addressed to supportEmail; the subject is a fixed
                // prefix plus the app name, and the body starts empty.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "پشتیبانی نرم افزار " + getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.setData(Uri.parse("mailto:" +
                        supportEmail)); // only email apps should handle this
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sendIntent);
            }
        });
    }

    void findViews() {
        callRow = findViewById(R.id.row_call);
        emailRow = findViewById(R.id.row_email);
        telegramRow = findViewById(R.id.row_telegram);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Called after setContentView so the window spans the screen width but is only as tall as
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // findViews must run before setClickListeners, which dereferences the three row fields.
        findViews();
        setClickListeners();
        readExtras();
    }
}
