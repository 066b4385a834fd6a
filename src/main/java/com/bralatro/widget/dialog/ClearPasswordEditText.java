/*
 * A single-line text field that paints a clear icon and, optionally, an eye icon at its right
 * edge, handling taps on them itself. Touch-up events are hit-tested against the same rectangles
 * that onDraw paints. The clear icon appears only while the field has focus and holds text. The
 * eye icon switches between hidden and visible password input. Text callbacks are relayed to one
 * external TextWatcher, and the class can act as a selection action-mode callback to block the
 * copy/paste menu.
 */
package com.bralatro.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.bralatro.widget.R;

/**
 * The class registers itself as its own focus listener and text watcher, so callers should use
 * setTextWathcher rather than replacing the focus listener, which would stop the clear icon from
 * following focus.
 */
public class ClearPasswordEditText extends AppCompatEditText implements View.OnFocusChangeListener,
        TextWatcher, ActionMode.Callback {

    public ClearPasswordEditText(Context context) {
        this(context, null);
    }

    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
    }

    /**
     * Each icon is kept at half its decoded size. eyeBitmap always refers to either openEyeBitmap
     * or closeEyeBitmap, whichever matches passwordShut.
     */
    private Bitmap clearBitmap;
    private Bitmap openEyeBitmap, closeEyeBitmap, eyeBitmap;
    private boolean clearIconVisible = false, passwordShut = true, needEye = false;
    private Paint paint;
    private TextWatcher userTextWatcher;
    private boolean hasFocus;

    public interface TextChangeListener {
    }

    public interface OnFocusChangeExListener {
    }

    /**
     * Runs after field initialisers, so needEye is still false here and the field starts as plain
     * text until setNeedEye(true) is called.
     */
    private void loadBitmaps() {
        clearBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mc_common_list_words_delete_n);
        openEyeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mc_common_body_password_open_n);
        closeEyeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mc_common_body_password_close_n);

        int iw1 = clearBitmap.getWidth(), ih1 = clearBitmap.getHeight();
        int iw2 = openEyeBitmap.getWidth(), ih2 = openEyeBitmap.getHeight();
        int iw3 = closeEyeBitmap.getWidth(), ih3 = closeEyeBitmap.getHeight();

        float scaleWidth = 0.5f;
        float scaleHeight = 0.5f;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The 0.5 scale halves each side, so a 48x48 resource becomes a 24x24 bitmap, and every
        // padding and hit-test calculation uses these scaled sizes.
        matrix.postScale(scaleWidth, scaleHeight);

        clearBitmap = Bitmap.createBitmap(clearBitmap, 0, 0, iw1, ih1, matrix, true);
        openEyeBitmap = Bitmap.createBitmap(openEyeBitmap, 0, 0, iw2, ih2, matrix, true);
        closeEyeBitmap = Bitmap.createBitmap(closeEyeBitmap, 0, 0, iw3, ih3, matrix, true);

        eyeBitmap = closeEyeBitmap;
        if (needEye) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
        setTypeface(Typeface.DEFAULT);

        paint = new Paint();
        paint.setAntiAlias(true);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This watcher is detached while the user watcher runs, so if that watcher edits the text,
        // the edit does not call back into this class. It is reattached afterwards.
        removeTextChangedListener(this);
        if (userTextWatcher != null)
            userTextWatcher.afterTextChanged(s);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        removeTextChangedListener(this);
        if (userTextWatcher != null)
            userTextWatcher.beforeTextChanged(s, start, count, after);
        addTextChangedListener(this);
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserves room so text never runs under the icons. For example, with a base padding of
        // 16, a 24 px eye and a 24 px visible clear icon, the result is 16 + 24 + 24 + 10 = 74.
        // Because the value depends on clearIconVisible, setClearIconVisible requests a new
        // layout.
        final int padding = super.getCompoundPaddingRight();
        int compoundPadding = padding;
        if (needEye) {
            if (clearIconVisible) {
                compoundPadding += eyeBitmap.getWidth() + clearBitmap.getWidth() + 10;
            } else {
                compoundPadding += eyeBitmap.getWidth() + 10;
            }

        } else {
            if (clearIconVisible) {
                compoundPadding += clearBitmap.getWidth() + 10;
            } else {
                compoundPadding += 10;
            }
        }

        return compoundPadding;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needEye) {
            // getScrollX() is added because the canvas scrolls with the text, which keeps the icon
            // fixed at the visible right edge. For example, with width 300, right padding 16 and a
            // 24 px eye, the icon is drawn at scroll + 260 and centred vertically.
            canvas.drawBitmap(eyeBitmap, getScrollX() + getWidth() - eyeBitmap.getWidth() - getPaddingRight(), (getHeight() - eyeBitmap.getHeight()) / 2, paint);
            if (clearIconVisible) {
                // The clear icon sits to the left of the eye, separated by a 10 px gap. These are
                // the same bounds that handleClearClick tests.
                canvas.drawBitmap(clearBitmap, getScrollX() + getWidth()
                        - (eyeBitmap.getWidth() + clearBitmap.getWidth() + getPaddingRight() + 10), (getHeight() - clearBitmap.getHeight()) / 2, paint);
            }
        } else {
            if (clearIconVisible) {
                canvas.drawBitmap(clearBitmap, getScrollX() + getWidth()
                        - (clearBitmap.getWidth() + getPaddingRight()), (getHeight() - clearBitmap.getHeight()) / 2, paint);
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focus flag is stored so that onTextChanged shows the clear icon only while the field
        // is focused.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        removeTextChangedListener(this);
        if (userTextWatcher != null)
            userTextWatcher.onTextChanged(s, start, before, count);
        addTextChangedListener(this);
        if (hasFocus) {
            // The icon is re-evaluated on every edit, so it disappears as soon as the text becomes
            // empty, for example after a clear tap.
            setClearIconVisible(getText().toString().length() > 0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is hit-tested. The event is still passed to super afterwards, so normal
        // cursor placement and focus handling also happen on icon taps.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            if (clearIconVisible) {
                handleClearClick(eventX, eventY);
            }
            if (toggleEyeIfTouched(eventX, eventY)) {
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCopyAble(boolean copyAble) {
        // Passing null restores the default selection menu. Passing this makes onCreateActionMode
        // refuse the menu.
        setLongClickable(copyAble);
        if (copyAble) {
            setCustomSelectionActionModeCallback(null);
        } else {
            setCustomSelectionActionModeCallback(this);
        }
    }

    public void setNeedEye(boolean needEye) {
        // Only the input type changes here. eyeBitmap and passwordShut are left as they are.
        this.needEye = needEye;
        if (needEye) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public void setClearIconVisible(boolean clearIconVisible) {
        this.clearIconVisible = clearIconVisible;
        invalidate();
        // A relayout is needed because getCompoundPaddingRight changes with visibility.
        requestLayout();
    }

    private void handleClearClick(int eventX, int eventY) {
        int iconHeight = clearBitmap.getHeight();
        int top = (getHeight() - iconHeight) / 2;
        int bottom = top + iconHeight;
        boolean xTouchable, yTouchable;
        if (needEye) {
            // The x bounds are strict and match the drawn rectangle. With width 300, padding 16,
            // and eye and clear icons of 24 px each, taps must satisfy 226 < x < 250.
            xTouchable = eventX > getWidth() - (eyeBitmap.getWidth() + clearBitmap.getWidth() + getPaddingRight() + 10) && eventX < getWidth() - (eyeBitmap.getWidth() + getPaddingRight() + 10);
        } else {
            xTouchable = eventX > getWidth() - (clearBitmap.getWidth() + getPaddingRight()) && eventX < getWidth() - getPaddingRight();
        }
        yTouchable = (eventY > top && eventY < bottom);
        boolean isClearTouched = xTouchable && yTouchable;
        if (isClearTouched) {
            // Clearing the text triggers onTextChanged, which hides the clear icon while the field
            // is focused.
            setText("");
        }

    }

    private boolean toggleEyeIfTouched(int eventX, int eventY) {
        if (!needEye)
            return false;
        boolean isTouched = false;
        int iconHeight = eyeBitmap.getHeight();
        int top = (getHeight() - iconHeight) / 2;
        int bottom = top + iconHeight;
        boolean xTouchable, yTouchable;
        // The eye target is larger than the drawn icon: 5 px extra on the left, 20 px past the
        // padding on the right, and 20 px above and below. This makes the small icon easier to
        // hit.
        xTouchable = eventX > getWidth() - eyeBitmap.getWidth() - getPaddingRight() - 5 && eventX < getWidth() - getPaddingRight() + 20;
        yTouchable = (eventY > top - 20 && eventY < bottom + 20);
        isTouched = xTouchable && yTouchable;
        if (isTouched) {
            // The selection is saved because setInputType can move the cursor. It is restored once
            // the new type is applied.
            int start = getSelectionStart();
            int end = getSelectionEnd();
            // Each tap flips the shut state.
            passwordShut = !passwordShut;
            if (passwordShut) {
                eyeBitmap = closeEyeBitmap;
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The typeface is reset after each input-type change so that hidden and visible
                // modes use the same font.
                setTypeface(Typeface.DEFAULT);
            } else {
                eyeBitmap = openEyeBitmap;
                setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                setTypeface(Typeface.DEFAULT);
            }
            setSelection(start, end);
        }
        return isTouched;
    }

    public void setPassWordShut(boolean passwordShut) {
        this.passwordShut = passwordShut;
        // Without the eye, only the flag is stored. It takes effect through the next tap toggle,
        // which inverts it.
        if (needEye) {
            eyeBitmap = passwordShut ? closeEyeBitmap : openEyeBitmap;
            setInputType(passwordShut ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            setTypeface(Typeface.DEFAULT);
            invalidate();
        }
    }

    public void setTextWathcher(TextWatcher tw) {
        // Only one external watcher is kept: a new call replaces the previous one, and null stops
        // forwarding.
        userTextWatcher = tw;
    }

    public void setOnFocusChangeEXListener(OnFocusChangeExListener exListener) {

    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {

    }
}
