// Stand-in for the publisher SDK's core: the base of its activities; one asked for a transparent
// view shows nothing of its own over what lies behind it.
package com.galnotra.sdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {
    private boolean transparentView;

    /** Called before onCreate. */
    protected void setContentWithTransparentView(boolean transparent) {
        transparentView = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (transparentView) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(new View(this));
        }
    }
}
