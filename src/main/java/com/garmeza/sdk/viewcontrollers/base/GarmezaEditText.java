/*
 * An EditText that sets the keyboard action to Done and works to keep focus: on touch it requests
 * focus, and after gaining focus it checks again 200 ms later and requests focus again if it has
 * been lost.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class GarmezaEditText extends EditText {

    private static String TAG = "Garmeza GarmezaEditText";

    private static void DebugLog(String s, Object... formatArgs) 
    {
        if (GarmezaGlobals.debugLevel > 0) {
            s = String.format(s, formatArgs);
            Logs.v(TAG,s);
        }
    }
    
    public GarmezaEditText(Context context, AttributeSet a) {
        super(context, a);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            final View v = GarmezaEditText.this;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The delayed check runs on the view's message queue, so focus taken away
                    // within that 200 ms window is pulled back once.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!v.hasFocus())
                                v.requestFocus();
                        }
                    }, 200);
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                v.requestFocusFromTouch();
                // Returning false leaves the event for EditText's own touch handling, such as
                // cursor placement.
                return false;
            }
        });
    }

}
