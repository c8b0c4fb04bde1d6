package com.garmeza.sdk.viewcontrollers.base;

import android.app.Fragment;

/**
 * A fragment that the engine refreshes when the user's data changes.
 */
public class UpdatableFragment extends Fragment {

    public void updateFragment() {
    }
}
