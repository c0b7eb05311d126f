/*
 * Answers notch questions by loading a vendor helper class by name through the window's class
 * loader and calling its static methods by reflection. Any failure, including the class not being
 * present, is caught. In that case isNotch returns false and getNotchHeight returns 0.
 */
package com.solravik.igame.notch.brand;

import android.util.Log;
import android.view.Window;

import com.solravik.igame.notch.IScreen;

import java.lang.reflect.Method;

public class HUAWEIScreen implements IScreen{
    private static final String TAG = "[D2Game]";

    /**
     * 判断是否是刘海屏
     */
    @Override
    public boolean isNotch(Window window) {
        boolean ret = false;
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored. The Boolean is
            // unboxed into ret.
            ret = (Boolean)get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.d(TAG, "hasNotchInScreen Exception");
        } catch (Throwable e) {
            ;
        }

        return ret;
    }

    @Override
    public int getNotchHeight(Window window) {
        // Without a notch, the size lookup is skipped.
        if (!isNotch(window)) {
            return 0;
        }
        // Keeps the {0, 0} default when the lookup fails, so the result is 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            ;
        } catch (NoSuchMethodException e) {
            ;
        } catch (Exception e) {
            ;
        } catch (Throwable e) {
            ;
        }
        // The second element of the returned array is taken as the height.
        return ret[1];
    }
}
