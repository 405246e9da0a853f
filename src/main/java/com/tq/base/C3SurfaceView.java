package com.tq.base;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL surface: the platform GLSurfaceView, with its renderer type under this name.
 */
public class C3SurfaceView extends GLSurfaceView {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public C3SurfaceView(Context context) {
		super(context);
	}
}
