/*
 * Measures the notch before replying, because the device info reads NotchScreenHandler's fields.
 */
package com.solravik.igame.tools;

import com.solravik.igame.NotchScreenHandler;
import com.solravik.igame.platform.Platform;

import sdk.ISDKInterface;

/**
 * "deviceInfoInit": measures the notch on the current activity, then answers native code with the
 * device info (message 7).
 */
public class DeviceInfoUtils {
    public static void Init() {
        // Must come before getDeviceInfo so that the reply carries this activity's notch values.
        NotchScreenHandler.init(Platform.getInstance().getActivity());
        ISDKInterface.getInstance().getDeviceInfo();
    }
}
