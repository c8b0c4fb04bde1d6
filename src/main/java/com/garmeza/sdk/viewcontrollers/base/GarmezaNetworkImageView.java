/*
 * An image view that loads from a URL through Volley's NetworkImageView and adds no behaviour of
 * its own: each of the three constructors passes its arguments unchanged to the matching
 * NetworkImageView constructor.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The reward row's icon, loaded by Volley from its URL.
 */
public class GarmezaNetworkImageView extends NetworkImageView {

    public GarmezaNetworkImageView(Context context) {
        super(context);
    }

    public GarmezaNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarmezaNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
