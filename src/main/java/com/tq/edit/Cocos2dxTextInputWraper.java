/*
 * Bridges an Android EditText to the game's GL surface view. As a TextWatcher it reformats or
 * trims the text according to the edit box's mode and passes the result to the view's insertText
 * with type 0. As an editor-action listener it sends the final text with type 1 when input is
 * confirmed. beforeTextChanged records the old text and change start in mText and mStart, which
 * afterTextChanged then reads. Modes are checked in the order money, byte limit, multi-line: money
 * mode always returns early, and limit mode returns after trimming. Each setText re-enters the
 * watcher, so every mode has a guard that stops the nested pass from rewriting again.
 */
package com.tq.edit;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class Cocos2dxTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
    // ===========================================================
    // Fields
    // ===========================================================

    private final Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    private String mText;
    /**
     * Points at the most recently constructed wrapper; each constructor call overwrites it.
     */
    public static Cocos2dxTextInputWraper mInstance;
    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxTextInputWraper(final Cocos2dxGLSurfaceView pCocos2dxGLSurfaceView) {
    	mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
    	mInstance = this;

    }
    
    public void setOriginText(String str)
    {
        mOriginText = str;
    }
    
    /**
     * Strips leading '0' characters but keeps a single "0" when nothing else remains: "007" gives
     * "7" and "000" gives "0". Null or empty input gives an empty string.
     */
    public String removeLeftZero(String num) {
	 if (TextUtils.isEmpty(num)) return "";
	 int length = num.length();
	 int index = 0;
	 char ch = '0';
	 while (index < length && num.charAt(index) == ch) {
	  index++;
	 }
	 String r = index < length ? num.substring(index, length) : "";
	 if (TextUtils.isEmpty(r)) {
	  r = "0";
	 }
	 return r;
	 }
    /**
     * Groups digits by three from the right: it reverses the string, cuts three-character chunks
     * joined with commas, drops a trailing comma and reverses back. For "1234567" the reversed
     * "7654321" becomes "765,432,1" and then "1,234,567". For "123456" the loop ends on an empty
     * remainder after "654,321,", the trailing comma is removed, and the result is "123,456".
     * Commas already in the input are not stripped here, so callers remove them first.
     */
    public String string2MoneyString(String moneyNum) {
	 if (TextUtils.isEmpty(moneyNum)) return "";
	 // Leading zeros are stripped only for input longer than one character, so "0" stays "0" and
	 // "0045" becomes "45".
	 if (moneyNum.charAt(0) == '0' && moneyNum.length() > 1) {
	  moneyNum = removeLeftZero(moneyNum);
	 }
	 String rStr = "";
	 StringBuilder sb = new StringBuilder(moneyNum).reverse();
	 String s1 = sb.toString();
	 for (int i = 0; i < s1.length(); i++) {
	  int start = i * 3;
	  int end = start + 3;
	  if (end > s1.length()) {
	   rStr = rStr + s1.substring(start, s1.length());
	   break;
	  }
	  rStr = rStr + s1.substring(start, end) + ",";
	  }
	 if (rStr.endsWith(",")) {
	  rStr = rStr.substring(0, rStr.length() - 1);
	 }
	 String r = new StringBuilder(rStr).reverse().toString();
	 return r;
	 }
    /**
     * Starts from at most subBytes characters, since no character takes less than one GBK byte,
     * and removes one trailing character per pass. With "ab中文" and a limit of 4, the first prefix
     * is 6 bytes because GBK uses two bytes per Chinese character, so it shrinks to "ab中" at 4
     * bytes. A negative subBytes makes substring throw.
     */
    public static String subStr(String str, int subBytes)  throws UnsupportedEncodingException {
      if (str == null)
        return "";
      int tempSubLength = subBytes;
      // Shorten the prefix until its GBK byte length fits into subBytes
      String subStr = str.substring(0, str.length() < tempSubLength ? str.length() : tempSubLength);
      int subStrBytes = subStr.getBytes("GBK").length;
      while (subStrBytes > subBytes) {
        tempSubLength--;
        subStr = str.substring(0, tempSubLength > str.length() ? str.length() : tempSubLength);
        subStrBytes = subStr.getBytes("GBK").length;
      }
      return subStr;
    }  
    @Override
    public void afterTextChanged(Editable s) {
        boolean bMoneyType = mCocos2dxGLSurfaceView.getCocos2dxEditText().isMoneyTypeEdit();
        if(bMoneyType)
        {
        	String newString = s.toString();
        	// Commas are removed from both the new and the old text before comparing. The nested
        	// call caused by setText below therefore sees equal digits and returns instead of
        	// formatting again.
        	String trans = newString.replaceAll(",", "");
        	String oldString = mText.replaceAll(",", "");
        	if (oldString.equals(trans))
        	{
        		return;
        	}else {
        		 String s2 = (string2MoneyString(trans));
                 mCocos2dxGLSurfaceView.getCocos2dxEditText().setText(s2);
                 // The caret goes to the end because the rewritten text can differ in length from
                 // what was typed.
                 mCocos2dxGLSurfaceView.getCocos2dxEditText().setSelection(s2.length());
           	     mCocos2dxGLSurfaceView.insertText(s2, 0);       
        	     mText = s.toString();
        	     return;
        	}      	     
        }  
        boolean bIsEdit = mCocos2dxGLSurfaceView.getCocos2dxEditText().isEditLimitMode();
        if (bIsEdit)
        {
        	int nNowLimit = 0;
        	String newString = s.toString();       	
        	
            try {
				// Length is measured in GBK bytes, not characters. If GBK is unsupported, the
				// count stays 0 and no trimming happens.
				byte[] strByte = newString.getBytes("GBK");
				nNowLimit = strByte.length;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
            int nLimit = mCocos2dxGLSurfaceView.getCocos2dxEditText().getEditLimit();
            // After trimming, the setText call re-enters this method with text within the limit,
            // and that pass falls through to the later blocks.
            if (nNowLimit > nLimit)
            {
            	String fixString = "";
				try {
					fixString = subStr(newString, nLimit);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}       
                mCocos2dxGLSurfaceView.getCocos2dxEditText().setText(fixString);
                mCocos2dxGLSurfaceView.getCocos2dxEditText().setSelection(fixString.length());
            	mCocos2dxGLSurfaceView.insertText(fixString, 0);                
                mText = s.toString();
               
                return;
            }
            
        }
        boolean bMultiLineModeEdit = mCocos2dxGLSurfaceView.getCocos2dxEditText().isEditMultiLineMode();
        if (bMultiLineModeEdit)
        {
            // mMultiLineModeFlag is set just before the setText below, so that the nested call it
            // causes skips this block and clears it. Both passes still reach insertText.
            int AppearAtNumber = 1;
            if(mMultiLineModeFlag == 0)
            {
                String newString = s.toString();
                // Only growing text moves the caret. With mStart 5 and three characters inserted,
                // _len is 3 and the caret goes to 8, just after the insert.
                int _len = newString.length() - mText.length();
                if (_len > 0) {
                    int _pos = mStart + AppearAtNumber * _len;
                    mMultiLineModeFlag = 1;
                    mCocos2dxGLSurfaceView.getCocos2dxEditText().setText(newString);
                    mCocos2dxGLSurfaceView.getCocos2dxEditText().setSelection(_pos);
                }
            }
            else
            {
                mMultiLineModeFlag = 0;
            }
        }       
	    
		// Reached in plain mode, after multi-line handling, and by nested calls that need no more
		// rewriting. The engine gets the whole text each time, not only the change.
		String newString = s.toString();
	    mCocos2dxGLSurfaceView.insertText(newString, 0);
	    
        mText = s.toString();
	}

	private String mOriginText = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Android calls this before afterTextChanged for the same edit, so mStart and mText hold
        // the change start and the text before it.
        mStart = start;
        mText = s.toString();
    }
    private int mMultiLineModeFlag = 0;
    private int mStart = 0;
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        
        // IME_NULL covers the Enter key from a hardware keyboard, alongside the Done action from
        // the soft keyboard.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            /* Hide keyboard */
            this.mCocos2dxGLSurfaceView.requestFocus();

            // Only the view's own edit box sends text here, with type 1 rather than the type 0
            // used while typing.
            if(this.mCocos2dxGLSurfaceView.getCocos2dxEditText() == v) {    
                final String text = v.getText().toString();
                this.mCocos2dxGLSurfaceView.insertText(text, 1);
                Cocos2dxGLSurfaceView.closeIMEKeyboard();
            }
        }

        // Returning false leaves the event unconsumed, so the TextView's default action still
        // runs.
        return false;
    }
}
