/*
 * A view that passes its window's Configuration to one listener. It calls once with the resources'
 * current configuration when attached, then again on each onConfigurationChanged. Set the listener
 * before the view is added to a window, or the attach call is missed.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.content.res.Configuration
import android.view.View

/**
 * A view that takes no space and tells its listener its window's configuration once it is
 * attached (after the views added before it), then each new configuration the window gets.
 */
internal class ConfigurationHelperView(context: Context) : View(context) {
    private var listener: ((Configuration) -> Unit)? = null

    fun setOnConfigurationChangedListener(listener: ((Configuration) -> Unit)?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always 0 by 0, whatever the parent's specs.
        setMeasuredDimension(0, 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.invoke(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        listener?.invoke(newConfig)
    }
}
