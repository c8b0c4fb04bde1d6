/*
 * Redeems rewards from the rewards screen against the local rewards service. It checks the toast,
 * the points on screen, in DataModel and in the stored account, and which requests reached the
 * service. setUp reaches first_level (10) and collector (40) to give the guest 50 LP. It then
 * opens the rewards activity that showRewardsPage started on the host.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.viewcontrollers.RewardsActivity;
import com.garmeza.stub.RewardsServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A guest with 50 LP (two achievements) redeems from the rewards screen: coffee costs 20, movie 60.
 */
@RunWith(RobolectricTestRunner.class)
public class RedemptionTest {
    private RewardsServiceStub stub;
    private RewardsActivity screen;

    @Before
    public void setUp() throws Exception {
        stub = SdkHarness.startStub();
        android.app.Activity host = SdkHarness.hostActivity();
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        AchievementsTest.reach("first_level");
        AchievementsTest.reach("collector");
        GarmezaEngine.getInstance().showRewardsPage();
        screen = (RewardsActivity) SdkHarness.openStartedActivity(host);
    }

    @After
    public void tearDown() {
        GarmezaEngine.getInstance().onDestroy();
        stub.stop();
    }

    /**
     * Opens the row's redeem form, enters the email, sends it and waits for the outcome toast; row
     * 0 is the coffee and row 1 the movie ticket.
     */
    private void redeem(int row, String email) {
        View rowView = screen.getListView().getChildAt(row);
        rowView.findViewById(R.id.redeemButton).performClick();
        ((EditText) rowView.findViewById(R.id.editTextEmail)).setText(email);
        rowView.findViewById(R.id.sendRewardButton).performClick();
        SdkHarness.await("redemption outcome", () -> ShadowToast.getLatestToast() != null);
    }

    private long count(String prefix) {
        return SdkHarness.count(stub, prefix);
    }

    private String shownPoints() {
        return ((TextView) screen.findViewById(R.id.rewardPageUserPoints)).getText().toString();
    }

    @Test
    public void affordableRewardLowersThePointsOnScreenAndInTheAccount() {
        assertEquals("50 LP", shownPoints());
        redeem(0, "player@example.com");
        // The coffee costs 20, so 50 - 20 leaves 30 in every place the total is kept.
        assertEquals("Redeem Success\nlp 20", ShadowToast.getTextOfLatestToast());
        assertEquals(30, DataModel.user.totalLp);
        assertEquals("30 LP", shownPoints());
        assertEquals(30, GarmezaEngine.getInstance().getGarmezaAccountManager().getUser().totalLp);
        // One successful POST to the email session endpoint is counted for the redemption's email.
        assertEquals(1, count("POST /v1/user/session/email 200"));
    }

    @Test
    public void invalidEmailFailsWithNoRequest() {
        // An empty email is rejected before any request, so the number of requests the service saw
        // must not change.
        int before = stub.getRequests().size();
        redeem(0, "");
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        assertEquals(before, stub.getRequests().size());
        assertEquals(50, DataModel.user.totalLp);
    }

    @Test
    public void tooFewPointsFailsAndKeepsTheTotal() {
        redeem(1, "player@example.com");
        assertEquals("Redeem Failure", ShadowToast.getTextOfLatestToast());
        // The movie costs 60, more than the 50 held, so the service answers the redemption with
        // 400 and every total stays at 50.
        assertEquals(1, count("POST /v1/user/reward/redemption 400"));
        assertEquals(50, DataModel.user.totalLp);
        assertEquals("50 LP", shownPoints());
    }
}
