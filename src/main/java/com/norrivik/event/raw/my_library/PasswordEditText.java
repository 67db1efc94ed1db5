package com.norrivik.event.raw.my_library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.norrivik.event.raw.R;

/**
 * Custom {@code EditText} that provides a password view and toggle functionality.
 * It also extends the implementation of {@code TextInputEditText} when used in the
 * Design support library; the toggle of an enclosing {@code TextInputLayout} is disabled.
 */
public class PasswordEditText extends TextInputEditText {

    private Drawable showDrawable;
    private Drawable hideDrawable;

    private boolean toggleEnabled;
    private boolean initialVisible;
    private boolean passwordVisible;
    private boolean defaultFont;
    private boolean isRtl;
    private boolean touchHandled;
    private boolean errorSet;
    private boolean drawableShown;

    public PasswordEditText(final Context context) {
        this(context, null);

    }

    public PasswordEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PasswordEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Toggle the visibility of the password indicator
     *
     * @param visible {@code true} or {@code false} to present the visibility indicator
     */
    private void setToggleVisible(boolean visible) {
        // The icon shows the next action: hide when the text is plain, show when it is masked. It
        // sits on the left in RTL and on the right otherwise.
        if (visible) {
            final Drawable drawable = (passwordVisible ? hideDrawable : showDrawable);
            final Drawable left = (isRtl ? drawable : null);
            final Drawable right = (isRtl ? null : drawable);
            setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
            drawableShown = true;
        } else {
            // Clears every compound drawable, not only the toggle. drawableShown gates touch
            // handling in onTouchEvent.
            setCompoundDrawables(null, null, null, null);
            drawableShown = false;
        }
    }

    /**
     * Checks if the Locale for {@link Build.VERSION_CODES#JELLY_BEAN_MR1} is RTL.
     * Will always return {@code false} on older versions of Android
     *
     * @return {@code true} or {@code false} if the Locale is RTL
     */
    @SuppressWarnings("deprecation")
    private boolean isLayoutRtlCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }

        return (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Toggle the visibility of the password when the button is touched
     */
    private void toggleVisibility() {
        // Called from both ACTION_DOWN and ACTION_UP, so one press can flip the state twice.
        passwordVisible = !passwordVisible;
        applyTransformation();
        setToggleVisible(true);
    }

    /**
     * Apply the visibility transformation method according to the current state of
     * {@code passwordVisible}
     */
    private void applyTransformation() {
        // Changing the transformation method resets the text and its cursor, so the selection is
        // saved before and restored after.
        final int start = getSelectionStart();
        final int end = getSelectionEnd();
        // A null method shows plain text.
        setTransformationMethod(passwordVisible ? null : PasswordTransformationMethod.getInstance());
        setSelection(start, end);
    }

    /*
     * Initialise the view
     */
    public void init(AttributeSet attrs, int defStyle) {

        // This is to prevent scenario when password visibility toggle is enabled in the Design layout
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so this check runs only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // To make it compatible with versions less than Api level 16
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The grandparent is checked because TextInputLayout wraps its EditText in an
                // inner frame. Its own toggle would otherwise duplicate this one.
                ViewParent parent = getParent();
                if (parent != null && parent.getParent() instanceof TextInputLayout) {
                    ((TextInputLayout) parent.getParent()).setPasswordVisibilityToggleEnabled(false);
                }
            }
        });

        if (attrs != null) {
            // Without attrs, all three flags stay false.
            final TypedArray t = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText, defStyle, 0);
            try {
                toggleEnabled = t.getBoolean(R.styleable.PasswordEditText_pet_toggleOnHold, false);
                defaultFont = t.getBoolean(R.styleable.PasswordEditText_pet_nonMonospaceFont, false);
                initialVisible = t.getBoolean(R.styleable.PasswordEditText_pet_initiallyVisible, false);
                showDrawable = t.getDrawable(R.styleable.PasswordEditText_pet_showDrawable);
                hideDrawable = t.getDrawable(R.styleable.PasswordEditText_pet_hideDrawable);
            } finally {
                t.recycle();
            }
        }

        passwordVisible = initialVisible;
        if (passwordVisible) {
            applyTransformation();
        }
        // Password input types switch to a monospace face, and this restores the default one.
        if (defaultFont) {
            setTypeface(Typeface.DEFAULT);//for password typeface
        }

        // Read once here, so a later change of layout direction is not picked up until the view is
        // rebuilt.
        isRtl = isLayoutRtlCompat();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {


                // After setError, the first edit clears the compound drawables and redraws the
                // toggle, then errorSet resets.
                if (s.length() > 0) {
                    if (errorSet) {
                        setCompoundDrawables(null, null, null, null);
                        errorSet = false;
                        setToggleVisible(true);
                    }
                    // Covers the first character typed after the field was empty.
                    if (!drawableShown) {
                        setToggleVisible(true);
                    }

                } else {
                    // Emptying the field always masks it again and hides the toggle, so new input
                    // starts hidden.
                    passwordVisible = false;
                    applyTransformation();
                    setToggleVisible(false);
                }
            }


        });
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState. super runs first
        // so the text is back before the transformation and toggle are reapplied.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        drawableShown = savedState.getDrawableShown();
        passwordVisible = savedState.getTransformed();
        applyTransformation();
        setToggleVisible(drawableShown);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState, drawableShown, passwordVisible);
        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without the toggle icon, touches go straight to the base class.
        if (!drawableShown) {
            return super.onTouchEvent(event);
        }

        // Only showDrawable's bounds are measured, so both icons are assumed to be the same size.
        final Rect bounds = showDrawable.getBounds();
        final int x = (int) event.getX();
        // True when the drawable is on the left side (RTL); for LTR it is on the right.
        boolean isDrawableLeft = isRtl;

        // The zone reaches 50 px past the icon width from the edge, in the view's own coordinates
        // like the touch. For example, a 48 px icon gives a 98 px zone.
        final int leftBound = bounds.width() + 50; // Touch area 50 px wider than the drawable, left side
        final int rightBound = getWidth() - bounds.width() - 50;// Touch area 50 px wider than the drawable, right side
        boolean isDrawableTouched = (isDrawableLeft ? (x <= leftBound) : (x >= rightBound));

        // With toggleEnabled, a press in the zone flips visibility on DOWN and back on UP,
        // wherever the finger lifts, so the text shows only while held. Without it, DOWN does
        // nothing and a release in the zone flips the state once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (toggleEnabled) {
                    if (isDrawableTouched) {
                        toggleVisibility();
                        // Rewriting the action to CANCEL keeps the base EditText from handling
                        // this touch as a normal tap.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        touchHandled = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchHandled) {
                    touchHandled = false;
                    toggleVisibility();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (!isDrawableLeft && x >= rightBound) {
                    touchHandled = false;
                    toggleVisibility();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (isDrawableLeft && x <= leftBound) {
                    touchHandled = false;
                    toggleVisibility();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setError(CharSequence error) {
        // errorSet is set even for setError(null), so the next non-empty edit still clears the
        // drawables.
        super.setError(error);
        errorSet = true;
    }


    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
        errorSet = true;
    }

    /**
     * Persists drawableShown and transformed across recreation. transformed holds passwordVisible,
     * where true means plain text.
     */
    protected static class SavedState extends BaseSavedState {
        private final boolean transformed;
        private final boolean drawableShown;

        private SavedState(final Parcelable superState, final boolean drawableShown,
                           final boolean transformed) {
            super(superState);
            this.drawableShown = drawableShown;
            this.transformed = transformed;
        }

        /**
         * Reads bytes in the order writeToParcel writes them: drawableShown, then transformed.
         */
        private SavedState(final Parcel in) {
            super(in);
            drawableShown = (in.readByte() != 0);
            transformed = (in.readByte() != 0);
        }

        public boolean getDrawableShown() {
            return drawableShown;
        }

        public boolean getTransformed() {
            return transformed;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (drawableShown ? 1 : 0));
            out.writeByte((byte) (transformed ? 1 : 0));
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(final Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(final int size) {
                        return new SavedState[size];
                    }
                };
    }

}
