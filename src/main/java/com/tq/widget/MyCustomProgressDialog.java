/*
 * A full-screen loading dialog that shows a progress bar, a rotating status message and a version
 * line, with its layout and views found by resource name through MainActivityBase. setTaskMsg
 * rebuilds the message list, with the given text first and then any numbered string resources that
 * exist. It then restarts a Handler-posted Runnable that shows one entry every five seconds and
 * wraps to the start, and endTaskMsgLoop stops that chain. setMax and setProgress pass straight to
 * the bar, and each method that uses a view does nothing when that view was not found.
 */
package com.tq.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tq.base.ResourceCopy;
import com.tq.my.MainActivityBase;

import java.util.ArrayList;
import java.util.List;

public class  MyCustomProgressDialog extends Dialog 
{
	private SaundProgressBar mPbar = null;
	private TextView mtvMsg = null;
	private TextView mtvApkVersion = null;
	
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	
	private List<String> mTaskMsgList = null;
	private int mCurTaskMsgPos = 0;
	
	private static final int TASK_MSG_AMOUNT = 10;
	private static final int CHANGE_MSG_DISPLAY_TIME = 5000;
		
	public MyCustomProgressDialog(Context context, int theme) 
	{
		super(context, theme);
		
		// Layout and view IDs are resolved by name at runtime, so a result of 0 or less means the
		// resource is absent and the matching view field stays null.
		int layoutres = MainActivityBase.getLayoutResID("mycustomprogressdialog"); 
		if(layoutres > 0)
		{
			this.setContentView(layoutres);			
		}
		
		// Hides the status and navigation bars and lays content out as if they were absent, so the
		// dialog covers the whole screen.
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
		
		int id_loadingmsg = 0;
		id_loadingmsg = MainActivityBase.getIDResID("id_tv_loadingmsg");
		if(id_loadingmsg > 0) { mtvMsg = this.findViewById(id_loadingmsg); }
		
		int id_regularprogressbar = 0;
		id_regularprogressbar = MainActivityBase.getIDResID("regularprogressbar");
		if(id_regularprogressbar > 0)
		{
	        mPbar = this.findViewById(id_regularprogressbar);
	
	        // Starts at 0 of 100 until a caller sets its own maximum through setMax.
	        mPbar.setMax(100);
	        mPbar.setProgress(0);
	        mPbar.setVisibility(View.VISIBLE);
		}
		
        int id_apk_version = 0;
        id_apk_version = MainActivityBase.getIDResID("apk_version");
        if(id_apk_version > 0) { mtvApkVersion = this.findViewById(id_apk_version); }
        
        mTaskMsgList = new ArrayList<String>();
        mHandler = new Handler();
        mRunnable = new Runnable() 
        {			
			@Override
			public void run() 
			{
				if(mtvMsg != null && mTaskMsgList != null)
				{
					int totalmsg = mTaskMsgList.size();
					
					// The bounds check also ends the loop when the list is empty, because then no
					// further post is made.
					if(mCurTaskMsgPos >= 0 && mCurTaskMsgPos < totalmsg)
					{
						mtvMsg.setText(mTaskMsgList.get(mCurTaskMsgPos));
						
						// Example: with 3 messages the shown positions go 0, 1, 2, 0, 1 and so on.
						mCurTaskMsgPos = (mCurTaskMsgPos + 1) % totalmsg;
						
						// Reposts itself, so the chain keeps running until endTaskMsgLoop or the
						// next setTaskMsg removes it.
						mHandler.postDelayed(mRunnable, CHANGE_MSG_DISPLAY_TIME);
					}
				}
			}
		};
	}
	
	/**
	 * Resets to position 0 and fills the list with firsttask, followed by whichever of the strings
	 * my_task_msg0 to my_task_msg9 exist; missing ones are skipped, so the list holds 1 to 11
	 * entries.
	 */
	private void loadTaskMsg(String firsttask)
	{
		if(mTaskMsgList == null) { return; }		
		
		mCurTaskMsgPos = 0;
		
		mTaskMsgList.clear();
		mTaskMsgList.add(firsttask);
		
		for(int i = 0; i < TASK_MSG_AMOUNT; i++)
		{
			int stringid = MainActivityBase.getStringResID("my_task_msg" + i);
			if(stringid > 0)
			{
				String msg = MainActivityBase.GetInstance().getString(stringid);				
				mTaskMsgList.add(msg);
			}			
		}
	}
	
	public void setMax(int max)
	{
		if(mPbar != null) { mPbar.setMax(max); }
	}
	
	public void setProgress(int pos)
	{
		if(mPbar != null) { mPbar.setProgress(pos); }
	}
	
	public void endTaskMsgLoop()
	{
		if(mHandler != null && mRunnable != null)
		{
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	public void setTaskMsg(String msg)
	{
		loadTaskMsg(msg);
		
		if(mHandler != null && mRunnable != null)
		{
			// the loop of an earlier call stops, so only one chain runs
			mHandler.removeCallbacks(mRunnable);
			//first show this msg now
			mHandler.postDelayed(mRunnable, 0);
		}
	}
	
	public void setMessage(String msg)
	{
		if(mtvMsg != null) { mtvMsg.setText(msg); }
	}
		
	public void initApkVersion(Context context)
	{
        if(mtvApkVersion != null)
        {
            // Joins the package name, the app version name and the two versions read from the
            // SD-card resource path, separated by single spaces.
            String versionText = context.getPackageName() + " " + MainActivityBase.getVersionName() + " " + ResourceCopy.GetDstVersion(MainActivityBase.getSDCardResPath()) + " " + ResourceCopy.GetLibVersion(MainActivityBase.getSDCardResPath());
            mtvApkVersion.setText(versionText);
            // An alpha of 0x55 (85 of 255) draws the white text at about one-third opacity.
            mtvApkVersion.setTextColor(0x55FFFFFF);
        }
	}
}
