/*
 * Cocos2dxGLSurfaceView subclass that adds only a context constructor.
 */
package com.tq.my;

import android.content.Context;

import com.tq.edit.Cocos2dxGLSurfaceView;

public class GameView extends Cocos2dxGLSurfaceView {

	public GameView(Context context) {
		super(context);
	}
	
}
