/*
 * Exercises the SDK's fragments and screens in a host activity against the local rewards service.
 * It covers the account settings forms for registering an email and updating the profile, the
 * first location fix and the version info that shows it, and the orientation requested for SDK
 * activities. Location permission and the GPS provider are enabled before init, so the SDK can
 * take fixes from the start. Helpers type into fields, click buttons and wait for the toast that
 * each outcome shows.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.viewcontrollers.AccountSettingsFragment;
import com.garmeza.sdk.viewcontrollers.VersionInfoFragment;
import com.garmeza.stub.RewardsServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    private RewardsServiceStub stub;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        stub = SdkHarness.startStub();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host = SdkHarness.hostActivity();
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
    }

    @After
    public void tearDown() {
        GarmezaEngine.getInstance().onDestroy();
        stub.stop();
    }

    /**
     * Adds the fragment over the host's content and commits synchronously, so its views can be
     * found by id right after.
     */
    private void show(Fragment fragment) {
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private void type(int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    /**
     * Clears earlier toasts first, so the wait ends only on the toast that this click produces.
     */
    private String toastAfterClick(int id) {
        ShadowToast.reset();
        host.findViewById(id).performClick();
        SdkHarness.await("toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private long count(String prefix) {
        return SdkHarness.count(stub, prefix);
    }

    @Test
    public void mergeRegistersTheGuestsEmail() {
        show(new AccountSettingsFragment());
        type(R.id.accountSettingsEditTextEmail, "not-an-email");
        assertEquals("Invalid Email Address", toastAfterClick(R.id.accountSettingsMergePointsButton));
        assertTrue(DataModel.user.isGuest);

        type(R.id.accountSettingsEditTextEmail, "player@example.com");
        assertEquals("Register Email Success", toastAfterClick(R.id.accountSettingsMergePointsButton));
        // The success toast can appear before DataModel is refreshed, hence a separate wait for
        // isGuest to turn false.
        SdkHarness.await("account refresh", () -> !DataModel.user.isGuest);
        assertEquals("player@example.com", DataModel.user.email);
        assertEquals("player@example.com", GarmezaEngine.getInstance().getGarmezaAccountManager().getUser().email);

        // A merge by the user who is now registered is refused with a fixed message.
        assertEquals("User is already registered.", toastAfterClick(R.id.accountSettingsMergePointsButton));

        // A non-guest with no email whom the service refuses can try again with another email.
        GarmezaEngine.getInstance().signOut(null);
        SdkHarness.await("sign-out", () -> DataModel.user == null);
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        DataModel.user.isGuest = false;
        assertEquals("Register Email Failure: \nEmail already registered", toastAfterClick(R.id.accountSettingsMergePointsButton));
        type(R.id.accountSettingsEditTextEmail, "other@example.com");
        assertEquals("Register Email Success", toastAfterClick(R.id.accountSettingsMergePointsButton));
    }

    @Test
    public void updateInfoSendsTheFormToTheService() {
        show(new AccountSettingsFragment());
        type(R.id.accountSettingsEditTextEmail2, "player@example.com");
        type(R.id.accountSettingsEditTextCity, "Lyon");
        // A zipcode that does not parse as a number stops the update before any request, so no PUT
        // reaches the service.
        type(R.id.accountSettingsEditTextZipcode, "not a number");
        host.findViewById(R.id.accountSettingsUpdateInfoButton).performClick();
        assertEquals(0, count("PUT "));

        type(R.id.accountSettingsEditTextZipcode, "69001");
        assertEquals("Update User Account Success", toastAfterClick(R.id.accountSettingsUpdateInfoButton));
        assertEquals(1, count("PUT /v1/user/account 200"));
        assertEquals("Lyon", DataModel.user.city);
        assertEquals(69001, DataModel.user.zipcode);
        // Sending an email in the update registers it on the service, which turns the guest into a
        // registered user.
        assertFalse(DataModel.user.isGuest);

        // A field that is not set is not sent, so the service keeps its value.
        User change = new User();
        change.city = "Paris";
        change.zipcode = 75001;
        ShadowToast.reset();
        GarmezaEngine.getInstance().updateUserAccount(change);
        SdkHarness.await("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Update User Account Success", ShadowToast.getTextOfLatestToast());
        assertEquals("player@example.com", DataModel.user.email);
        assertEquals("Paris", DataModel.user.city);
    }

    @Test
    public void firstLocationFixIsPostedOnceAndShown() {
        assertTrue(SdkHarness.init(host, SdkHarness.APP_KEY));
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.75);
        fix.setLongitude(4.85);
        shadowOf(lm).simulateLocation(fix);
        // The first fix must be posted exactly once; posting the identical fix again must not add
        // a second post.
        SdkHarness.await("location post", () -> count("POST /v1/user/location 200") == 1);
        shadowOf(lm).simulateLocation(fix);
        SdkHarness.await("main looper", () -> true);
        assertEquals(1, count("POST /v1/user/location"));

        show(new VersionInfoFragment());
        // The screen shows the fix posted above, the app name from init, and the cache flag with
        // the catalog's 300 second duration.
        assertEquals("Location: 45.75,4.85", ((TextView) host.findViewById(R.id.locationText)).getText().toString());
        assertEquals("Application: Garmeza Demo Game", ((TextView) host.findViewById(R.id.applicationText)).getText().toString());
        assertEquals("dataCached: true : 300", ((TextView) host.findViewById(R.id.dataCachedText)).getText().toString());

        // The fragment of a new screen shows the points in its own view.
        Activity other = SdkHarness.hostActivity();
        other.getFragmentManager().beginTransaction().add(android.R.id.content, new VersionInfoFragment()).commitNow();
        assertEquals("0 LP", ((TextView) other.findViewById(R.id.versionInfoPageUserPoints)).getText().toString());
    }

    @Test
    public void landscapeRequestTurnsTheSdkScreens() throws Exception {
        // The orientation is set before the screen opens, and the activity started from it is
        // expected to apply the orientation when created.
        GarmezaEngine.getInstance().getScreenOrientationManager().setRequestedScreenOrientation("landscape");
        GarmezaEngine.getInstance().showAchievementsPage();
        // showAchievementsPage only starts an intent on the host; openStartedActivity builds the
        // activity from that intent.
        Activity screen = SdkHarness.openStartedActivity(host);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }
}
