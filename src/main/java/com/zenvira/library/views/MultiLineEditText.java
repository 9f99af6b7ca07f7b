/*
 * Keeps a multi-line text field's keyboard showing an action key. If the requested action bits
 * overlap the Done action, they are replaced by Done alone, and the no-enter-action flag is
 * removed from the editor info.
 */
package com.zenvira.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultiLineEditText extends EditText {
	
	public MultiLineEditText(Context context) {
		super(context);
	}
	
	public MultiLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
		if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
			// All of these action bits are set, so XOR clears exactly them before Done is set on
			// its own.
			outAttrs.imeOptions ^= imeActions;
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}
		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return ic;
	}
}
