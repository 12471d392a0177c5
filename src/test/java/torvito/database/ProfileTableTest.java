package torvito.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torvito.backend.ProfileBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTableTest {

    /** The profile is stored in row 1 of the app's database, overwritten, then cleared. */
    @Test
    public void profileRowSavedOverwrittenAndCleared() {
        ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":5,\"coin\":\"10\"}}", 5);
        ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":5,\"coin\":\"25\"}}", 5);

        assertTrue(ProfileBackend.hasProfile());
        assertEquals(1, ProfileTable.find(ProfileTable.class, "uid = ?", "5").size());
        assertEquals("25", ProfileBackend.loadProfile().profile.coin);
        assertEquals("5", ProfileBackend.getUid());

        ProfileBackend.clearProfile();

        assertFalse(ProfileBackend.hasProfile());
        assertNull(ProfileTable.findById(ProfileTable.class, 1L));
    }
}
