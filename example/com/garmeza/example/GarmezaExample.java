/*
 * Drives the SDK end to end the way a host game would, under Robolectric, and prints what each
 * step produced. It starts the rewards service stub and initializes the SDK, then reads the user,
 * app and rewards that init left in DataModel. It reports three achievements, opens the
 * achievements and rewards screens and reads their rows, and redeems two rewards through a row's
 * form. It then builds the account, terms and version fragments, signs out and shuts down. Every
 * asynchronous step is followed by SdkHarness.await on a condition, because its callback, toast or
 * image arrives later. The engine singleton and DataModel's static fields are the state that every
 * step shares.
 */
package com.garmeza.example;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.SdkHarness;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.ISignOutCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.viewcontrollers.AccountSettingsFragment;
import com.garmeza.sdk.viewcontrollers.TermsFragment;
import com.garmeza.sdk.viewcontrollers.VersionInfoFragment;
import com.garmeza.stub.RewardsServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: a game's part in using the SDK, run under Robolectric against the rewards service
 * stub on this machine. Run: mvn -q test -Dtest=GarmezaExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GarmezaExample {

    /**
     * The process-wide singleton, which is the same engine that the SDK's own screens and
     * sequences read.
     */
    private final GarmezaEngine engine = GarmezaEngine.getInstance();

    @Test
    public void run() throws Exception {
        // Started before init, because init's session calls have to be answered by a running
        // service.
        RewardsServiceStub stub = SdkHarness.startStub();
        Activity game = SdkHarness.hostActivity();

        // The reads below go straight to DataModel, which the init sequence fills in as each of
        // its steps succeeds.
        System.out.println("init: " + (SdkHarness.init(game, SdkHarness.APP_KEY) ? "success" : "failure"));
        // A guest has no display name to show, so only the word guest is printed for that case.
        System.out.println("user: " + (DataModel.user.isGuest ? "guest" : DataModel.user.getDisplayName()) + ", " + DataModel.user.totalLp + " LP");
        System.out.println("app: " + DataModel.app.name + ", " + DataModel.app.total_lp_earned + " / " + DataModel.app.achievable_lp + " LP");
        for (Reward reward : DataModel.userRewards.rewards) {
            System.out.println("reward: " + reward.name + ", " + reward.lp + " LP");
        }

        // Posts the pause and resume tracking events in the order a host activity's lifecycle
        // would.
        engine.onPause();
        engine.onResume();

        // Each reach waits for its own callback before returning, so the LP printed after it
        // already reflects that achievement's answer.
        reach("first_level");
        reach("collector");
        reach("no_such_achievement");

        // Under Robolectric, startActivity only records the intent, so openStartedActivity brings
        // up the activity that game was asked to start.
        engine.showAchievementsPage();
        Activity achievements = SdkHarness.openStartedActivity(game);
        System.out.println("achievements screen: " + text(achievements, R.id.achievementsPageAppTitle) + ", " + text(achievements, R.id.achievementsPageUserPoints));
        ListView list = ((android.app.ListActivity) achievements).getListView();
        // getChildCount counts only the rows that were laid out, which is why the test config asks
        // for a tall h1000dp screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + text(list.getChildAt(i), R.id.achievementName) + ": " + text(list.getChildAt(i), R.id.achievementReached));
        }
        // Finished before the rewards page is opened, so only one SDK screen is up at a time.
        achievements.finish();

        engine.showRewardsPage();
        // showRewardsPage starts from getActivityContext, which last tracked the achievements
        // screen when it resumed, so the started intent is looked up on that activity.
        Activity rewards = SdkHarness.openStartedActivity(achievements);
        final ListView rows = ((android.app.ListActivity) rewards).getListView();
        // Waits until the first row's logo has a drawable, so the row is fully bound before it is
        // read and clicked.
        SdkHarness.await("reward icon", () -> ((ImageView) rows.getChildAt(0).findViewById(R.id.reward_logo)).getDrawable() != null);
        System.out.println("rewards screen: " + text(rewards, R.id.rewardPageUserPoints));
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + text(rows.getChildAt(i), R.id.rewardName) + ", " + text(rows.getChildAt(i), R.id.rewardPoints));
        }
        // The points line is read again after this redemption so that any change it made shows in
        // the output.
        redeem(rows.getChildAt(0), "player@example.com");
        System.out.println("rewards screen: " + text(rewards, R.id.rewardPageUserPoints));
        // An empty email, to print the message that the SDK raises for it.
        redeem(rows.getChildAt(1), "");
        rewards.finish();

        // A fresh host activity holds the three fragments. commitNow adds them synchronously, so
        // their views exist for the reads below.
        Activity settings = SdkHarness.hostActivity();
        settings.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new AccountSettingsFragment())
                .add(android.R.id.content, new TermsFragment())
                .add(android.R.id.content, new VersionInfoFragment()).commitNow();
        // The email field is an EditText, which is a TextView, so the same text helper reads it.
        System.out.println("account settings: " + text(settings, R.id.accountSettingsPointsTextView) + ", " + text(settings, R.id.accountSettingsEditTextEmail));
        System.out.println("terms: " + text(settings, R.id.termsText));
        System.out.println("version info: " + text(settings, R.id.applicationText) + ", " + text(settings, R.id.platformText) + ", " + text(settings, R.id.apiURLText));

        // A one-element array lets the anonymous callback write the outcome. It stays null until
        // either method runs, which is what await polls for.
        final String[] signOut = new String[1];
        engine.signOut(new ISignOutCallback() {
            @Override
            public void onSignOutSuccess() {
                signOut[0] = "success";
            }

            @Override
            public void onSignOutFailure() {
                signOut[0] = "failure";
            }
        });
        // The sign-out answer arrives later through the callback, so the print waits until one of
        // the two methods has set the outcome.
        SdkHarness.await("sign-out", () -> signOut[0] != null);
        System.out.println("sign-out: " + signOut[0]);
        // Posts the destroy tracking event and finishes the engine's command queue before the stub
        // goes down.
        engine.onDestroy();
        stub.stop();
    }

    /**
     * Queues the achievement through the engine, waits for its callback and prints the outcome
     * with the user's total afterwards. Failure messages get a prefix so they can be told apart
     * from the success text in the output.
     */
    private void reach(String id) {
        final String[] outcome = new String[1];
        engine.achievementReached(id, new IAchievementReached() {
            @Override
            public void onAchievementReachedSuccess(String message) {
                outcome[0] = message;
            }

            @Override
            public void onAchievementReachedFailure(String message) {
                outcome[0] = "failure: " + message;
            }
        });
        SdkHarness.await("achievement " + id, () -> outcome[0] != null);
        System.out.println("achievement " + id + ": " + outcome[0] + "; user has " + DataModel.user.totalLp + " LP");
    }

    /** Types the email into the row's redeem form and sends it, as a player would. */
    private void redeem(View row, String email) {
        // Clears earlier toasts, so the await below can only be satisfied by the toast this
        // redemption raises.
        ShadowToast.reset();
        // Steps follow a player's order: open the row's form, type the email, then send.
        row.findViewById(R.id.redeemButton).performClick();
        ((EditText) row.findViewById(R.id.editTextEmail)).setText(email);
        row.findViewById(R.id.sendRewardButton).performClick();
        // The outcome of a redemption is shown only as a toast, so the toast is what the method
        // waits for.
        SdkHarness.await("redemption", () -> ShadowToast.getLatestToast() != null);
        // Newlines in the toast are replaced so that each redemption prints on a single line.
        System.out.println("redeem " + text(row, R.id.rewardName) + " to '" + email + "': " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
    }

    /**
     * Throws if the id is missing from the activity or is not a TextView, so a layout change shows
     * up as an exception.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup as the Activity form, but scoped to one view, such as a list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
