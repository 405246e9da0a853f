/*
 * Looks up notch data for the current device model in <SD card res path>/ini/notchdevice.ini,
 * once, in the constructor, and then serves it from fields. The model's section must contain
 * hasNotch=1 and the full-screen check must pass. Only then do NotchLeft, NotchRight, NotchTop and
 * NotchBottom fill the rectangle and set the flag. In every other case the flag stays false and
 * the rectangle stays all zero. initBangParm can also set both directly.
 */
package com.tq.notchscreen;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.tq.base.IniFile;
import com.tq.my.MainActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherBangScreen implements BangScreenSupport {

    /**
     * getBangSize returns this same Rect object each call, not a copy.
     */
    private Rect mRect;
    private boolean mIsBangScreen = false;

    public OtherBangScreen() {
        mRect = new Rect();
        mRect.bottom = 0;
        mRect.top = 0;
        mRect.right = 0;
        mRect.left = 0;

        // notch geometry per device model comes from an ini file on the SD card
        String systemModel = BangScreenTools.getBangScreenTools().getSystemModel();
        String SDCardPath = MainActivityBase.getSDCardResPath();
        // A missing model or SD card path leaves no notch.
        if( systemModel == null || systemModel.length() == 0 || SDCardPath == null || SDCardPath.length() == 0 ) {
            return;
        }
        File path = new File( SDCardPath + "/ini/notchdevice.ini") ;
        if(!path.exists()){
            return;
        }

        IniFile iniFile = new IniFile(path);

        // A non-numeric value makes parseInt throw out of the constructor, since nothing here
        // catches it.
        int hasNotch = Integer.parseInt( iniFile.get(systemModel,"hasNotch", "0") );
        if ( 1 != hasNotch) {
            return;
        }

        boolean hasSettingFullScreen = hasSettingFullScreen();
        if( false == hasSettingFullScreen ) {
            return;
        }

        String NotchLeft = iniFile.get(systemModel, "NotchLeft", "0");
        String NotchRight = iniFile.get(systemModel, "NotchRight", "0");
        String NotchTop = iniFile.get(systemModel, "NotchTop", "0");
        String NotchBottom = iniFile.get(systemModel, "NotchBottom", "0");

        // Example: values 440, 640, 0 and 80 give a rectangle from (440, 0) to (640, 80).
        initBangParm( true, Integer.parseInt(NotchLeft), Integer.parseInt(NotchRight),Integer.parseInt(NotchTop),Integer.parseInt(NotchBottom) );
    }


    /**
     * The values are stored as given, with no ordering or range check.
     */
    public void initBangParm( boolean isBangScreen, int leftParm, int rightParm, int topParm, int bottomParm ) {
        mIsBangScreen = isBangScreen;
        if (mRect == null)
            mRect = new Rect();

        mRect.bottom = bottomParm;
        mRect.top = topParm;
        mRect.right = rightParm;
        mRect.left = leftParm;
    }

    /**
     * The window is ignored. The answer was fixed when the object was constructed.
     */
    @Override
    public boolean hasBangScreen(Window window) {
        return mIsBangScreen;
    }

    @Override
    public List<Rect> getBangSize(Window window) {
        List<Rect> ret = new ArrayList<Rect>();
        ret.add(mRect);
        return ret;
    }

    public boolean hasSettingFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainActivityBase mainAct = MainActivityBase.mInstance;
            View decorView = mainAct.getWindow().getDecorView();
            if (decorView != null) {
                int x[] = new int[2];
                decorView.getLocationOnScreen(x);

                if (x[0] == 0) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
