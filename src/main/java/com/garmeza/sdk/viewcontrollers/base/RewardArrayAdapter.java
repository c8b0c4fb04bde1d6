/*
 * Binds a list of reward entries to rows in a list view, and each row is inflated once and kept
 * for its position. getView builds the row and stores a RewardViewHolder both as the view's tag
 * and on the entry model. It wires button listeners that read that holder to find the entry again
 * by position. Per-entry flags detailsVisible and redeemVisible hold the expand state, so getView
 * reapplies them whenever a row is reused. Icon loading waits until a row comes into view: onEnter
 * starts it for row 0 from getView and for other rows from a scroll listener that getView attaches
 * on its first call, while redeeming passes the typed e-mail and the entry's Reward to
 * GarmezaEngine from an inline panel or, on KitKat and older, from a popup.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.model.RewardViewHolder;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.utils.image.ImageCacheManager;

import java.util.List;

/**
 * Keeps the given list as values and reads entries from it by position in getView and in each
 * listener, so the positions stored in holders must stay valid for that list.
 */
public class RewardArrayAdapter extends ArrayAdapter<RewardListEntryModel> {

    private final Context context;
    private final List<RewardListEntryModel> values;
    /**
     * Background for every row, read once from the platform's holo blue bright color in the
     * constructor.
     */
    private int color;
    /**
     * Set after the first getView call made with a ListView parent, so the scroll listener is
     * installed only once per adapter.
     */
    private boolean adapterHasAlreadySetOnScrollListener = false;
    final static String TAG = "Garmeza RewardArrayAdapter";

    public RewardArrayAdapter(Context context, List<RewardListEntryModel> values) {
        // The row layout id is resolved by name through RUtil, here for the super constructor and
        // again in getView.
        super(context, RUtil.getLayoutId(context, "com_garmeza_rowlayout"), values);
        this.context = context;
        this.values = values;

        color = context.getResources().getColor(android.R.color.holo_blue_bright);
        DebugLog("RewardArrayAdapter: init");
    }

    /**
     * Each position gets its own view type, so a recycled convertView always comes from the same
     * position. That is why the branch below binds the row's data only when it inflates it. An
     * empty list still has one type, as a list view takes no fewer.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, values.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, matching getViewTypeCount; with
        // a list of 5 entries the types are 0 to 4.
        return position;
    }



    /**
     * Returns the row for position and binds its text, listeners and holder only when it inflates
     * a new row. On every call, including for reused rows, it refreshes the visibility of the
     * row's two panels and its background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

        // Because each position has its own view type, a non-null convertView is a row already
        // bound to this same position.
        if (convertView != null) {
            rowView = convertView;
        }
        else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with attachToRoot false, so the parent's layout params apply while the list
            // view adds the row itself.
            rowView = inflater.inflate(RUtil.getLayoutId(context, "com_garmeza_rowlayout"), parent, false);

            RewardListEntryModel currentReward = values.get(position);

            TextView rewardNameTextView = (TextView) rowView.findViewById(RUtil.getResourceId(context, "rewardName", "id", context.getPackageName()));
            // The name is shown upper-cased, so "Gift Card" becomes "GIFT CARD".
            rewardNameTextView.setText(currentReward.getName().toUpperCase());

            TextView rewardPointsTextView = (TextView) rowView.findViewById(RUtil.getResourceId(context, "rewardPoints", "id", context.getPackageName()));

            // Points get an LP suffix, so a reward with lp 500 reads "500 LP".
            rewardPointsTextView.setText(currentReward.getReward().lp + " LP");

            Button termsAndConditionsButton = (Button) rowView.findViewById(RUtil.getResourceId(context, "buttonTerms", "id", context.getPackageName()));


            GarmezaNetworkImageView imageView = (GarmezaNetworkImageView) rowView.findViewById(RUtil.getResourceId(context, "reward_logo", "id", context.getPackageName()));

            FrameLayout descriptionLayout = (FrameLayout) rowView.findViewById(RUtil.getResourceId(context, "DescriptionLayout", "id", context.getPackageName()));
            LinearLayout redeemLayout = (LinearLayout) rowView.findViewById(RUtil.getResourceId(context, "RedeemLayout", "id", context.getPackageName()));

            Button buttonReward = (Button) rowView.findViewById(RUtil.getResourceId(context, "detailsButton", "id", context.getPackageName()));
            Button buttonRedeem = (Button) rowView.findViewById(RUtil.getResourceId(context, "redeemButton", "id", context.getPackageName()));

            EditText editTextEmail = (EditText) rowView.findViewById(RUtil.getResourceId(context, "editTextEmail", "id", context.getPackageName()));
            // A missing e-mail field is only logged, and the holder then carries null for it.
            if (editTextEmail == null) {

                Logs.e(TAG, "getView: editTextEmail is missing!");
            }

            TextView descriptionTextView = (TextView) rowView.findViewById(RUtil.getResourceId(context, "descriptionTextView", "id", context.getPackageName()));

            RewardListEntryModel rewardEntry = values.get(position);
            Reward reward = rewardEntry.getReward();
            descriptionTextView.setText(reward.description);


            // The holder caches the views the listeners need along with the position, so a click
            // can find its entry without searching the layout again.
            RewardViewHolder holder = new RewardViewHolder();
            holder.nameTextView = rewardNameTextView;
            holder.imageView = imageView;
            holder.position = position;
            holder.descriptionLayout = descriptionLayout;
            holder.redeemLayout = redeemLayout;
            holder.editTextEmail = editTextEmail;
            holder.termsAndConditionsButton = termsAndConditionsButton;


            // Stored on the entry too, so onEnter can reach this row's image view from the
            // position alone.
            rewardEntry.rewardViewHolder = holder;

            // The same holder is the tag of the row and of each wired button, which is how every
            // listener below gets back to the row and its position.
            rowView.setTag(holder);

            buttonReward.setTag(holder);
            buttonReward.setOnClickListener(new DetailsButtonListener());

            buttonRedeem.setTag(holder);

            // Above KitKat the redeem panel is inline in the row, with its own send and terms
            // buttons. On KitKat and older the redeem button opens a popup that carries those
            // buttons instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                buttonRedeem.setOnClickListener(new RedeemButtonListener());

                Button sendRewardButton = (Button) rowView.findViewById(RUtil.getResourceId(context, "sendRewardButton", "id", context.getPackageName()));
                sendRewardButton.setTag(holder);
                sendRewardButton.setOnClickListener(new SendRewardButtonListener());

                termsAndConditionsButton.setTag(holder);
                termsAndConditionsButton.setOnClickListener(new TermsAndConditionsButtonListener());
            }
            else {
                buttonRedeem.setOnClickListener(new RedeemButtonToPopupDialogListener());
            }

        }

        // Read from the tag rather than from locals, so reused rows take the same path as new
        // ones.
        RewardViewHolder tag = (RewardViewHolder) rowView.getTag();

        // Row 0 is shown before any scroll event, so its icon load starts here; the
        // startedImageLoad flag keeps it from starting twice.
        if (position == 0 && tag.startedImageLoad == false) {
            ListView listView = (ListView) parent;

            onEnter(listView, rowView, position);
        }

        // The flag stops the listener from being set again on later calls.
        if (parent instanceof ListView && adapterHasAlreadySetOnScrollListener == false) {
            ListView listView = (ListView) parent;

            listView.setOnScrollListener(new RewardListListener());

            adapterHasAlreadySetOnScrollListener = true;
        }


        // The expand state lives on the entry, not the view, so it is reapplied on each call and a
        // toggle made by a listener survives the row being rebound.
        RewardListEntryModel currentReward = values.get(position);
        if (currentReward.detailsVisible == false) {
            tag.descriptionLayout.setVisibility(View.GONE);
        }
        else {
            DebugLog("RewardArrayAdapter: details[%d] visible", position);
            tag.descriptionLayout.setVisibility(View.VISIBLE);
        }

        if (currentReward.redeemVisible == false) {
            tag.redeemLayout.setVisibility(View.GONE);
        }
        else {
            DebugLog("RewardArrayAdapter: redeem[%d] visible", position);
            tag.redeemLayout.setVisibility(View.VISIBLE);
        }


        rowView.setBackgroundColor(color);


        return rowView;
    }

    /**
     * Toggles the description panel of the clicked row and records the new state on the entry, so
     * getView shows the same state next time.
     */
    class DetailsButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            RewardViewHolder holder = (RewardViewHolder) v.getTag();
            int position = holder.position;

            DebugLog("onClickDetails[%d]:", position);

            RewardListEntryModel currentReward = values.get(position);
            if (currentReward.detailsVisible == true) {
                holder.descriptionLayout.setVisibility(View.GONE);
                currentReward.detailsVisible = false;
            }
            else {
                holder.descriptionLayout.setVisibility(View.VISIBLE);
                currentReward.detailsVisible = true;
            }

        }
    }

    /**
     * Used on KitKat and older: it shows the redeem layout in a centered, focusable popup and
     * wires the popup's terms and send buttons to the same holder.
     */
    class RedeemButtonToPopupDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            RewardViewHolder holder = (RewardViewHolder) v.getTag();
            int position = holder.position;

            DebugLog("onClickRedeem[%d]:", position);

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View pview = layoutInflater.inflate(RUtil.getLayoutId(context, "com_garmeza_reward_redeem"), null);
            PopupWindow cp = new PopupWindow(pview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            cp.setBackgroundDrawable(new BitmapDrawable());

            cp.showAtLocation(v, Gravity.CENTER, 0, 0);
            cp.setOutsideTouchable(false);
            cp.setFocusable(true);

            Button termsAndConditionsButton = (Button) pview.findViewById(RUtil.getResourceId(context, "buttonTerms", "id", context.getPackageName()));
            termsAndConditionsButton.setOnClickListener(new TermsAndConditionsButtonListener());
            termsAndConditionsButton.setTag(holder);

            Button sendRewardButton = (Button) pview.findViewById(RUtil.getResourceId(context, "sendRewardButton", "id", context.getPackageName()));
            sendRewardButton.setTag(holder);
            sendRewardButton.setOnClickListener(new SendRewardButtonListener());

            EditText editTextEmail = (EditText) pview.findViewById(RUtil.getResourceId(context, "editTextEmail", "id", context.getPackageName()));
            // Swaps the holder's e-mail field for the popup's, so SendRewardButtonListener then
            // reads the address typed in the popup.
            holder.editTextEmail = editTextEmail;

        }
    }

    /**
     * Used above KitKat, it toggles the inline redeem panel. Closing it hides the soft keyboard;
     * opening it focuses the e-mail field, shows the keyboard and attaches an enter-key handler.
     */
    class RedeemButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            RewardViewHolder holder = (RewardViewHolder) v.getTag();
            int position = holder.position;

            DebugLog("onClickRedeem[%d]:", position);

            RewardListEntryModel currentReward = values.get(position);
            if (currentReward.redeemVisible == true) {
                holder.redeemLayout.setVisibility(View.GONE);

                currentReward.redeemVisible = false;

                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(holder.editTextEmail.getWindowToken(), 0);
            }
            else {
                holder.redeemLayout.setVisibility(View.VISIBLE);

                currentReward.redeemVisible = true;

                holder.editTextEmail.setFocusable(true);
                holder.editTextEmail.setFocusableInTouchMode(true);
                // The field gets the holder as its tag so the key listener can find the position
                // from the view it is given.
                holder.editTextEmail.setTag(holder);
                // Focus is cleared and then requested, so the field is focused before
                // showSoftInput is called.
                holder.editTextEmail.clearFocus();
                holder.editTextEmail.requestFocus();

                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(holder.editTextEmail, 0);



                // Pressing enter in the e-mail field sends the reward, like the send button.
                holder.editTextEmail.setOnKeyListener( new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Only the key-down of enter acts, so one press, which also sends a
                        // key-up, redeems once.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Pull IME out when enter is pressed
                            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            DebugLog("editTextEmail: KEYCODE_ENTER");

                            // Get the tagged holder
                            RewardViewHolder holder = (RewardViewHolder) v.getTag();
                            int position = holder.position;
                            RewardListEntryModel rewardEntry = values.get(position);

                            // Pull the email string and start to dispatch
                            String emailStr = holder.editTextEmail.getText().toString();
                            DebugLog("onClickSendReward[%d]: %s", position, emailStr);

                            GarmezaEngine.getInstance().redeemReward(emailStr, rewardEntry.getReward());


                        }

                        // Returns false even when enter was handled, so the event still goes on to
                        // the field's default handling.
                        return false;
                    }

                });

            }

        }
    }

    /**
     * Reads the e-mail from the holder's field, which is the inline field or, once the popup has
     * opened, the popup's field. It then hides the keyboard and asks the engine to redeem the
     * entry's reward with that address, passing the text as typed, empty or not.
     */
    class SendRewardButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            RewardViewHolder holder = (RewardViewHolder) v.getTag();
            int position = holder.position;
            EditText editTextEmail = holder.editTextEmail;

            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(holder.editTextEmail.getWindowToken(), 0);

            String email = editTextEmail.getText().toString();

            DebugLog("onClickSendReward[%d]: %s",position,email);

            RewardListEntryModel rewardEntry = values.get(position);
            GarmezaEngine.getInstance().redeemReward(email, rewardEntry.getReward());
        }
    }

    /**
     * Shows the entry's tos_text in an alert titled Terms & Conditions; its OK handler is empty,
     * so the button only closes the dialog.
     */
    class TermsAndConditionsButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            RewardViewHolder holder = (RewardViewHolder) v.getTag();
            int position = holder.position;
            DebugLog("termsAndConditionsButton: onClick: position: %d", position);
            RewardListEntryModel currentReward = values.get(position);
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Terms & Conditions");

            alertDialog.setMessage(currentReward.getReward().tos_text);

            // Alert dialog button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
    }

    /**
     * Tracks the previous first and last visible positions and compares them with the new ones.
     * Rows that left the view are logged, and onEnter is called for rows that came in.
     */
    class RewardListListener implements AbsListView.OnScrollListener {

        /**
         * Both start at 0, so the first onScroll call treats rows 1 up to the last visible one as
         * entering, while row 0 is left to getView.
         */
        int oldFirstVisibleItem = 0;
        int oldLastVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            int i;

            // Scrolling down, with first visible going from 2 to 5, logs rows 2, 3 and 4 as having
            // left.
            if (firstVisibleItem > oldFirstVisibleItem) {
                for (i = oldFirstVisibleItem; i < firstVisibleItem; i++) {
                    DebugLog1("OnScrollListener: exit %d", i);
                }
            }
            // Scrolling up, with first visible going from 5 to 2, calls onEnter for 2, 3 and 4.
            if (firstVisibleItem < oldFirstVisibleItem) {
                for (i = firstVisibleItem; i < oldFirstVisibleItem; i++) {
                    View childView = view.getChildAt(i);
                    onEnter((ListView) view, childView, i);
                }
            }

            // a little more complicated for last visible item
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            // With first visible 3 and 4 visible items, the last is 6; if it was 8, rows 7 and 8
            // are logged as exits.
            if (lastVisibleItem < oldLastVisibleItem) {
                for (i = lastVisibleItem + 1; i <= oldLastVisibleItem; i++) {

                    DebugLog1("OnScrollListener: exit %d",i);
                }
            }
            // If the last grows, for instance from 6 to 8, rows 7 and 8 are passed to onEnter.
            if (lastVisibleItem > oldLastVisibleItem) {
                for (i = oldLastVisibleItem + 1; i <= lastVisibleItem; i++) {
                    View childView = view.getChildAt(i);
                    onEnter((ListView) view, childView, i);
                }
            }

            // Saved so the next call compares against these.
            oldFirstVisibleItem = firstVisibleItem;
            oldLastVisibleItem = lastVisibleItem;

        }
    }

    /**
     * Starts the icon load for the entry at position through the holder stored on that entry,
     * using the shared image loader and the reward's icon M URL, once per entry. An entry whose
     * row was never inflated has no holder, so that case is only logged.
     */
    public void onEnter(ListView parent, View rowView, int position) {

        RewardListEntryModel rewardListEntryModel =  getItem(position);
        RewardViewHolder tag = rewardListEntryModel.rewardViewHolder;
        if (tag != null) {
            if (tag.startedImageLoad == false) {
                DebugLog1("OnScrollListener: enter %d", position);
                RewardListEntryModel currentReward = values.get(position);

                GarmezaNetworkImageView imageView = (GarmezaNetworkImageView) tag.imageView;
                imageView.setImageUrl(currentReward.getReward().icon.M, ImageCacheManager.getInstance().getImageLoader());
                // Marked right after the request so later entries into view don't load the icon
                // again.
                tag.startedImageLoad = true;
            }
        }
        else {
            Logs.e(TAG, "onEnter: error tag is invalid!");
        }

    }

    /**
     * Logs at verbose level only when the global debug level is above 0, and only then formats the
     * message.
     */
    private static void DebugLog(String msg, Object... args) {

        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

    /**
     * Same as DebugLog but needs a debug level above 1; it is used for the frequent scroll
     * messages.
     */
    private static void DebugLog1(String msg, Object ... args) {
        if (GarmezaGlobals.debugLevel > 1) {
            Logs.v(TAG, String.format(msg,args));
        }
    }
}
