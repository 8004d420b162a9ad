// Stand-in for Firebase Instance ID (see FirebaseInstanceIdService): the token is this install's
// own id, made once and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    Context context;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** Null until the service has given the app's context, as before the first token. */
    public synchronized String getToken() {
        if (context == null) return null;
        SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
