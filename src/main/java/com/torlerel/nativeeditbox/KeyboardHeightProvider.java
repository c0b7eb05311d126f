/*
 * Measures the soft keyboard's height with an invisible, zero-width, full-height popup that
 * resizes when the keyboard opens. Each global layout of the popup's view recomputes the height
 * and passes it to the listener. init must be called to show the popup, and setHeightListener
 * supplies the receiver; both return this for chaining.
 */
package com.torlerel.nativeeditbox;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

class KeyboardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
	private View rootView;
	private Activity mActivity;
	private HeightListener listener;
	/**
	 * Tallest popup height seen so far, taken as the height with the keyboard closed; 0 until the
	 * first layout.
	 */
	private int           heightMax;
	
	public interface HeightListener {
		void onHeightChanged(int height);
	}
	
	public KeyboardHeightProvider(Activity activity) {
		super(activity);
		mActivity = activity;
		rootView = new View(activity);
		setContentView(rootView);
		
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(0);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup shrink above the
		// keyboard instead of being covered by it.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}
	
	public KeyboardHeightProvider init() {
		if(!isShowing()) {
			final View view = mActivity.getWindow().getDecorView();
			// Posted so the popup is shown only once the decor view can host it.
			view.post(new Runnable() {
				@Override
				public void run() {
					showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
				}
			});
		}
		
		return this;
	}
	
	public KeyboardHeightProvider setHeightListener(HeightListener listener) {
		this.listener = listener;
		
		return this;
	}
	
	@Override
	public void onGlobalLayout() {
		Rect rect = new Rect();
		
		rootView.getWindowVisibleDisplayFrame(rect);
		
		int[] location = new int[2];
		
		rootView.getLocationOnScreen(location);
		
		DisplayMetrics realMetrics = new DisplayMetrics();
		
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
		
		int screenHeight = realMetrics.heightPixels;
		int promptHeight = rootView.getHeight();
		int promptBelowRoot = promptHeight > 0 ? screenHeight - (location[1] + promptHeight) : 0;
		int promptBelowScreen = screenHeight - rect.bottom;
		
		
		if(heightMax == 0) heightMax = promptHeight;
		
		int promptOffset = (promptHeight > 0 && promptHeight < heightMax) ? heightMax - promptHeight : 0;
		
		if(promptHeight > heightMax) heightMax = promptHeight;
		
		
		// Takes the largest of three estimates: space below the popup, space below the visible
		// frame, and shrinkage from heightMax. Example: with a 2000-pixel screen, heightMax 2000
		// and the popup at 1200, the offset is 800.
		int result = Math.max(promptBelowRoot, Math.max(promptBelowScreen, promptOffset));
		
		// Results under 15% of the screen are reported as 0, treating small insets as no keyboard,
		// while results over 75% return without any callback.
		if(result < 0.15 * screenHeight) result = 0;
		
		if (result > 0.75 * screenHeight) return;
		
		if (listener != null)
			listener.onHeightChanged(result);
	}
}
