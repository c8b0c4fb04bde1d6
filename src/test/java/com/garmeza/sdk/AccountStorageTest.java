/*
 * Checks, with no service involved, that an achievement survives a JSON round trip unchanged. It
 * also checks that the account manager keeps a single stored copy when the same achievement is
 * saved twice for a guest user.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;

import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.User;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {

    @Test
    public void achievementRoundTripsAndIsStoredOnce() throws Exception {
        Achievement a = new Achievement();
        a.id = "first_level";
        a.name = "First Level";
        a.description = "Finish the first level.";
        a.lp = 10;
        Achievement back = new Achievement();
        back.parseFromJSON(a.toJson());
        assertEquals(a, back);
        assertEquals(a.toJson().toString(), back.toJson().toString());

        // Robolectric's application context backs the account manager, so the test needs no
        // activity and no SDK init.
        GarmezaAccountManager am = new GarmezaAccountManager(RuntimeEnvironment.getApplication());
        User guest = new User();
        guest.isGuest = true;
        am.createUser(guest, "token");
        am.saveAchievements(Collections.singletonList(a));
        // Saving the parsed copy, which equals the first, must leave one stored achievement rather
        // than two.
        am.saveAchievements(Collections.singletonList(back));
        assertEquals(1, am.getUserAchievements().size());
        assertEquals("First Level", am.getUserAchievements().get(0).name);
    }
}
