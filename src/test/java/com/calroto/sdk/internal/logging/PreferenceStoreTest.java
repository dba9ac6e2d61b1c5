/*
 * Round-trips objects, bytes, booleans and strings through PreferenceStore. It also checks the
 * cases that read back as null: an absent key, a string cleared with null, and stored text that
 * cannot be read as the requested type.
 */
package com.calroto.sdk.internal.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoreTest {

    @Test
    public void valuesComeBackAndNullOrAbsenceReadsAsNull() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertTrue(store.putObject("list", new ArrayList<>(Arrays.asList("a", "b"))));
        // The list is read through a second instance on the same application, so it must come back
        // from the preferences rather than from state held by store.
        assertEquals(Arrays.asList("a", "b"), new PreferenceStore(RuntimeEnvironment.getApplication()).getObject("list"));
        store.putBytes("bytes", new byte[]{0, -1, 7});
        assertArrayEquals(new byte[]{0, -1, 7}, store.getBytes("bytes"));
        store.putBoolean("flag", false);
        assertFalse(store.getBoolean("flag"));
        // getBoolean returns a nullable Boolean, so an absent key is distinguishable from a stored
        // false.
        assertNull(store.getBoolean("absent"));

        store.putString("text", "x");
        store.putString("text", null);
        assertNull(store.getString("text"));
        store.putString("empty", "");
        // An empty string read as bytes gives null, not an empty array.
        assertNull(store.getBytes("empty"));
        // Valid Base64 of bytes that are not a serialized object makes getObject return null
        // instead of throwing.
        store.putString("not serialized", Base64.encode(new byte[]{1, 2, 3}));
        assertNull(store.getObject("not serialized"));
    }
}
