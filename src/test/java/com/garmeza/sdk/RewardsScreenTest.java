/*
 * Renders the rewards activity from a DataModel filled in by hand, with no service and no init,
 * and checks the points header and each reward row. Only the image cache manager is initialised
 * beforehand. The main looper is idled before the rows are read.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.model.UserRewards;
import com.garmeza.sdk.utils.image.ImageCacheManager;
import com.garmeza.sdk.viewcontrollers.RewardsActivity;
import com.garmeza.sdk.viewcontrollers.base.RewardArrayAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardsScreenTest {

    private static Reward reward(String id, String name, int lp) {
        Reward r = new Reward();
        r.id = id;
        r.name = name;
        r.lp = lp;
        r.description = name + " description";
        return r;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachRewardAndTheUsersPoints() {
        ImageCacheManager.getInstance().init(RuntimeEnvironment.getApplication());
        DataModel.user = new User();
        DataModel.user.totalLp = 250;
        DataModel.userRewards = new UserRewards();
        DataModel.userRewards.rewards.add(reward("coffee", "Coffee voucher", 20));
        DataModel.userRewards.rewards.add(reward("movie", "Movie ticket", 60));

        RewardsActivity activity = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        // Idling the main looper lets the ListView lay out its two rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("250 LP", ((TextView) activity.findViewById(R.id.rewardPageUserPoints)).getText().toString());
        ListView list = activity.getListView();
        assertEquals(2, list.getChildCount());
        // Each row shows the reward's name in upper case and its cost with an LP suffix.
        assertEquals("COFFEE VOUCHER", text(list.getChildAt(0), R.id.rewardName));
        assertEquals("20 LP", text(list.getChildAt(0), R.id.rewardPoints));
        assertEquals("MOVIE TICKET", text(list.getChildAt(1), R.id.rewardName));
        assertEquals("60 LP", text(list.getChildAt(1), R.id.rewardPoints));

        // A list view takes the adapter of an empty reward list too.
        new ListView(activity).setAdapter(new RewardArrayAdapter(activity, new ArrayList<RewardListEntryModel>()));
    }
}
