/*
 * Implements the surface renderer by forwarding frames and size changes to the native engine. When
 * the surface is created, it reports the GL renderer string and a set of device identifiers, then
 * starts the engine with the screen size stored earlier by setScreenWidthAndHeight, so that call
 * must come first. Only after a successful start does it trigger GameAction(4) and clear the flag
 * that makes Java crashes get reported. The remaining methods pass text input, the back key, and
 * configuration and keyboard height changes straight to RelayNative.
 */
package com.tq.my;

import android.content.Context;
import android.util.Log;

import com.tq.base.C3SurfaceView;
import com.tq.base.DeviceInfo;
import com.tq.impt.RelayNative;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRender implements C3SurfaceView.Renderer {

	private int mScreenWidth;
	private int mScreenHeight;
	
	public GameRender(Context context) {
	}
	
	public void SetDeviceInfo(String pszGlInfo) {
		RelayNative.SetDeviceInfo(pszGlInfo);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		RelayNative.Render();
	}
	
	/**
	 * Stores the larger side as width, so a 1080 by 2340 portrait size becomes 2340 by 1080. Until
	 * this runs, both fields are 0.
	 */
	public void setScreenWidthAndHeight(int width,int height)
	{
		if (width<height)
		{
			mScreenWidth = height;
			mScreenHeight = width;
		}
		else {
			mScreenWidth = width;
			mScreenHeight = height;
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		RelayNative.onSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// glGetString needs a GL context, which is current on the render thread during this
		// callback.
		SetDeviceInfo(gl.glGetString(GL10.GL_RENDERER));
		String versionName = MainActivityBase.getVersionName();

		String strMac = DeviceInfo.getLocalMacAddress();
		String strMobileBuildModel = DeviceInfo.getOsBuildModel();
		String strMobileBuildVersion = DeviceInfo.getOsBuildVersionRelease();
		String strDeviceID = DeviceInfo.getDeviceID();
		
		String strDeviceIP = DeviceInfo.getDeviceIP();
		String strIMEI = DeviceInfo.getDeviceImei();
		String strIMSI = DeviceInfo.getDeviceImsi();
		String strNetType = DeviceInfo.getDeviceNetMode();
		String strICCID = DeviceInfo.getDeviceIccid();
		String oaid = DeviceInfo.getDeviceOaid();
		String strUDID = DeviceInfo.getDeviceUUID();
		String strUdidEx = DeviceInfo.getDeviceUUIDEx();
		String strUnionDeviceID = DeviceInfo.getUnionDeviceID();
		

		MainActivity.setBuglyUserId(strDeviceID);		
		RelayNative.InitSystemInfo(versionName, strMac, strMobileBuildModel, strMobileBuildVersion, strDeviceID,strDeviceIP,strIMEI,strIMSI,
				strNetType,strICCID,oaid,strUDID,strUdidEx,strUnionDeviceID);		
		Log.d("sjmy", "onSurfaceCreated InitEngine 1");
		// On any result other than 1 the method returns early, so GameAction(4) does not run and
		// mbIsNeedReportJavaCrash stays set.
		if ( 1 != RelayNative.InitEngine(mScreenWidth, mScreenHeight, 32820,true,MainActivity.mStrSDCardResPath,MainActivity.mStrAppResPath,"") )
		{
			Log.e("sjmy", "InitEngine failed!");
			return ;
		}		
		MainActivity.mInstance.GameAction(4);
		// ExceptionHandler reads this flag. Once it is cleared, Java crashes are still written to
		// file but no longer sent as error logs.
		MainActivity.mbIsNeedReportJavaCrash = false;
		Log.d("sjmy", "onSurfaceCreated InitEngine 2");
	}

    
	public void handleInsertText(final String text, int type)
	{
		RelayNative.nativeInsertText(text, type);
	}
	
	public void handleOnKeyBack()
	{
		RelayNative.nativeOnKeyBack();
	}
	
	public void handleOnConfigurationChanged()
	{
		Log.d("sjmy", "GameRender::handleOnConfigurationChanged");

		RelayNative.onConfigurationChanged();
	}
	
	public void KeyboardHeightChangeTo(int nHeight) {
		RelayNative.KeyboardHeightChangeTo(nHeight);
	}

}
