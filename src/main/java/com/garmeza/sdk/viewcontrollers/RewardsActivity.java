/*
 * Full-screen rewards list, built like AchievementsActivity: onCreate sets the compiled layout,
 * fills a RewardArrayAdapter from getModel when it has entries, and shows the user's totalLp.
 * updateActivity looks the points view up again, by name through RUtil, before rewriting it. The
 * achievements menu entry starts AchievementsActivity and closes this screen without the
 * bar-closed callback. The close button and any other call to this.finish go through the
 * overridden finish, which fires it.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseRewardsActivity;
import com.garmeza.sdk.viewcontrollers.base.RewardArrayAdapter;

import java.util.List;

public class RewardsActivity extends BaseRewardsActivity {
	static final String TAG = "Garmeza RewardsActivity";
	/**
	 * This is reassigned in both onCreate and updateActivity.
	 */
	TextView rewardPoints = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.com_garmeza_rewards);

		List<RewardListEntryModel> list = getModel();

		// With no entries no adapter is set, and nothing later in this class adds one.
		if (list.size() > 0) {
			RewardArrayAdapter adapter = new RewardArrayAdapter(this, list);
			setListAdapter(adapter);
		}

        rewardPoints = (TextView) findViewById(R.id.rewardPageUserPoints);
        if (rewardPoints != null) {
            // For example, a totalLp of 250 shows "250 LP".
            rewardPoints.setText(DataModel.user.totalLp + " LP");
        } else {
            Logs.e(TAG, "onCreate: rewardPoints not found!");
        }
	}

	/**
	 * this.finish is the override below, so closing fires onGarmezaBarClosed.
	 */
	public void onClickClose(View view) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickClose");
		}
		this.finish();
	}

	/**
	 * Only logs.
	 */
	public void onClickDetails(View view) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickDetails");
		}
	}

    public void showPopup(View v) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            showPopupMenuHoneycomb(v);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void showPopupMenuHoneycomb(View v) {
        // The outer check lets API 12 and 13 call in, but this one needs an SDK above 14, so the
        // menu shows only from API 15 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PopupMenu popup = new PopupMenu(this, v);

            PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returning false means this listener does not consume the item.
                    return false;
                }
            };

            popup.setOnMenuItemClickListener(menuClickListener);
            popup.inflate(R.menu.com_garmeza_menu);
            popup.show();
        }
    }

	/**
	 * Already on rewards, so this only logs.
	 */
	public void onClickMenuRewards(MenuItem item) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickMenuRewards");
		}
	}

	public void onClickMenuAchievements(MenuItem item) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickMenuAchievements");
		}

        // Switch to the achievements activity
        Intent i = new Intent(RewardsActivity.this, AchievementsActivity.class);
        // No result is asked of it, and this screen finishes without onGarmezaBarClosed, since the
        // SDK's screens stay open.
        startActivity(i);
        // Calling super.finish bypasses the override, which is what skips the callback.
        super.finish();
	}

	public void onClickMenuVersionInfo(MenuItem item) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickMenuVersionInfo");
		}
	}

    @Override
    public void updateActivity() {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.d(TAG, "updateActivity: " + DataModel.user.totalLp + " LP");
        }

        // onCreate uses R.id, while this finds the view by name through RUtil on every call.
        rewardPoints = (TextView) findViewById(RUtil.getId(this, "rewardPageUserPoints"));
        if (rewardPoints != null) {
            rewardPoints.setText(DataModel.user.totalLp + " LP");
            rewardPoints.invalidate();
        } else {
            Logs.e(TAG, "onCreate: rewardPoints not found!");
        }
    }

    /**
     * These lifecycle overrides only call up to the base class.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The callback runs before super.finish on every finish path but the switch to
        // achievements.
        GarmezaEngine.getInstance().getCallback().onGarmezaBarClosed();
        super.finish();
    }
}
