/*
 * Reads the theme's notification title and text colours once, then applies them to RemoteViews
 * text views through chained setters.
 */
package com.solravik.igame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.RemoteViews;

/**
 * Gives the text views of a custom notification the system notification title and text colours
 * of the context's theme, so they stay readable on its background.
 */
public class NotificationCompatColor {
    private final int mTitleColor;
    private final int mTextColor;

    /**
     * Colours are fixed at construction, so a later theme change needs a new instance.
     */
    private NotificationCompatColor(Context context) {
        mTitleColor = textColor(context, android.R.style.TextAppearance_Material_Notification_Title);
        mTextColor = textColor(context, android.R.style.TextAppearance_Material_Notification);
    }

    public static NotificationCompatColor AutomationUse(Context context) {
        return new NotificationCompatColor(context);
    }

    /**
     * Returning this lets the title and text colours be set in one chain.
     */
    public NotificationCompatColor setContentTitleColor(RemoteViews views, int viewId) {
        views.setTextColor(viewId, mTitleColor);
        return this;
    }

    public NotificationCompatColor setContentTextColor(RemoteViews views, int viewId) {
        views.setTextColor(viewId, mTextColor);
        return this;
    }

    private static int textColor(Context context, int style) {
        // Index 0 of the result is textColor, the only attribute requested.
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        try {
            // Black is used when the style defines no text colour.
            return a.getColor(0, Color.BLACK);
        } finally {
            // Recycled in finally because TypedArrays are pooled and must be returned even if
            // reading fails.
            a.recycle();
        }
    }
}
