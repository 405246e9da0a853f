/*
 * Base AppCompat activity that routes runtime permission requests and their results through
 * PermissionHelper, hides the action bar, and installs a process-wide uncaught exception handler.
 */
package com.tq.my;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tq.base.PermissionHelper;

public class BaseActivity extends AppCompatActivity {
	
	/**
	 * Each permission in this list needs a runtime grant from the user on Android 6.0 and later.
	 */
	public  String[] mPermissions = {
		    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE,
		  };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("sjmy", "BaseActivity::onCreate begin");

		super.onCreate(savedInstanceState);

	}

	/**
	 * The helper's callbacks can only fire if results come back through onRequestPermissionsResult
	 * below, which forwards them to the same helper.
	 */
	public static void runOnPermissionGranted(Activity mainActivity,Runnable grantedCallback, Runnable deniedCallback, String... permissions) {
		PermissionHelper.runOnPermissionGranted(mainActivity,grantedCallback, deniedCallback, permissions);
	}   
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);//权限申请返回结果
    }	

	public void hideActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null == actionBar) {
			return;
		}

		actionBar.setTitle("");
		// The drawable is looked up by name. getIdentifier returns 0 when it is missing, and the
		// icon is then left unchanged.
		int nResID = getResources().getIdentifier("bg_transparency", "drawable", getPackageName());
		if (nResID > 0) {
			Drawable drawableTransparency = getResources().getDrawable(nResID);
			if (drawableTransparency != null) {
				drawableTransparency.setAlpha(0);
				actionBar.setIcon(drawableTransparency);
			}
		}

		// Title and icon are blanked before hiding, so they stay empty if the bar is shown again.
		actionBar.hide();
	}

    public void setThreadDefaultUncaughtExceptionHandler(ExceptionHandler pExceptionHandler)
	{
        // Replaces the handler for every thread in the process, not only the calling thread.
        Thread.setDefaultUncaughtExceptionHandler(pExceptionHandler);
    }
    public static void postBuglyCatchedExceptionBase(String pStrDesc)
	{
    }

	public void setBuglyUserSceneTagBase(int userSceneTag)
	{
	}
	public static void postBuglyCatchedExceptionBase(Throwable e,Thread thread)
	{
	}
	public static void setBuglyUserIdBase(String pStrUserId)
	{
	}
}
