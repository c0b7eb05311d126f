// Stand-in for the publisher SDK's Alipay loading dialog, shown while an Alipay agreement
// (password-free) payment runs: a spinner and a line of text, which the user cannot cancel.
package com.galnotra.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ALiPayLoading extends Dialog {
    public ALiPayLoading(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText("支付宝免密支付中…");
        content.addView(text);
        setContentView(content);
        setCancelable(false);
    }
}
