/*
 * Extends MainActivityBase, records itself in mMainInstance, and turns audio files into text
 * through a single Audio2Text converter created on first use.
 */
package com.tq.my;

import android.os.Bundle;

import com.nd.media.amr.Audio2Text;

public class MainActivity extends MainActivityBase {
	
    public static  Audio2Text mConvert  = null;
	public static  MainActivity 	mMainInstance =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		mMainInstance =this;
		
	}

	public static void updateStatus(){
	}
	public static void shareSinaWeibo(String pImagePath, String str) {
		
	}

	public static void share2weixin(String pImagePath, int weixinType) {
         
	}   
	
    public static void audioToText(String filePath,String currentFile) {
        // The converter is built once, with the application context of mInstance and the
        // currentFile from the first call. currentFile on later calls is not used, and mInstance
        // must already be set.
        if(mConvert == null){
            mConvert = new Audio2Text();
            mConvert.init(mInstance.getApplicationContext(),currentFile);
        }
        mConvert.AudioToText(filePath);
    }

}
