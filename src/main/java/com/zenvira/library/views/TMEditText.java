/*
 * An EditText that passes its current text to a listener when the back key is released before the
 * input method handles it, then lets the default back handling run.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TMEditText extends EditText
{
    public static final String TAG = "TMEditText";

    /**
     * The field is static, so one listener serves every TMEditText: setting it on any instance
     * replaces it for all of them, and the callback receives the instance whose back key fired.
     */
    private static OnEditTextImeBackListener mBackListener;

    public interface OnEditTextImeBackListener
    {
        void onImeBack(TMEditText ctrl, String text);
    }


    public TMEditText(Context context) {
        super(context);
    }

    public TMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TMEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the key release is reported, so one back press gives one callback rather than
            // two.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mBackListener != null) {
                    mBackListener.onImeBack(this, getText().toString());
                }
            }
        }
        // The superclass result is returned, so the listener cannot consume the key and the
        // default back handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener)
    {
        mBackListener = listener;
    }


}
