// Stand-in for the publisher SDK's core: app helpers.
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnotra.sdk.base.config.AndroidResConfig;

public class AppUtils {
    /** The SDK version the app's resources carry (lilith_sdk_version_name), or "". */
    public static String getSDKVersionName(Context context) {
        return AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", String.class, "");
    }

    /** Whether the device has the package installed. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
