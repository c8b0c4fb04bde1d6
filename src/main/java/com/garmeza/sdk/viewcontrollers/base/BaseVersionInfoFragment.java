package com.garmeza.sdk.viewcontrollers.base;

import com.garmeza.sdk.device.Device;

/**
 * Holds the device whose details the version info screen shows.
 */
public class BaseVersionInfoFragment extends UpdatableFragment {

    protected Device device = null;
}
