/*
 * Reports a notch when the package manager lists the feature
 * "com.oppo.feature.screen.heteromorphism" and the full-screen check passes. The size is not read
 * from the device. getBangSize returns one fixed rectangle, 216 by 54 pixels, centred on the top
 * edge of the current display width.
 */
package com.tq.notchscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.tq.my.MainActivityBase;

import java.util.ArrayList;
import java.util.List;

public class OppoBangScreen implements BangScreenSupport {

    @Override
    public boolean hasBangScreen(Window window) {
        boolean ret = false;
        if (window == null)
            return ret;
        Context context = window.getContext();
        // A null window gives false. The window's context is used without a null check.
        PackageManager packageManager = context.getPackageManager();
        ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if (true == ret) {
            ret = hasSettingFullScreen();
        }

        return ret;
    }

    /**
     * The same rule as elsewhere: true unless API 26+ and the decor view starts at a non-zero
     * screen x.
     */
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

    @Override
    public List<Rect> getBangSize(Window window) {
        List<Rect> ret = new ArrayList<Rect>();
        if (window == null)
            return ret;

        Context context = window.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        //屏幕的宽度
        int screenWidth = dm.widthPixels;

        // Fixed notch width in pixels. It does not depend on density.
        int widthValue = 216;

        Rect rect = new Rect();
        //居中对齐的区域
        rect.left = (screenWidth - widthValue) / 2;
        rect.right = rect.left + widthValue;

        rect.bottom = 54;
        rect.top = 0;
        ret.add(rect);

        return ret;
    }
}
