/*
 * An EditText whose input connection lets the keyboard show its editor action key, such as Done or
 * Send, in place of the plain Enter key.
 */
package com.torlerel.nativeeditbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

class ActionEditText extends EditText {
	public ActionEditText(Context context) {
		super(context);
	}
	
	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public InputConnection onCreateInputConnection(final EditorInfo editorInfo)
	{
		InputConnection connection = super.onCreateInputConnection(editorInfo);
		// The flag is cleared after super has filled in editorInfo, because multi-line fields get
		// it set there and clearing it earlier would be overwritten.
		editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		
		return connection;
	}
}
