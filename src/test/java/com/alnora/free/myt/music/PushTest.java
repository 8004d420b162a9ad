/*
 * Starts the two Firebase services the way the system does: a Robolectric service controller is
 * given an Intent with the messaging or instance-ID action and then a start command. The
 * notification content comes from the gcm.notification extras and the click target from a url
 * extra. The posted notifications and their content intents are read back through the shadow
 * NotificationManager and PendingIntent.
 */
package com.alnora.free.myt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alnora.free.myt.music.FirebaseServices.FirebaseNotificationIDService;
import com.alnora.free.myt.music.FirebaseServices.FirebaseNotificationMessagingService;
import com.alnora.free.myt.music.activiteler.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two Firebase services, started with an Intent as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aMessagePostsANotificationThatOpensItsUrl() {
        // The extras mirror an incoming notification message: a title and a body under
        // gcm.notification keys, plus url as a data field.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New songs")
                .putExtra("gcm.notification.body", "Ten new tracks this week")
                .putExtra("url", "https://music.example/new");
        // create runs onCreate, then startCommand passes the intent on as onStartCommand would
        // receive it.
        Robolectric.buildService(FirebaseNotificationMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New songs", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new tracks this week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent recovers the Intent that the PendingIntent was built from, so its action
        // and data can be checked.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://music.example/new", opens.getDataString());
    }

    @Test
    public void aMessageWithoutUrlOpensTheAppAndADataOnlyOneShowsNothing() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a data field and no notification keys, so nothing is posted.
        Robolectric.buildService(FirebaseNotificationMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("url", "https://music.example/new")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // A title with no url still posts a notification, and it opens MainActivity instead of a
        // link.
        Robolectric.buildService(FirebaseNotificationMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New songs")).create().startCommand(0, 1);
        Intent opens = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aTokenChangeAsksForTheToken() {
        // The instance-ID action should lead the service to obtain a token, which then appears
        // under "token" in the firebase_instance_id preferences.
        Robolectric.buildService(FirebaseNotificationIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
                .getString("token", null));
    }
}
