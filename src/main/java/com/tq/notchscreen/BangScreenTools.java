package com.tq.notchscreen;

import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

import java.util.List;

/**
 * The notch support for this device: Huawei's and Oppo's by the maker, for any other the one
 * that ini/notchdevice.ini under the resource root describes, keyed by getSystemModel(). The
 * support is picked on first use, so the ini is read once.
 */
public class BangScreenTools implements BangScreenSupport {

    private static BangScreenTools mBangScreenTools;

    private BangScreenSupport mBangScreenSupport;

    public static synchronized BangScreenTools getBangScreenTools() {
        if (mBangScreenTools == null) {
            mBangScreenTools = new BangScreenTools();
        }
        return mBangScreenTools;
    }

    /**
     * The device model (ro.product.model), "" when it cannot be read.
     */
    public String getSystemModel() {
        return SystemProperties.getSingle().get("ro.product.model");
    }

    private BangScreenSupport getBangScreenSupport() {
        if (mBangScreenSupport == null) {
            if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                mBangScreenSupport = new HuaWeiBangScreen();
            } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                mBangScreenSupport = new OppoBangScreen();
            } else {
                mBangScreenSupport = new OtherBangScreen();
            }
        }
        return mBangScreenSupport;
    }

    @Override
    public boolean hasBangScreen(Window window) {
        return getBangScreenSupport().hasBangScreen(window);
    }

    @Override
    public List<Rect> getBangSize(Window window) {
        return getBangScreenSupport().getBangSize(window);
    }
}
