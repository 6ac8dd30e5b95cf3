/*
 * Loads stubs/database.json into the data tree and checks the catalog rows the main screen shows
 * once it has synced them.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsTheSyncedCatalogOfTheDataFile() throws Exception {
        Screens.reset();
        FirebaseDatabase.getInstance().getReference()
                .n(new ObjectMapper().readValue(new File("stubs/database.json"), Map.class));
        // Each entry is a row's texts joined by " | ": title, speaker and duration.
        List<String> rows = MainScreenStart.show();
        // status 0 and an entry without dateUpload stay out; newest upload first
        assertEquals(3, rows.size());
        assertEquals("Menjaga Lisan | Ustadz Abdul Contoh | 41:47", rows.get(0));
    }
}
