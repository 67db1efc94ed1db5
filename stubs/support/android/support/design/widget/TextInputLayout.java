package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the design library's TextInputLayout: a vertical LinearLayout that, like the real
 * one, holds its EditText in an inner frame. It has no password toggle of its own.
 */
public class TextInputLayout extends LinearLayout {

    private final FrameLayout inputFrame;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputFrame = new FrameLayout(context);
        addView(inputFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            inputFrame.addView(child, new FrameLayout.LayoutParams(params));
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Ignored here; the library class adds or removes its password visibility toggle.
     */
    public void setPasswordVisibilityToggleEnabled(boolean enabled) {
    }
}
