/*
 * The constructor sets the drawable's bounds once. getSize returns their width as the span's
 * advance, and draw uses their height to place the image.
 */
package com.torlerel.nativeeditbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emoji image in the edit box's text: scaled to the x-height the plug-in gives (in the text's
 * pixels) and drawn centred on the x-height band of the text's font, so it sits on the baseline
 * like a lower-case letter. The line's height is left as the font makes it.
 */
class CenteredImageSpan extends ImageSpan {
	public CenteredImageSpan(Context context, Bitmap bitmap, float logicalXHeight) {
		super(context, bitmap);
		int height = Math.max(1, Math.round(logicalXHeight));
		// The width follows the bitmap's aspect ratio from the rounded height. A 64x32 bitmap at
		// an x-height of 10.4 gives height 10 and width 20. Both are kept at least 1.
		int width = Math.max(1, Math.round(height * (float) bitmap.getWidth() / bitmap.getHeight()));
		getDrawable().setBounds(0, 0, width, height);
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Copying the paint's own metrics into fm is how the line keeps the font's height.
		if(fm != null)
			paint.getFontMetricsInt(fm);
		return getDrawable().getBounds().right;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Rect xBounds = new Rect();
		paint.getTextBounds("x", 0, 1, xBounds);
		Drawable drawable = getDrawable();
		// The middle of the font's x-height band, above the baseline y.
		float centre = y + xBounds.top / 2f;
		canvas.save();
		// xBounds.top is negative because it lies above the baseline. With y at 100 and top at -10
		// the centre is 95, so a 10-pixel image spans 90 to 100.
		canvas.translate(x, centre - drawable.getBounds().height() / 2f);
		drawable.draw(canvas);
		canvas.restore();
	}
}
