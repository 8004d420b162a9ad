// Stand-in for a Firebase Realtime Database reference (see FirebaseDatabase): a listener is
// answered on the main thread, after the call returns, with the node's value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {

    private final Object value;

    DatabaseReference(Object value) {
        this.value = value;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
        return listener;
    }
}
