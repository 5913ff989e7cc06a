package com.ellatro.khalafi_khodro.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service for listening to token changes.
 */
public class FirebaseInstanceIdInit extends FirebaseInstanceIdService {
    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {

        // Read inside the callback so the value logged is the newly issued token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("khalafi2", "Refreshed token: " + refreshedToken);

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        // token is not sent to a server
    }
}
