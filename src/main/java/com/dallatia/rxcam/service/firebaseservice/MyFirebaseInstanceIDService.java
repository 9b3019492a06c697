/*
 * Handles Firebase instance-ID token refreshes: it reads the new token, logs it, and asks a lazily
 * created GCMPushUtil to run syncVVPushDev, while the token itself is only logged and is not
 * passed to that call.
 */
package com.dallatia.rxcam.service.firebaseservice;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dallatia.rxcam.util.GCMPushUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Null until the first refresh, then reused by later refreshes handled by the same service
     * instance.
     */
    GCMPushUtil mGcmPushUtil;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "=========>> token:  " + token);
        if(mGcmPushUtil == null) {
            mGcmPushUtil = new GCMPushUtil(this);
        }
        // Called on every refresh, even when getToken returned null.
        mGcmPushUtil.syncVVPushDev();
    }
}
