// Stand-in for the publisher SDK's constants: the action of the broadcasts its pages send their
// results with.
package com.galnotra.sdk.common.constant;

import android.content.Context;

public class Constants {
    public static class BroadcastConstants {
        /** The app's own action, so results of one app never reach another. */
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".lilith.sdk.RESULT";
        }
    }
}
