/*
 * Provides a text box laid over the GL game view in an AbsoluteLayout and configured by OpenEdit
 * from a bit mask of input modes. The mask sets the input type, the length filter and the key
 * listener, and the is* methods read it back. OnEditMove places the box so its text area, not its
 * outer border, matches the requested rectangle, using the view's total padding measured once.
 * Releasing Back closes the keyboard and passes the whole text to the GL view.
 */
package com.tq.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    /**
     * The mask is static, so the last OpenEdit call on any instance decides what every instance's
     * is* methods report.
     */
    private static int mInputMode = 0;
    /**
     * The flags combine by OR; for example, 18 (2 | 16) asks for numeric multi-line input.
     */
    private final int MODE_EDIT_NUM = 2;
    private final int MODE_EDIT_READ_ONLY = 4;
    private final int MODE_EDIT_IS_PASSWORD = 8;
    private final int MODE_EDIT_MUL_LINE = 16;
    private final int MODE_EDIT_MONEY_TYPE = 32;
    private final int MODE_EDIT_DOT_INPUT = 64;

    /**
     * A value of 0 means no length limit, which is what isEditLimitMode tests.
     */
    private int mEditLimit = 0;
    private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    /**
     * The four padding fields are all zero until the padding is measured, and OnEditMove uses that
     * state as its trigger to measure.
     */
    private int m_nPaddingLeft = 0;
    private int m_nPaddingBottom = 0;
    private int m_nPaddingTop = 0;
    private int m_nPaddingRight = 0;

    public Cocos2dxEditText(Context context) {
        super(context);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Total padding includes the space taken by any compound drawables. If reading it throws, all
     * four values go back to zero, so the next OnEditMove tries again.
     */
    public void initTotalPadding() {
        try {
            m_nPaddingLeft = getTotalPaddingLeft();
            m_nPaddingBottom = getTotalPaddingBottom();
            m_nPaddingTop = getTotalPaddingTop();
            m_nPaddingRight = getTotalPaddingRight();
        } catch(Exception e) {
            m_nPaddingLeft = 0;
            m_nPaddingBottom = 0;
            m_nPaddingTop = 0;
            m_nPaddingRight = 0;
            e.printStackTrace();
        }
    }

    public void setCocos2dxGLSurfaceView(Cocos2dxGLSurfaceView mGlSurfaceView) {
        mCocos2dxGLSurfaceView = mGlSurfaceView;
    }

    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        // For Back, the first key-down goes through normally. The key-up closes the keyboard,
        // sends the full text to the GL view and consumes the event. Repeated key-downs fall
        // through to the normal path at the end.
        if (mCocos2dxGLSurfaceView != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                return super.dispatchKeyEventPreIme(event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                Cocos2dxGLSurfaceView.closeIMEKeyboard();
                String strContent = getText().toString();
                mCocos2dxGLSurfaceView.insertText(strContent, 1);
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Assumes setCocos2dxGLSurfaceView has been called before any key reaches this view.
            mCocos2dxGLSurfaceView.requestFocus();
        }
        // Back is handled here and returns focus to the GL view; a key the text view ignores
        // (volume and the like) goes on to the activity.
        return bHandled || keyCode == KeyEvent.KEYCODE_BACK;
    }

    public boolean isMoneyTypeEdit() {
        return (mInputMode & MODE_EDIT_MONEY_TYPE) != 0;
    }

    public boolean isReadOnlyTypeEdit() {
        return (mInputMode & MODE_EDIT_READ_ONLY) != 0;
    }

    public boolean isEditLimitMode() {
        return mEditLimit > 0;
    }

    public boolean isEditMultiLineMode() {
        return (mInputMode & MODE_EDIT_MUL_LINE) != 0;
    }

    public int getEditLimit() {
        return mEditLimit;
    }

    public void setEditPos(int x, int y, int width, int height) {
        // The cast requires the view to sit in an AbsoluteLayout; in any other parent it throws
        // ClassCastException.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();

        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;

        setGravity(Gravity.TOP | Gravity.LEFT);
        setLayoutParams(params);
    }

    public void OnEditMove(final int x, final int y, final int width, final int height) {
        // Padding is measured only while all four values are zero, so a view whose real padding is
        // zero is measured again on every move.
        if (m_nPaddingLeft == 0 && m_nPaddingBottom == 0 && m_nPaddingTop == 0 && m_nPaddingRight == 0) {
            initTotalPadding();
        }

        // For example, x=100, y=50, w=200, h=40 with padding 8 on every side becomes (92, 42, 216,
        // 56).
        setEditPos(x - m_nPaddingLeft, y - m_nPaddingTop, width + m_nPaddingLeft + m_nPaddingRight, height + m_nPaddingBottom + m_nPaddingTop);
    }

    public void SetEditText(String text) {
        setText(text);
    }

    public void OpenEdit(float ftSize, int x, int y, int width, int height, String strText,
            int maxLength, String strHint, int inputMode) {
        // The size arrives in pixels and is converted to sp: 48 px at a scaledDensity of 3 gives
        // 16 sp.
        float spBodyText = ftSize / getResources().getDisplayMetrics().scaledDensity;
        setTextSize(spBodyText);

        setText(strText);
        setHint(strHint);
        // A fully transparent background with white text lets the game show through behind the
        // typed characters.
        getBackground().setAlpha(0);
        setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        // The box collapses to zero size at the origin until OnEditMove places it.
        setEditPos(0, 0, 0, 0);

        mInputMode = inputMode;
        mEditLimit = 0;
        // Setting an empty filter array when there is no limit removes a length filter left over
        // from an earlier OpenEdit.
        if (maxLength > 0) {
            mEditLimit = maxLength;
            setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        } else {
            setFilters(new InputFilter[0]);
        }

        // The password bit overrides the number, multi-line, dot and money bits, because none of
        // them are read in this branch.
        if ((inputMode & MODE_EDIT_IS_PASSWORD) != 0) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            int iFlag = InputType.TYPE_CLASS_TEXT;
            if ((inputMode & MODE_EDIT_NUM) != 0) {
                iFlag = InputType.TYPE_CLASS_NUMBER;
            }

            if ((inputMode & MODE_EDIT_MUL_LINE) != 0) {
                iFlag |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }

            setInputType(iFlag);

            // Accepts digits and '.'. If the money bit is also set, the listener below replaces
            // this one, because the last setKeyListener call wins.
            if ((inputMode & MODE_EDIT_DOT_INPUT) != 0) {
                setKeyListener(new NumberKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        char data[] = { '1' , '2' , '3' , '4' , '5', '6' , '7' , '8' , '9' , '0', '.'};
                        return data;
                    }
                    // Reporting the phone class asks the soft keyboard for a digit layout, while
                    // getAcceptedChars decides which characters are actually accepted.
                    public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }

            if ((inputMode & MODE_EDIT_MONEY_TYPE) != 0) {
                setKeyListener(new NumberKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        char data[] = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                        return data;
                    }

                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }
        }
    }
}
