/*
 * Checks the SDK's init against the local rewards service. It covers filling DataModel for a new
 * guest, refusing an unknown app key, serving the app and rewards from the saved cache until its
 * duration passes, posting session activity on pause, and removing the stored account on sign-out.
 * tearDown here only stops the service, so tests that need a finished session call onDestroy or
 * onPause themselves.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;

import com.garmeza.sdk.callbacks.ISignOutCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.garmeza.stub.RewardsServiceStub;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // 75 is the sum of the catalog achievements' lp, which the service computes as
        // achievable_lp.
        assertEquals(75, DataModel.app.achievable_lp);
        assertEquals(2, DataModel.userRewards.rewards.size());
        assertTrue(DataModel.user.isGuest);
        assertEquals(0, DataModel.user.totalLp);
    }

    @Test
    public void unknownAppKeyFails() {
        // The service refuses a session for an app key that is missing from its catalog, so init
        // must report failure.
        assertFalse(SdkHarness.init(SdkHarness.hostActivity(), "no-such-key"));
    }

    private long count(String prefix) {
        return SdkHarness.count(stub, prefix);
    }

    @Test
    public void appAndRewardsComeFromTheCacheWithinItsDuration() throws Exception {
        Activity host = SdkHarness.hostActivity();
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        // onDestroy posts the session duration asynchronously; waiting for that post lets the
        // second init start from a finished session.
        GarmezaEngine.getInstance().onDestroy();
        SdkHarness.await("session end", () -> count("POST /v1/user/activity 200 {\"metric\":\"SessionDuration\"") == 1);

        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        // Still one GET of each: the second init took the app and the rewards from what the first
        // init cached.
        assertEquals(1, count("GET /v1/app "));
        assertEquals(1, count("GET /v1/rewards "));
        assertEquals("Garmeza Demo Game", DataModel.app.name);
        assertEquals(2, DataModel.userRewards.rewards.size());

        // The saved stats, made 400 seconds older, are past the catalog's 300 second duration.
        JSONObject stats = new JSONObject(PreferencesHandler.getString(GarmezaGlobals.KEY_NETWORK_STATS, host));
        for (Iterator<String> keys = stats.keys(); keys.hasNext(); ) {
            JSONObject entry = stats.getJSONObject(keys.next());
            entry.put("timestamp", entry.getLong("timestamp") - 400);
        }
        PreferencesHandler.saveString(GarmezaGlobals.KEY_NETWORK_STATS, stats.toString(), host);
        // With the saved times now past the duration, init fetches both again, which makes two
        // GETs of each.
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        assertEquals(2, count("GET /v1/app "));
        assertEquals(2, count("GET /v1/rewards "));
    }

    @Test
    public void onPausePostsSessionEndAndDuration() {
        assertTrue(SdkHarness.init(SdkHarness.hostActivity(), SdkHarness.APP_KEY));
        // onPause ends the session. One activity post carries the SessionEndTime metric and one
        // the SessionDuration, matched by the start of the posted body.
        GarmezaEngine.getInstance().onPause();
        SdkHarness.await("session end", () -> count("POST /v1/user/activity 200 {\"metric\":\"SessionDuration\"") == 1);
        assertEquals(1, count("POST /v1/user/activity 200 {\"metric\":\"SessionEndTime\""));
    }

    @Test
    public void signOutRemovesTheStoredAccount() {
        assertTrue(SdkHarness.init(SdkHarness.hostActivity(), SdkHarness.APP_KEY));
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // Init stored one account of the SDK's type in Android's AccountManager. Sign-out must
        // remove it, and the removal can finish after the callback, hence the second wait.
        assertEquals(1, am.getAccountsByType(GarmezaGlobals.ACCOUNT_TYPE).length);
        final boolean[] done = new boolean[1];
        GarmezaEngine.getInstance().signOut(new ISignOutCallback() {
            @Override
            public void onSignOutSuccess() {
                done[0] = true;
            }

            @Override
            public void onSignOutFailure() {
            }
        });
        SdkHarness.await("sign-out", () -> done[0]);
        SdkHarness.await("account removal", () -> am.getAccountsByType(GarmezaGlobals.ACCOUNT_TYPE).length == 0);
        assertEquals(null, DataModel.user);
        // The service answers the session DELETE with 204 because it returns no body.
        assertEquals(1, count("DELETE /v1/user/session 204"));
    }
}
