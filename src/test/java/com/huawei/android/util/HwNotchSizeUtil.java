/*
 * Answers notch queries with fixed values: a notch is present, 100 wide and 80 high.
 */
package com.huawei.android.util;

/**
 * What a Huawei device with a 100x80 notch answers.
 */
public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        return new int[]{100, 80};
    }
}
