// Stand-in for the publisher SDK's core: reads SDK values the app's resources carry by name.
package com.galnotra.sdk.base.config;

import android.content.Context;
import android.content.res.Resources;

public class AndroidResConfig {
    /**
     * The resource named {@code name} of the type that fits {@code type} (string, bool, integer),
     * or {@code defaultValue} when the app has none.
     */
    public static <T> T getConfigValue(Context context, String name, Class<T> type, T defaultValue) {
        Resources res = context.getResources();
        String resType = type == String.class ? "string"
                : type == Boolean.class ? "bool"
                : type == Integer.class ? "integer" : null;
        if (resType == null) {
            return defaultValue;
        }
        int id = res.getIdentifier(name, resType, context.getPackageName());
        if (id == 0) {
            return defaultValue;
        }
        Object value = type == String.class ? res.getString(id)
                : type == Boolean.class ? (Object) res.getBoolean(id)
                : (Object) res.getInteger(id);
        return type.cast(value);
    }
}
