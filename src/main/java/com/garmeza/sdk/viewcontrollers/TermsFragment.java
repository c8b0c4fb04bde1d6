/*
 * Static terms screen in a fragment: onCreateView only inflates the layout found by name through
 * RUtil and tags the root view "termsFragment". It holds no state and reads no model.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.UpdatableFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TermsFragment extends UpdatableFragment {
	private static String TAG = "Garmeza TermsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onCreateView");
		}

		// getActivity must be non-null here, which holds while the fragment is attached.
		View view = inflater.inflate(RUtil.getLayoutId(this.getActivity().getApplicationContext(), "com_garmeza_terms_fragment"), container, false);
		
		view.setTag("termsFragment");

		return view;
	}
}
