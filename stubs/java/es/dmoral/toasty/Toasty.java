/*
 * Stand-in for the Toasty library: a toast with an icon and a message on a tinted background.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColorRes,
                               int textColorRes, int duration, boolean withIcon, boolean shouldTint) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // This stub ignores shouldTint and always fills the background with the tint colour,
        // whereas Toasty uses its untinted frame when shouldTint is false.
        root.setBackgroundColor(context.getColor(tintColorRes));
        if (withIcon && icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            root.addView(iconView);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(context.getColor(textColorRes));
        root.addView(text);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(root);
        return toast;
    }
}
