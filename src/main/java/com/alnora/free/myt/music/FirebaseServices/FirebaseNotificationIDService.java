/*
 * On each token refresh, reads the current instance ID token from FirebaseInstanceId and passes it
 * to registerToken.
 */
package com.alnora.free.myt.music.FirebaseServices;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseNotificationIDService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh() {
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        registerToken(recent_token);
    }
    private void registerToken(String token){
    }
}
