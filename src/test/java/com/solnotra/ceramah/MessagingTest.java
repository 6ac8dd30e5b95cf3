/*
 * Exercises MyFirebaseMessagingService under Robolectric. A new token is written under the
 * signed-in user's email key with source "service". Incoming message extras become notification
 * 9386, carrying a tap intent for MainActivity.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.auth.FirebaseAuth;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void newTokenIsSavedOnlyForASignedInUser() {
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        s.onNewToken("t0");
        Screens.idle();
        // With no user signed in, nothing is stored under fcmEmail.
        assertNull(LoginTest.read("fcmEmail"));
        FirebaseAuth.getInstance().signIn("u1", "ali.b@x.com");
        s.onNewToken("t1");
        Screens.idle();
        assertEquals(Map.of("token", "t1", "source", "service"), LoginTest.read("fcmEmail/ali,b@x,com"));
    }

    /**
     * Takes alternating key and value strings, so kv needs an even length. The bundle rides on a
     * MESSAGING_EVENT intent delivered through startCommand, and the result is read back as
     * notification id 9386.
     */
    private Notification push(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(b)).create().startCommand(0, 1);
        NotificationManager m = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(m).getNotification(9386);
    }

    @Test
    public void pushBecomesANotification() {
        // With only a title extra, the title becomes the text and the tap intent carries no key.
        Notification n = push("title", "Judul");
        assertEquals("Judul", n.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("key"));
        // With a notification body, the body becomes the text under a fixed title, and the key
        // reaches the tap intent.
        n = push("from", "s", "gcm.notification.body", "Kajian baru", "key", "k1", "title", "T");
        assertEquals("Ceramah Islam", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kajian baru", n.extras.getString(Notification.EXTRA_TEXT));
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("k1", i.getStringExtra("key"));
    }
}
