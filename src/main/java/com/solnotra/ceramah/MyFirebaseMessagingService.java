/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a high-priority
 * notification. Tapping it opens MainActivity, carrying the message's "key" data value when one is
 * present. When the messaging token changes, it is written to the "fcmEmail" node under the
 * signed-in user. Nothing is stored if no user with a non-null k0() value is signed in.
 */
package com.solnotra.ceramah;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnotra.ceramah.model.TokenRecord;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Every notification is posted with this same id, so a new one replaces the one still showing
     * instead of stacking.
     */
    private static int id = 9386;

    private void showNotification(String message, String key) {
        String CHANNEL_ID = "CeramahIslam";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from Android 8.0 on. Creating an existing channel id again keeps the
        // user's settings and only refreshes its name and description, so running this for each
        // message changes nothing the user set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID + "Name", importance);
            channel.setDescription(CHANNEL_ID + "r Channel");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle("Ceramah Islam");
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null or empty key adds no extra, so MainActivity sees no "key" for a plain message.
        if (key != null && key.length() > 0) {
            notificationIntent.putExtra("key", key);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent,
        // and its extras are overwritten by the latest message.
        PendingIntent intent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(intent);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.bigText(message);

        notificationManager.notify(id, style.build());

    }

    private void saveToken(String token) {
        FirebaseMessaging.getInstance().l("ceramah");

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // Without a signed-in user whose k0() value is non-null, the token is written nowhere.
        if (user != null && user.k0() != null) {

            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            TokenRecord tokenRecord = new TokenRecord(token, "service");

            // The node key is NumberUtils.dotToComma of the user's k0() value, the same naming
            // MyCommentFragment uses under "myComment".
            mDatabase.getReference("fcmEmail").child(NumberUtils.dotToComma(user.k0()))
                    .n(tokenRecord);
        }
    }

    @Override
    public void onNewToken(String token) {
        saveToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        String key = "";
        String title = "";
        Log.d("CeramahIslam", "From: " + remoteMessage.k0());

        // A message without data leaves key and title as empty strings; a data map lacking either
        // entry sets it to null.
        if (remoteMessage.getData().size() > 0) {
            Log.d("CeramahIslam", "Message data payload: " + remoteMessage.getData());
            key = remoteMessage.getData().get("key");
            title = remoteMessage.getData().get("title");
        }

        // When a notification part is present, its a() value replaces the data title and becomes
        // the notification text.
        if (remoteMessage.getNotification() != null) {
            Log.d("CeramahIslam", "Message Notification Body: " + remoteMessage.getNotification().a());
            title = remoteMessage.getNotification().a();

        }

        showNotification(title, key);

    }
}
