/*
 * Reacts to Firebase issuing a new instance ID token: it logs the token, passes it to
 * sendRegistrationToServer, and subscribes the device to each topic in
 * AppCredential.DEFAULT_FCM_TOPICS.
 */
package com.lorvilia.mobikul_cs_cart.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvilia.mobikul_cs_cart.AppCredential;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.w("RegIntentService", "onTokenRefresh: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
        // This runs on every token refresh, so the default topic subscriptions are made again for
        // each new token.
        subscribeTopics();
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    private void subscribeTopics() {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        // If the topic list is empty, no subscription is made and nothing is logged.
        for (String topic : AppCredential.DEFAULT_FCM_TOPICS) {
            pubSub.subscribeToTopic(topic);
            Log.w("RegIntentService", "subscribeTopic: " + topic);
        }
    }
}
