package com.tq.notchscreen;

import android.graphics.Rect;
import android.view.Window;

import java.util.List;

/**
 * Implementations return true from hasBangScreen when a notch applies.
 */
public interface BangScreenSupport {
	public boolean hasBangScreen(Window window);

	public List<Rect> getBangSize(Window window);
}
