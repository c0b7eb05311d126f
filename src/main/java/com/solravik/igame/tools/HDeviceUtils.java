/*
 * Static readers of device facts, each queried fresh on every call, mostly through the platform's
 * application context. The CPU model scans /proc/cpuinfo and falls back to Build.HARDWARE.
 */
package com.solravik.igame.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.solravik.igame.platform.Platform;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts for the device-info message, read from the running device.
 */
public class HDeviceUtils {

    private static Context context() {
        // The context is fetched on each call, so the platform's application must be set before
        // any reader runs.
        return Platform.getInstance().getApplication().getApplicationContext();
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalMemorySize() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes "", so callers always get a string.
        return id == null ? "" : id;
    }

    /**
     * The "Hardware" (Arm) or "model name" (x86) line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCPUModel() {
        // try-with-resources closes the file even on the early return.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as blank separators, are skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // The first match wins; on multi-core x86, where every processor repeats "model
                // name", the first one is returned.
                if (key.equals("Hardware") || key.equals("model name")) {
                    // "model name : X" gives "X", trimmed on both sides.
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached when the file cannot be read or holds neither key.
        return Build.HARDWARE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The channel the manifest names.
     */
    public static String getChannelID() {
        // Whatever Platform's static field holds at the time of the call.
        return Platform.mChannelName;
    }
}
