/*
 * Full-screen achievements list. onCreate sets the compiled layout, fills a list adapter from the
 * base class's getModel, and shows the app name and the earned-over-achievable points from
 * DataModel.app. updateActivity rewrites only the points line, through the TextView kept from
 * onCreate. The onClickMenu handlers take a MenuItem: the rewards one starts RewardsActivity and
 * closes this screen, and the other two only log. The lifecycle overrides just call up to the base
 * class.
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
import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.viewcontrollers.base.AchievementArrayAdapter;
import com.garmeza.sdk.viewcontrollers.base.BaseAchievementsActivity;

import java.util.List;

/**
 * Activity listing achievements with the app's point totals. Every way of leaving it but the
 * switch to rewards goes through finish, which notifies the engine callback.
 */
public class AchievementsActivity extends BaseAchievementsActivity {
	static final String TAG = "Garmeza AchievementsActivity";
	/**
	 * This instance's views, set in onCreate. updateActivity writes through them.
	 */
	TextView appTitle = null;
    /**
     * Null if the layout lacks the id; both writers check for that and log an error instead.
     */
    TextView userPoints = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout comes from the R class here, where the fragments find theirs by name through
		// RUtil.
		setContentView(R.layout.com_garmeza_achievements);

		List<AchievementListEntryModel> list = getModel();

		// An empty model sets no adapter at all, and updateActivity never adds one later.
		if (list.size() > 0) {
			AchievementArrayAdapter adapter = new AchievementArrayAdapter(this, list);
			setListAdapter(adapter);
		}
		
        appTitle = (TextView) findViewById(R.id.achievementsPageAppTitle);
        if (appTitle != null) {
        	appTitle.setText(DataModel.app.name);
        }

        userPoints = (TextView) findViewById(R.id.achievementsPageUserPoints);
        if (userPoints != null) {
            // For example, 40 earned of 100 achievable shows "40 / 100 LP". Both numbers are app
            // fields, where AchievementsFragment uses DataModel.user.achievedLp for the first.
            userPoints.setText(DataModel.app.total_lp_earned + " / " + DataModel.app.achievable_lp + " LP");
        } else {
            Logs.e(TAG, "onCreate: userPoints not found!");
        }
	}

	/**
	 * Goes through the overridden finish below, so closing fires onGarmezaBarClosed.
	 */
	public void onClickClose(View view) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickClose");
		}
		this.finish();
	}

    public void showPopup(View v) {
        // PopupMenu needs API 11, and the check is strict, so API 11 itself also gets no menu and
        // the call does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            showPopupMenuHoneycomb(v);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPopupMenuHoneycomb(View v) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            PopupMenu popup = new PopupMenu(this, v);

            PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returning false marks the item as not consumed by this listener.
                    return false;
                }
            };

            popup.setOnMenuItemClickListener(menuClickListener);
            popup.inflate(R.menu.com_garmeza_menu);
            popup.show();
        }
    }

	public void onClickMenuRewards(MenuItem item) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickMenuRewards");
		}

        // Switch to the rewards activity
        Intent i = new Intent(AchievementsActivity.this, RewardsActivity.class);
        // No result is asked of it, and this screen finishes without onGarmezaBarClosed, since the
        // SDK's screens stay open.
        startActivity(i);
        // Calling super.finish rather than this.finish is what bypasses the override and its
        // callback.
        super.finish();
	}

	/**
	 * Already on achievements, so this only logs.
	 */
	public void onClickMenuAchievements(MenuItem item) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickMenuAchievements");
		}
	}

	public void onClickMenuVersionInfo(MenuItem item) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onClickMenuVersionInfo");
		}
	}

    @Override
    public void updateActivity() {
        if (GarmezaGlobals.debugLevel > 0) {
            // Logs the user's total, while the view below shows the app totals.
            Logs.d(TAG, "updateActivity: " + DataModel.user.totalLp + " LP");
        }

        // Relies on onCreate having run; before then the field is still null and only the error is
        // logged.
        if (userPoints != null) {
            userPoints.setText(DataModel.app.total_lp_earned + " / " + DataModel.app.achievable_lp + " LP");
        } else {
            Logs.e(TAG, "updateActivity: userPoints not found!");
        }
    }

    /**
     * These lifecycle overrides add nothing to the base class's behaviour.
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
        // The callback runs before super.finish on every finish path but the switch to rewards. It
        // assumes getCallback returns a non-null object.
        GarmezaEngine.getInstance().getCallback().onGarmezaBarClosed();
        super.finish();
    }

	/**
	 * msg always goes through String.format, even with no args, so a literal '%' in msg must be
	 * written as '%%'.
	 */
	private static void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
}
