package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garmeza.sdk.model.DataModel;
import com.garmeza.stub.RewardsServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private RewardsServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = SdkHarness.startStub();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void initFillsDataModelAsGuest() {
        Activity host = SdkHarness.hostActivity();
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        assertEquals("Garmeza Demo Game", DataModel.app.name);
        assertEquals(75, DataModel.app.achievable_lp);
        assertEquals(2, DataModel.userRewards.rewards.size());
        assertTrue(DataModel.user.isGuest);
        assertEquals(0, DataModel.user.totalLp);
    }

    @Test
    public void unknownAppKeyFails() {
        assertFalse(SdkHarness.init(SdkHarness.hostActivity(), "no-such-key"));
    }
}
