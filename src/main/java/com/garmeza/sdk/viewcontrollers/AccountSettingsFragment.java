/*
 * Account settings screen held in a fragment: onCreateView inflates its layout by resource name,
 * writes the user's total points, and fills two forms from the shared DataModel.user. One button
 * sends the first email box to GarmezaEngine.mergePoints. The other builds a new User from the
 * name, email, city and zipcode boxes, passes it to GarmezaEngine.updateUserAccount, and logs and
 * toasts any exception. The boxes and the application context live in fields that onCreateView
 * sets, and both inner listeners read those fields, so they work only on a view this fragment has
 * created.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.UpdatableFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AccountSettingsFragment extends UpdatableFragment {
	/**
	 * Shared by DebugLog and the direct Logs calls, so every line from this class carries the same
	 * tag.
	 */
	private static String TAG = "Garmeza AccountSettingsFragment";

    /**
     * The application context, not the activity, saved in onCreateView; the RUtil lookups and the
     * failure Toast use it.
     */
    private Context context = null;
    /**
     * Feeds mergePoints. It starts with the same email as the second email box, which feeds
     * updateUserAccount instead.
     */
    private EditText accountSettingsEditTextEmail = null;

    private EditText accountSettingsEditTextFirstName = null;
    private EditText accountSettingsEditTextLastName = null;
    private EditText accountSettingsEditTextEmail2 = null;
    private EditText accountSettingsEditTextCity = null;
    private EditText accountSettingsEditTextZipcode = null;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (GarmezaGlobals.debugLevel > 0) Logs.d(TAG, "onCreateView");

		View view = inflater.inflate(RUtil.getLayoutId(this.getActivity().getApplicationContext(), "com_garmeza_accountsettings_fragment"), container, false);

		// Each fragment in this package tags its root view with its own name string.
		view.setTag("accountSettingsFragment");

		context = this.getActivity().getApplicationContext();

		// Each id below is found by name and must exist in the layout, because the view returned
		// is used with no null check.
		Button mergePointsButton = (Button) view.findViewById(RUtil.getResourceId(context, "accountSettingsMergePointsButton", "id", context.getPackageName()));
		mergePointsButton.setOnClickListener(new MergePointsButtonListener());

        TextView accountSettingsPointsTextView = (TextView) view.findViewById(RUtil.getResourceId(context, "accountSettingsPointsTextView", "id", context.getPackageName()));
        // For example, a totalLp of 120 shows "Total Garmeza Points: 120 LP".
        accountSettingsPointsTextView.setText("Total Garmeza Points: " + DataModel.user.totalLp + " LP");

        accountSettingsEditTextEmail = (EditText) view.findViewById(RUtil.getResourceId(context, "accountSettingsEditTextEmail", "id", context.getPackageName()));
        accountSettingsEditTextEmail.setText(DataModel.user.email);


        // The listener is attached before the five boxes it reads are looked up; that order works
        // because a click cannot be handled until onCreateView has returned.
        Button updateInfoButton = (Button) view.findViewById(RUtil.getResourceId(context, "accountSettingsUpdateInfoButton", "id", context.getPackageName()));
        updateInfoButton.setOnClickListener(new UpdateInfoButtonListener());

        accountSettingsEditTextFirstName = (EditText) view.findViewById(RUtil.getResourceId(context, "accountSettingsEditTextFirstName", "id", context.getPackageName()));
        accountSettingsEditTextLastName = (EditText) view.findViewById(RUtil.getResourceId(context, "accountSettingsEditTextLastName", "id", context.getPackageName()));
        accountSettingsEditTextEmail2 = (EditText) view.findViewById(RUtil.getResourceId(context, "accountSettingsEditTextEmail2", "id", context.getPackageName()));
        accountSettingsEditTextCity = (EditText) view.findViewById(RUtil.getResourceId(context, "accountSettingsEditTextCity", "id", context.getPackageName()));
        accountSettingsEditTextZipcode = (EditText) view.findViewById(RUtil.getResourceId(context, "accountSettingsEditTextZipcode", "id", context.getPackageName()));

        accountSettingsEditTextFirstName.setText(DataModel.user.firstName);
        accountSettingsEditTextLastName.setText(DataModel.user.lastName);
        accountSettingsEditTextEmail2.setText(DataModel.user.email);
        accountSettingsEditTextCity.setText(DataModel.user.city);
        // String.valueOf turns the numeric zipcode into text for the box; the update listener
        // parses that text back with Integer.parseInt.
        accountSettingsEditTextZipcode.setText(String.valueOf(DataModel.user.zipcode));

		return view;
	}

    /**
     * An inner, non-static class, so it can read the fragment's first email box; the text goes to
     * mergePoints as typed, an empty string included.
     */
    class MergePointsButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            String emailStr = accountSettingsEditTextEmail.getText().toString();
            DebugLog("onClickMergePoints: email: " + emailStr);

            GarmezaEngine.getInstance().mergePoints(emailStr);
        }
    }

    /**
     * Builds a fresh User from the form and hands it to the engine. Any exception is logged and
     * shown.
     */
    class UpdateInfoButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            try {
                DebugLog("onClickUpdateInfo");

                // With debug logging on, these record the raw texts before any parsing, so a bad
                // zipcode is in the log ahead of the failure.
                DebugLog("onClickUpdateInfo: firstName: " + accountSettingsEditTextFirstName.getText().toString());
                DebugLog("onClickUpdateInfo: lastName: " + accountSettingsEditTextLastName.getText().toString());
                DebugLog("onClickUpdateInfo: email: " + accountSettingsEditTextEmail2.getText().toString());
                DebugLog("onClickUpdateInfo: city: " + accountSettingsEditTextCity.getText().toString());
                DebugLog("onClickUpdateInfo: zipcode: " + accountSettingsEditTextZipcode.getText().toString());

                // A new User is sent, not DataModel.user; only the five form values and isGuest
                // are set, so its other fields keep whatever User's constructor gives them.
                User user = new User();
                user.firstName = accountSettingsEditTextFirstName.getText().toString();
                user.lastName = accountSettingsEditTextLastName.getText().toString();
                user.email = accountSettingsEditTextEmail2.getText().toString();
                user.city = accountSettingsEditTextCity.getText().toString();
                // parseInt throws on empty text, on non-digit text, or on a value past the int
                // range. The catch below then skips updateUserAccount and says so.
                user.zipcode = Integer.parseInt(accountSettingsEditTextZipcode.getText().toString());
                // isGuest has no box on the form, so it is copied from the current user.
                user.isGuest = DataModel.user.isGuest;

                GarmezaEngine.getInstance().updateUserAccount(user);
            } catch (Exception e) {
                // e.getMessage can be null, and string concatenation then shows the word null.
                Logs.e(TAG, "AccountSettingsFragment: UpdateInfoButtonListener: error: " + e.getMessage());
                Toast.makeText(context, "Update Info Failure: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * msg is parsed as a format pattern only when there are args, so a '%' in text logged as it
	 * is stays plain.
	 */
	private static void DebugLog(String msg, Object... args) {
		// Logs at verbose level only while debugLevel is above 0.
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, args.length == 0 ? msg : String.format(msg, args));
		}
	}
}
