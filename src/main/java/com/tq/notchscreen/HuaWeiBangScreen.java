/*
 * Detects and measures a display notch through Huawei's HwNotchSizeUtil class, reached by
 * reflection so the code still runs on devices without that class. hasBangScreen reports a notch
 * only when that class says so and the full-screen check passes. getBangSize builds one rectangle,
 * centred at the top of the screen, from the reported width and height. A failure is logged and
 * gives false or an empty list.
 */
package com.tq.notchscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.tq.my.MainActivityBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaWeiBangScreen implements BangScreenSupport {

	/**
	 * Loaded once by getBangSize and then reused. hasBangScreen loads its own copy on each call.
	 */
	private Class hwBangSizeUtil;

	@Override
	public boolean hasBangScreen(Window window) {
		boolean ret = false;
		try {
			Class HwNotchSizeUtil = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
			if( true == ret ) {
				ret = hasSettingFullScreen();
			}
		} catch (ClassNotFoundException e) {
			Log.e("sjmy", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("sjmy", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("sjmy", "hasNotchInScreen Exception");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * On API 26 and later this is true only when the decor view's left edge is at screen x 0. A
	 * null decor view, or an older API level, gives true. MainActivityBase.mInstance must be set.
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
		if (window == null) {
			return ret;
		}
		Rect rect = new Rect();
		try {
			Context context = window.getContext();

			if( hwBangSizeUtil == null && context != null )
			hwBangSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");

			if( hwBangSizeUtil == null )
				return ret;

			// returns {width, height} of the notch
			Method get = hwBangSizeUtil.getMethod("getNotchSize");
			int[] bangSize = (int[]) get.invoke(hwBangSizeUtil);
			if (bangSize == null) {
				return ret;
			}
			Resources resources = context.getResources();
			if (resources == null) {
				return ret;
			}

			// Example: a width of 1080 with a notch of {200, 80} gives left 440, right 640, top 0
			// and bottom 80.
			rect.left = (resources.getDisplayMetrics().widthPixels - bangSize[0]) / 2;
			rect.bottom = bangSize[1];
			rect.right = rect.left + bangSize[0];
			rect.top = 0;
			ret.add(rect);
		} catch (Exception ex) {
			Log.e("sjmy",ex.toString());
		} catch (Throwable e) {
			Log.e("sjmy",e.toString());
		}
		return ret;
	}

}
