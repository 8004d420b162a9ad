// Stand-in for a Firebase Realtime Database reference (see FirebaseDatabase): a listener is
// answered on the main thread, after the call returns, with the node's value, unless it is removed
// first.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private final Object value;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ValueEventListener, Runnable> answers = new HashMap<>();

    DatabaseReference(Object value) {
        this.value = value;
    }

    /**
     * Answers once, then drops the listener; a real value listener fires again on each later
     * change.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                answers.remove(listener);
                listener.onDataChange(new DataSnapshot(value));
            }
        };
        answers.put(listener, answer);
        handler.post(answer);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Runnable answer = answers.remove(listener);
        if (answer != null) handler.removeCallbacks(answer);
    }
}
