// Stand-in for the publisher SDK's core: the base of its modal pages, which a touch outside the
// window does not close.
package com.galnotra.sdk.base.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ModalActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }
}
