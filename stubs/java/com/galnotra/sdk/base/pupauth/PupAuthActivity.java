// Stand-in for the publisher SDK's identity-check page: a plain page showing what the check asks
// for (no real-name service runs here).
package com.galnotra.sdk.base.pupauth;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PupAuthActivity extends Activity {
    static final String EXTRA_MESSAGE = "pup_auth_message";
    static final String EXTRA_ORIENTATION = "pup_auth_orientation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        text.setText(message == null || message.isEmpty() ? "实名认证" : message);
        setContentView(text);
    }
}
