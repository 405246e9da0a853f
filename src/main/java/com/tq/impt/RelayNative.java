/*
 * Declares the Java entry points into the native engine as static native methods. They cover
 * engine lifecycle, display and configuration changes, device information, text and key input,
 * touch and gesture events, and network and video events. The class also keeps a static
 * MainActivity reference set by setActivityMain.
 */
package com.tq.impt;

import com.tq.my.MainActivity;

public class RelayNative {
	
    private static MainActivity mActivityMain;

    public static void setActivityMain(MainActivity mainActivity) {
        RelayNative.mActivityMain = mainActivity;
    }

	/**
	 * GameRender treats a return of 1 as success and stops start-up on any other value.
	 */
	public static native int InitEngine(int width, int height, int screenDensityDpi,boolean bIsDebug,String pStrSDCardRoot,String pStrResRoot,String pStrAssetsPath);
	public static native void onSurfaceChanged(int width, int height);
	public static native void Render();
	public static native void DestroyEngine();
    public static native void onConfigurationChanged();
    public static native void KeyboardHeightChangeTo(int nKeyboardHeight);
	public static native void InitSystemInfo(String strVersionName, String strMac, String strMobileBuildModel, String strMobileBuildVersion,
                                             String strDeviceID, String strDeviceIP, String strIMEI, String strIMSI, String strNetType, String strICCID,
                                             String oaid, String strUDID, String strUdidEx,String unionDeviceId);
	public static native void SetDeviceInfo(String pszGlInfo);
	public static native void SetFullResPackage(int nSetFullResPackage);
	/**
	 * GameRender.handleInsertText forwards its type argument here unchanged: 0 comes from text
	 * changes in the edit wrapper and 1 from a confirmed editor action.
	 */
	public static native void nativeInsertText(final String text,int type);
	public static native void nativeOnKeyBack();
	public static native void TrySendMsgUserPercentCoversion(int sjmyCode);
	public static native boolean OnSingleTap(float x, float y);
    public static native boolean OnDoubleTap(float x, float y);
    public static native boolean OnTouchBegin(float x, float y, long timeout);
    public static native boolean OnTouchMove(float x, float y, long timeout);
    public static native boolean OnTouchEnd(float x, float y, long timeout);
	public static native void OnLongPress(float x, float y);
	public static native void OnScale(float x, float y, float sx);
	public static native boolean OnFling(float x, float y, float x1, float y1, float sx, float ys);
	public static native void OnInputString(String str);
    public static native void nativeOnNetWorkChange(int nNetWorkChange);
    public static native void OnPlayVideoEvent(int video);

}
