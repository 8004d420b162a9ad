/*
 * Turns incoming Firebase messages that carry a notification payload into a single system
 * notification. onMessageReceived takes the title, the body and the optional url data value and
 * passes them to showCloudNotification. That method builds a tap action that opens either the url
 * or MainActivity, then posts the notification under a fixed ID.
 */
package com.alnora.free.myt.music.FirebaseServices;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.alnora.free.myt.music.R;
import com.alnora.free.myt.music.activiteler.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Title and body come from the notification payload, so a data-only message shows nothing;
        // the link comes from the "url" data key.
        if (remoteMessage.getNotification() == null) return;
        showCloudNotification(remoteMessage.getNotification().getTitle(),
                remoteMessage.getNotification().getBody(),
                remoteMessage.getData().get("url"));
    }

    private void showCloudNotification(String title, String description, String url) {
        // Without a link the notification opens the app.
        Intent intent = url == null ? new Intent(this, MainActivity.class) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent matching an earlier one is
        // reused with its extras updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(R.drawable.ic_music_video_white_24dp)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 makes each message replace the previous notification instead of stacking
        // a new one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
