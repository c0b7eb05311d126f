/*
 * Holds process-wide native setup state and exposes static helpers that Java and native code call
 * into. init must run first: it caches the package name, writable and APK paths, asset manager and
 * vibrator in static fields, then hands the application context and asset manager to native code.
 * Most helpers read those fields, so they return null or do nothing after cleanup or before init.
 * The callLua and callLuaGlobal overloads pad missing arguments with empty strings before
 * delegating to LuaJavaBridge. The two reflection helpers log failures and return null instead of
 * throwing.
 */
package com.solravik.igame;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.solravik.igame.tools.LuaJavaBridge;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IGameHelper {
    private static final String TAG = "[D2Game]";

    /**
     * Guards init so the static fields and the native context are set once; cleanup clears it, so
     * a later init sets everything up again.
     */
    private static boolean sInited = false;
    private static AssetManager sAssetManager;
    private static String sPackageName;
    private static String sFileDirectory;
    private static String sApkDirectory;
    private static Vibrator sVibrateService;
    /**
     * Cleared for good after the first UnsatisfiedLinkError, and cleanup does not reset it, so one
     * missing native method stops all further attempts for the life of the process.
     */
    private static boolean sNetworkChangeNativeAvailable = true;

    /**
     * Instance method writing static state, so the first call on any instance wins; later calls on
     * any instance do nothing until cleanup runs.
     */
    public void init(Activity activity) {
        if (!sInited) {
            sPackageName = activity.getApplicationInfo().packageName;
            sFileDirectory = activity.getFilesDir().getAbsolutePath();
            sApkDirectory = activity.getPackageResourcePath();
            sAssetManager = activity.getAssets();
            sVibrateService = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The application context is passed rather than the activity, so native code holds a
            // context that outlives this activity.
            nativeSetContext(activity.getApplication().getApplicationContext(), sAssetManager);
            sInited = true;
            Log.d(TAG, "init completed");
        }
    }

    public void cleanup() {
        sAssetManager = null;
        sPackageName = null;
        sFileDirectory = null;
        sApkDirectory = null;
        sVibrateService = null;
        sInited = false;
        Log.d(TAG, "cleanup completed");
    }

    public static boolean isInited() {
        return sInited;
    }

    public static void notifyNetworkChanged(boolean isAvailable) {
        // Drops the event before init because the native side has no context yet, and also once
        // the native method is known to be missing.
        if (!sInited || !sNetworkChangeNativeAvailable) {
            return;
        }
        try {
            nativeNotifyNetworkAvailabilityChanged(isAvailable);
        } catch (UnsatisfiedLinkError e) {
            sNetworkChangeNativeAvailable = false;
            Log.w(TAG, "nativeNotifyNetworkAvailabilityChanged is unavailable in the current igame binary");
        }
    }

    public static String getWritablePath() {
        return sFileDirectory;
    }

    public static String getApkPath() {
        return sApkDirectory;
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    /**
     * Always posts through a new main-looper Handler, so the task runs later even when called from
     * the main thread, never inline.
     */
    public static void runOnUiThread(Runnable run) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(run);
    }

    /**
     * duration is in seconds and is turned into milliseconds: 0.25 becomes 250 ms. From API 26 the
     * one-shot effect is built by reflection and carries amplitude; below that only the length is
     * used and amplitude is ignored. Any exception is printed and swallowed.
     */
    public static void vibrate(float duration, int amplitude) {
        try {
            if (sVibrateService != null && sVibrateService.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Class c = Class.forName("android.os.VibrationEffect");
                    if (c != null) {
                        Method m = c.getMethod("createOneShot", Long.TYPE, Integer.TYPE);
                        Class<?> ptype = m.getReturnType();
                        // createOneShot is static, so the receiver passed to invoke plays no part
                        // in the call.
                        Object mVibrationEffect = m.invoke(c, (long)(duration * 1000), amplitude);
                        // Uses the effect's return type as the parameter type, so getMethod
                        // resolves the vibrate overload that takes a VibrationEffect.
                        invokeInstanceMethod(sVibrateService, "vibrate", new Class[]{ptype}, new Object[]{mVibrationEffect});
                    }
                } else {
                    sVibrateService.vibrate((long)(duration*1000));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each overload fills the unused slots with empty strings, so the bridge always gets exactly
     * five string arguments, for example callLua(f, "m", "a") sends "a", "", "", "", "".
     */
    public static int callLua(int luaFunction, String methodName) {
        return LuaJavaBridge.callLuaFunction(luaFunction, methodName, "", "", "", "", "");
    }

    public static int callLua(int luaFunction, String methodName, String p1) {
        return LuaJavaBridge.callLuaFunction(luaFunction, methodName, p1, "", "", "", "");
    }

    public static int callLua(int luaFunction, String methodName, String p1, String p2) {
        return LuaJavaBridge.callLuaFunction(luaFunction, methodName, p1, p2, "", "", "");
    }

    public static int callLua(int luaFunction, String methodName, String p1, String p2, String p3) {
        return LuaJavaBridge.callLuaFunction(luaFunction, methodName, p1, p2, p3, "", "");
    }

    public static int callLua(int luaFunction, String methodName, String p1, String p2, String p3, String p4) {
        return LuaJavaBridge.callLuaFunction(luaFunction, methodName, p1, p2, p3, p4, "");
    }

    public static int callLua(int luaFunction, String methodName, String p1, String p2, String p3, String p4, String p5) {
        return LuaJavaBridge.callLuaFunction(luaFunction, methodName, p1, p2, p3, p4, p5);
    }

    /**
     * Same padding as callLua but to six arguments; there is no overload without at least one
     * argument.
     */
    public static int callLuaGlobal(String functionName, String p1) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, p1, "", "", "", "", "");
    }

    public static int callLuaGlobal(String functionName, String p1, String p2) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, p1, p2, "", "", "", "");
    }

    public static int callLuaGlobal(String functionName, String p1, String p2, String p3) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, p1, p2, p3, "", "", "");
    }

    public static int callLuaGlobal(String functionName, String p1, String p2, String p3, String p4) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, p1, p2, p3, p4, "", "");
    }

    public static int callLuaGlobal(String functionName, String p1, String p2, String p3, String p4, String p5) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, p1, p2, p3, p4, p5, "");
    }

    public static int callLuaGlobal(String functionName, String p1, String p2, String p3, String p4, String p5, String p6) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, p1, p2, p3, p4, p5, p6);
    }

    /**
     * Passes the Lua function handle straight to the bridge and returns the bridge's result
     * unchanged; releaseLua below does the same for release.
     */
    public static int retainLua(int luaFunction) {
        return LuaJavaBridge.retainLuaFunction(luaFunction);
    }

    public static int releaseLua(int luaFunction) {
        return  LuaJavaBridge.releaseLuaFunction(luaFunction);
    }

    /**
     * Reads a static field declared directly on cls (inherited fields are not found) by passing
     * null as the receiver. Every failure is logged and yields null. The cast to T is unchecked,
     * so a type mismatch shows up at the caller's assignment, not here.
     */
    public static<T> T getConstantValue(Class cls, String filedName) {
        T result = null;
        try {
            Field field = cls.getDeclaredField(filedName);
            result = (T)field.get(null);
        } catch (NoSuchFieldException e) {
            Log.e("error", "can not find " + filedName + " in " +cls.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", filedName + " is not accessable");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments error when get " + filedName);
        } catch (Exception e) {
            Log.e("error", "can not get constant" + filedName);
        }

        return result;
    }

    /**
     * getMethod finds only public methods, including inherited ones, matching argsCls exactly.
     * Returns null on any logged failure and for void methods. An exception thrown by the target
     * is logged, not rethrown. instance must not be null, because getClass is called before the
     * try block.
     */
    public static <T>T invokeInstanceMethod(Object instance, String methodName, Class[] argsCls, Object[] args) {
        T retVal = null;
        Class cls = instance.getClass();
        try {
            Method method = cls.getMethod(methodName, argsCls);
            retVal = (T)method.invoke(instance, args);
        } catch (NoSuchMethodException e) {
            Log.e("error", "can not find " + methodName + " in " + cls.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e("error", "an exception was thrown by the invoked method when invoking " + methodName);
        }

        return retVal;
    }

    private static native void nativeSetContext(final Context context, final AssetManager assetManager);

    private static native void nativeNotifyNetworkAvailabilityChanged(boolean isAvailable);
}
