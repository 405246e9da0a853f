/*
 * Shows a full-screen splash using the layout named activity_load when the app defines one. After
 * two seconds it starts MainActivity and finishes itself. The delayed start is posted on a Handler
 * that onDestroy clears.
 */
package com.tq.my;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class LoadActivity extends Activity {

	private static final int LOAD_DISPLAY_TIME = 2000;

	private Handler mHandler;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("sjmy", "LoadActivity");

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Resources res = getResources();
		if (res != null)
		{
			// getIdentifier returns 0 for a missing layout, which leaves the window without
			// content.
			int nViewID = res.getIdentifier("activity_load", "layout", getPackageName());
			if (nViewID > 0)
			{		
				setContentView(nViewID);
			}
		}

		mHandler = new Handler();
		mHandler.postDelayed(
				new Runnable()
				{
					public void run() 
					{
						Intent mainIntent = new Intent(LoadActivity.this, MainActivity.class);
						LoadActivity.this.startActivity(mainIntent);
						// Finishing removes the splash from the back stack, so Back from
						// MainActivity does not return here.
						LoadActivity.this.finish();
					}
				}, 
				LOAD_DISPLAY_TIME);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the delay (Back) cancels the start of MainActivity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
