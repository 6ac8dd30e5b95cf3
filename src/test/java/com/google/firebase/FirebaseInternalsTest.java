package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.t.d_2;
import com.google.firebase.t.f_2;
import com.google.firebase.v.b_2;
import com.google.firebase.w.h;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInternalsTest {
    private ComponentRuntime runtime() {
        Context context = RuntimeEnvironment.getApplication();
        return new ComponentRuntime(Executors.newSingleThreadExecutor(), Collections.emptyList(),
                Component.of(context, Context.class), d_2.b(),
                h.a("fire-core", "20.0.1"),
                h.b("fire-target", c -> String.valueOf(c.getApplicationInfo().targetSdkVersion)));
    }

    @Test
    public void heartbeatIsDueOnceADayPerAppIdAndGlobally() {
        f_2 heartbeat = runtime().get(f_2.class);
        assertEquals(f_2.a.COMBINED, heartbeat.a("app-a"));
        assertEquals(f_2.a.NONE, heartbeat.a("app-a"));
        assertEquals(f_2.a.SDK, heartbeat.a("app-b"));
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseAppHeartBeat", 0).edit()
                .putLong("fire-global", dayAgo).putLong("app-b", dayAgo).commit();
        assertEquals(f_2.a.GLOBAL, heartbeat.a("app-a"));
        assertEquals(f_2.a.SDK, heartbeat.a("app-b"));
    }

    @Test
    public void libraryVersionsAreCollectedIntoOneSet() {
        assertEquals(new HashSet<>(java.util.Arrays.asList(
                        com.google.firebase.w.f_2.a("fire-core", "20.0.1"),
                        com.google.firebase.w.f_2.a("fire-target", "28"))),
                runtime().setOf(com.google.firebase.w.f_2.class));
    }

    @Test
    public void tokenResultsAreEqualByToken() {
        assertEquals(new b_2("t1"), new b_2("t1"));
        assertEquals(new b_2("t1").hashCode(), new b_2("t1").hashCode());
        assertNotEquals(new b_2("t1"), new b_2("t2"));
        assertNotEquals(new b_2("t1"), "t1");
    }
}
