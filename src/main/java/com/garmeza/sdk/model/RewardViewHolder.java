/*
 * Holds the widgets of one reward row together with its list position and a flag recording whether
 * loading its image has started.
 */
package com.garmeza.sdk.model;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardViewHolder {
    public LinearLayout redeemLayout;
    public FrameLayout descriptionLayout;
    public ImageView imageView;
    public TextView nameTextView;
    public EditText editTextEmail;
    public Button termsAndConditionsButton;
    public boolean startedImageLoad = false;
    public int position;
}
