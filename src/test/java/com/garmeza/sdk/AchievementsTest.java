/*
 * Drives the achievement flow end to end against the local rewards service. Each test inits the
 * SDK for a fresh host activity, reports achievements through the engine and runs the main looper
 * until a callback answers. It then checks the points in DataModel, in the stored account and on
 * screen. The engine is reached through a static getInstance, so tearDown destroys it and stops
 * the service before the next setUp starts both again.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.viewcontrollers.AchievementsActivity;
import com.garmeza.sdk.viewcontrollers.RewardsFragment;
import com.garmeza.stub.RewardsServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private RewardsServiceStub stub;
    private Activity host;

    /** Records the outcome that the SDK reports for one achievement. */
    static class Outcome implements IAchievementReached {
        /**
         * Volatile so that the polling in reach sees a write made on any thread; null means that
         * outcome has not arrived yet.
         */
        volatile String success, failure;

        @Override
        public void onAchievementReachedSuccess(String message) {
            success = message;
        }

        @Override
        public void onAchievementReachedFailure(String message) {
            failure = message;
        }

        boolean done() {
            return success != null || failure != null;
        }
    }

    /**
     * Reports id to the engine and runs the main looper until either callback fires. It is static
     * so that RedemptionTest can reach achievements in its own setUp.
     */
    static Outcome reach(String id) {
        Outcome outcome = new Outcome();
        GarmezaEngine.getInstance().achievementReached(id, outcome);
        SdkHarness.await("achievement " + id, outcome::done);
        return outcome;
    }

    @Before
    public void setUp() throws Exception {
        stub = SdkHarness.startStub();
        host = SdkHarness.hostActivity();
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
    }

    @After
    public void tearDown() {
        GarmezaEngine.getInstance().onDestroy();
        stub.stop();
    }

    @Test
    public void reachedAchievementAddsItsLpAndIsStored() {
        Outcome outcome = reach("high_score");
        assertEquals(null, outcome.failure);
        // high_score is worth 25 LP, so a fresh guest at 0 ends at 25 in the user, in the app's
        // earned total and in the stored account.
        assertEquals(25, DataModel.user.totalLp);
        assertEquals(25, DataModel.app.total_lp_earned);
        assertEquals(25, GarmezaEngine.getInstance().getGarmezaAccountManager().getUser().totalLp);
        assertEquals("high_score", GarmezaEngine.getInstance().getGarmezaAccountManager().getUserAchievements().get(0).id);

        // Once per user: reaching it again adds nothing.
        reach("high_score");
        assertEquals(25, DataModel.user.totalLp);
    }

    @Test
    public void unknownIdReportsTheServicesMessage() {
        // The failure text is the error message the service returns for an id missing from its
        // catalog, passed through unchanged.
        Outcome outcome = reach("no_such_achievement");
        assertEquals("Unknown achievement: no_such_achievement", outcome.failure);
        assertEquals(0, DataModel.user.totalLp);
    }

    @Test
    public void achievementReachedWhileServiceIsDownIsSentAtNextInit() throws Exception {
        // Nothing is expected to answer on loopback port 9, so the post fails and the achievement
        // is kept for resending. The real URL is restored before the second init, which must then
        // send it.
        String serviceUrl = GarmezaApi.BASE_API_URL;
        GarmezaApi.BASE_API_URL = "http://127.0.0.1:9/v1";
        Outcome outcome = reach("collector");
        assertTrue(outcome.failure, outcome.failure.contains("collector"));
        assertEquals(1, GarmezaEngine.getInstance().getGarmezaAccountManager().getUserAchievementsToResend().size());

        GarmezaApi.BASE_API_URL = serviceUrl;
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        // collector is worth 40 LP, so the resent achievement takes the guest from 0 to 40 and
        // leaves nothing to resend.
        assertEquals(40, DataModel.user.totalLp);
        assertEquals(0, GarmezaEngine.getInstance().getGarmezaAccountManager().getUserAchievementsToResend().size());
    }

    /**
     * The tall h1000dp screen lets the list lay out all three achievement rows at once. On a
     * shorter screen fewer children would exist, and the wait for three would time out.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void achievementsScreenMarksTheReachedOnes() {
        reach("first_level");
        AchievementsActivity screen = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        SdkHarness.await("layout", () -> screen.getListView().getChildCount() == 3);
        assertEquals("Garmeza Demo Game", ((TextView) screen.findViewById(R.id.achievementsPageAppTitle)).getText().toString());
        // This is 10 of the app's 75 achievable LP: first_level is worth 10, and the service sums
        // the three catalog achievements as 10 + 25 + 40 = 75.
        assertEquals("10 / 75 LP", ((TextView) screen.findViewById(R.id.achievementsPageUserPoints)).getText().toString());
        ListView list = screen.getListView();
        assertEquals("First Level", ((TextView) list.getChildAt(0).findViewById(R.id.achievementName)).getText().toString());
        assertEquals("Reached", ((TextView) list.getChildAt(0).findViewById(R.id.achievementReached)).getText().toString());
        assertEquals("Not reached", ((TextView) list.getChildAt(1).findViewById(R.id.achievementReached)).getText().toString());

        // barClosed counts calls to the close listener that SdkHarness.init registers, so the
        // close button must raise it by exactly one.
        int closed = SdkHarness.barClosed;
        screen.findViewById(R.id.closeButton).performClick();
        assertEquals(closed + 1, SdkHarness.barClosed);
    }

    @Test
    public void reachedAchievementRefreshesTheFragmentsOnScreen() {
        // commitNow attaches the fragment synchronously, so it is already on screen when the
        // achievement's update arrives.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new RewardsFragment()).commitNow();
        reach("high_score");
        assertEquals("25 LP", ((TextView) host.findViewById(R.id.rewardPageUserPoints)).getText().toString());
    }
}
