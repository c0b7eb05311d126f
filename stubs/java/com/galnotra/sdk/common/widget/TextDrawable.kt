// Stand-in for the publisher SDK's core: a drawable that draws one line of text, sized to it.
package com.galnotra.sdk.common.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.math.ceil

class TextDrawable(private val text: String, textSizePx: Float, color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = textSizePx
        this.color = color
        textAlign = Paint.Align.CENTER
    }

    override fun getIntrinsicWidth(): Int = ceil(paint.measureText(text)).toInt()

    override fun getIntrinsicHeight(): Int = ceil(paint.fontMetrics.let { it.descent - it.ascent }).toInt()

    override fun draw(canvas: Canvas) {
        val b = bounds
        val baseline = b.exactCenterY() - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2
        canvas.drawText(text, b.exactCenterX(), baseline, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
