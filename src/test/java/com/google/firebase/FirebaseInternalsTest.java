/*
 * Tests the heartbeat, library-version and token-result types under Robolectric by building a
 * small component runtime around the application context. Every test builds its own runtime, but
 * HeartBeatInfoStorage is one per process and keeps its times in the "FirebaseAppHeartBeat"
 * preferences, which the heartbeat test also edits directly.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.t.HeartBeatInfo;
import com.google.firebase.t.d_2;
import com.google.firebase.v.InternalTokenResult;
import com.google.firebase.w.LibraryVersion;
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
                Component.of(context, Context.class), d_2.component(),
                h.create("fire-core", "20.0.1"),
                h.fromContext("fire-target",
                        c -> String.valueOf(c.getApplicationInfo().targetSdkVersion)));
    }

    @Test
    public void heartbeatIsDueOnceADayPerAppIdAndGlobally() {
        HeartBeatInfo heartbeat = runtime().get(HeartBeatInfo.class);
        // The first request for app-a finds neither its own tag nor the global tag, so both are
        // due and the code is COMBINED. The repeat finds both just recorded and gets NONE. app-b
        // then has only its own heartbeat due.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartbeat.getHeartBeatCode("app-a"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, heartbeat.getHeartBeatCode("app-a"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartbeat.getHeartBeatCode("app-b"));
        // Backdated by exactly one day. The storage sends when the gap is at least ONE_DAY_MILLIS,
        // and the reads that follow come later than this value, so both tags count as due.
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseAppHeartBeat", 0).edit()
                .putLong("fire-global", dayAgo).putLong("app-b", dayAgo).commit();
        // app-a's own time is still fresh, so only the global heartbeat is due. That call records
        // the global time, which leaves app-b with SDK alone.
        assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, heartbeat.getHeartBeatCode("app-a"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartbeat.getHeartBeatCode("app-b"));
    }

    @Test
    public void libraryVersionsAreCollectedIntoOneSet() {
        // The set should hold fire-core 20.0.1 and fire-target carrying the application's
        // targetSdkVersion, which the test expects to read as 28.
        assertEquals(new HashSet<>(java.util.Arrays.asList(
                        LibraryVersion.create("fire-core", "20.0.1"),
                        LibraryVersion.create("fire-target", "28"))),
                runtime().setOf(LibraryVersion.class));
    }

    @Test
    public void tokenResultsAreEqualByToken() {
        assertEquals(new InternalTokenResult("t1"), new InternalTokenResult("t1"));
        assertEquals(new InternalTokenResult("t1").hashCode(),
                new InternalTokenResult("t1").hashCode());
        assertNotEquals(new InternalTokenResult("t1"), new InternalTokenResult("t2"));
        assertNotEquals(new InternalTokenResult("t1"), "t1");
    }
}
