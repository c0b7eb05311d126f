// Stand-in for the publisher SDK's core: device facts, read from the device (Build, Settings,
// files under /dev and /system).
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.galnotra.sdk.common.callback.DeviceCheckCallback;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_DEVICE_ID = "device_id";
    /** One id per process run, for tying log lines of one run together. */
    private static final String LOG_SESSION_ID = UUID.randomUUID().toString();

    /** A device id made on first use and kept in the SDK's preferences. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ReportUtil.PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAliLogSessionId() {
        return LOG_SESSION_ID;
    }

    /** No Google Play services run here, so no advertising id was ever cached: always "". */
    public static String getGoogleAdIdFromCache(Context context) {
        return "";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The device's preferred ABI, e.g. "arm64-v8a" or "x86". */
    public static String getDeviceAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /** "zh_CN" for Chinese (China), "en" for a locale without a country. */
    public static String getLilithLanguageCode(Locale locale) {
        if (locale == null) {
            return "";
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /** HarmonyOS devices carry Huawei's BuildEx class and report "harmony" as the OS brand. */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isEmulator() {
        return emulatorScore() >= 50;
    }

    /** Works out the emulator score and hands it to the callback on the main thread. */
    public static void deviceCheck(Context context, DeviceCheckCallback callback) {
        int score = emulatorScore();
        new Handler(Looper.getMainLooper()).post(() -> callback.checkScore(score));
    }

    /** 0 (no sign of an emulator) to 100: the emulator signs found in Build and the file system. */
    static int emulatorScore() {
        int score = 0;
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("vbox")) {
            score += 30;
        }
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) {
            score += 25;
        }
        if (lower(Build.MANUFACTURER).contains("genymotion")) {
            score += 25;
        }
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox")) {
            score += 30;
        }
        if (product.contains("sdk") || product.contains("emulator") || product.contains("simulator")) {
            score += 20;
        }
        if (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic")) {
            score += 20;
        }
        if (new File("/dev/qemu_pipe").exists() || new File("/dev/goldfish_pipe").exists()) {
            score += 30;
        }
        return Math.min(score, 100);
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
