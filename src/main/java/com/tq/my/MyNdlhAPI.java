/*
 * Bridges a native game library and the NdlhAPI SDK. Static fields cache product defaults, the
 * init result, the channel and the app id. InitAPI registers a callback whose handlers parse SDK
 * messages and pass results to the native methods, and most handlers do so only once
 * MainActivity.m_bLoadGameSoOK is set. The extra-data message with code 10000 is stored even
 * before that flag is set. initResult later replays the stored init code and that message. The
 * remaining static methods forward lifecycle events to NdlhAPI, or start login and payment through
 * myLogin and myCharge.
 */
package com.tq.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lh.cn.NdlhAPI;
import com.tq.base.MyLog;
import com.xsj.crasheye.Crasheye;

public class MyNdlhAPI {
	
	/**
	 * Defaults set by InitProductInfo. myCharge reads the coin name and description on its normal
	 * path, and reads the product id when the caller passes an empty one.
	 */
	public static String strProductId = "";
	public static String strCoinName = "";
	public static String strProductName = "";
	public static String strProductDesc = "";
	public static String strCustomData = "";
	
	/**
	 * Last code given to OnInitResult. It stays 0 until that callback runs, and initResult sends
	 * it to native code.
	 */
	public static int nInitCode;
	/**
	 * Channel and app id are parsed from a "<channel> <appId>" message, either on init or on login
	 * code 999. nativeOnLogin receives both.
	 */
	public static int nChannel;
	public static String idApp = "";
	
	/**
	 * Last data carried by extra-data code 10000, with a default of "0". initExtraData replays it.
	 */
	public static String strYYB_AUTO_LOGIN_MSG = "0";

	/**
	 * An nType of 4 makes myCharge send a subscription charge with the coin name "card".
	 */
	public static final int PRIVILEGE_SUBSCRIBE_CODE = 4;

	/**
	 * An nType of 5 makes myCharge rebuild the product name from a coin count.
	 */
	public static final int PURCHASE_BUY_EMONEY = 5;

	public static final int YYB_AUTO_LOGIN_MSG_CODE = 10000;
	
	/**
	 * Implemented in the game library. The callbacks reach them only after the load flag is set.
	 */
	public static native void nativeOnRecharge(int i);
	public static native void nativeOnLogout(int i);
	public static native void nativeOnInitResult(int i);
	public static native void nativeOnLogin(int i,int j,String strAccountId,String strAccountName,
						   String strSessionId,String strToken,String strAppID );
	public static native void nativeOnExtraData(int i, String strExtraData);
	
	public static String strXGChannelID = "";
	
	public static void InitProductInfo(String strRealIdProduct,String strRealCoinName,
							    String strRealProductName,String strRealProductDesc,String strMyCustomData )
	{
		strProductId = strRealIdProduct;
		strCoinName=strRealCoinName;
		strProductName=strRealProductName;
		strProductDesc=strRealProductDesc;
		strCustomData=strMyCustomData;
	}


	/**
	 * Crasheye is set up first, then NdlhAPI is initialised with the callback that drives every
	 * later event.
	 */
	public static void InitAPI(Context context){
		Crasheye.initWithNativeHandle(context, "YOUR_CRASHEYE_APP_KEY");
		NdlhAPI.InitAPI(context,new NdlhAPI.CallBack() {
			@Override
			public void OnInitResult(int code, String msg) {
				MyLog.Logout("sjmy","sjmy OnInitResult! code=" + code + "; msg=" + msg);

				// msg carries "<channel> <appId>"
				try{
					// A message of another token count (a failed init sends "") keeps the old
					// channel and app id; the init result is stored and passed on all the same.
					String[] msgS = msg.split(" ");
					if (msgS.length==2) {
						String strChannel = msgS[0];
						String strApp = msgS[1];

						idApp = strApp;
						// idApp is assigned before the parse. A non-numeric channel therefore
						// updates idApp, throws NumberFormatException (caught below) and keeps the
						// old nChannel.
						nChannel = Integer.parseInt(strChannel);
					}
				}
				catch (Exception ex)
				{
					MyLog.Logout("sjmy","OnInitResult: error" + ex.getMessage());
				}

			    // The code is stored whatever the message held, so initResult can report it later.
			    nInitCode = code;
			    MainActivity.mInstance.GameAction(0);
			    
			}

			@Override
			public void OnLogin(int code, String msg, String strAccountId,String strAccountName,
								String strSessionId, String strToken) {
				// Events that arrive before the game library is loaded are logged and dropped.
				// Nothing queues them.
				if( !MainActivity.m_bLoadGameSoOK ){
					Log.e("sjmy", "sjmy OnLogin before Load Game So OK!");
					return;
				}
		    	try{
		    		MyLog.Logout("sjmy","OnLogin!");
		    		MyLog.Logout("sjmy","code:" + code);
					MyLog.Logout("sjmy","msg = " + msg);
					MyLog.Logout("sjmy","accountId:" + strAccountId);
					MyLog.Logout("sjmy","accountName:" + strAccountName);
					// Code 999 carries "<channel> <appId>" in msg and is then treated as success
					// (1). A token count other than 2 keeps the old channel and app id.
					if( code == 999 )
					{
						try
						{
							String[] msgS = msg.split(" ");
							if (msgS.length==2) {
								String strChannel = msgS[0];
								String strApp = msgS[1];

								idApp = strApp;
								nChannel = Integer.parseInt(strChannel);
							}
						}
						catch (Exception ex)
						{
							MyLog.Logout("sjmy","OnLogin: error" + ex.getMessage());
						}
						// From here a 999 follows the same path as a success code.
						code = 1;
					}
					
					if( code == 1) 
					{
	    				// Example: code 999 with msg "12 abc" sets nChannel to 12 and idApp to
	    				// "abc", then calls nativeOnLogin(1, 12, ..., "abc").
	    				MyNdlhAPI.nativeOnLogin(code,nChannel,strAccountId,strAccountName,strSessionId,strToken,idApp);
						return;
					}
					// Any code other than 1 or 999 ends here for the coolpad package. Every other
					// package calls Login again, so each failure starts a new login attempt.
					if( context.getPackageName().equals("com.tq.my.coolpad"))
						return;
					
					NdlhAPI.Login();
				}
		    	catch(Exception ex)
		    	{
		    		MyLog.Logout("sjmy","OnLogin: error" + ex.getMessage());
		    	}
			}

			@Override
			public void OnLogout(int code, String msg) {
				if( !MainActivity.m_bLoadGameSoOK ){
					Log.e("sjmy", "sjmy OnLogout before Load Game So OK!");
					return;
				}
				MyLog.Logout("sjmy","sjmy OnLogout! code=" + code + " msg=" + msg);
				// Code 1 notifies native code and then restarts login. Code 2 only notifies. Any
				// other code is ignored.
				if(1 == code ){
			    	MyNdlhAPI.nativeOnLogout(code);
			    	NdlhAPI.Login();
				}
				else if(2 == code ){
			    	MyNdlhAPI.nativeOnLogout(code);
				}
			}

			@Override
			public void OnExtraData(int iCode, String strData) {
				MyLog.Logout("sjmy","sjmy OnExtraData! code=" + iCode + "; msg=" + strData);
				// Checked before the load flag, so this message is kept even when it arrives
				// early. initExtraData delivers it later.
				if( YYB_AUTO_LOGIN_MSG_CODE == iCode ) {
					strYYB_AUTO_LOGIN_MSG = strData;
					return;
				}
				if( !MainActivity.m_bLoadGameSoOK ){
					Log.e("sjmy", "sjmy OnExtraData before Load Game So OK!");
					return;
				}
				// Code 3000 is sent over HTTP, and 3001 is also shown to the user. All other codes
				// go to native code.
				if(3000 == iCode) {
					MainActivity.mInstance.sendErrorLogToHttp(strData);
				}  else if(3001 == iCode) {
					MainActivity.mInstance.sendErrorLogToHttp(strData);
					MainActivity.mInstance.showTipsDialg(strData);
				}else {
					MyNdlhAPI.nativeOnExtraData(iCode, strData);
				}
			}

			@Override
			public void OnRecharge(int code, String msg) {
				if( !MainActivity.m_bLoadGameSoOK ){
					Log.e("sjmy", "sjmy OnRecharge before Load Game So OK!");
					return;
				}
		    	MyLog.Logout("sjmy","sjmy OnRecharge!");
		    	MyNdlhAPI.nativeOnRecharge(code); 
			}

			@Override
			public void OnExit(int code, String msg) {
				MyLog.Logout("sjmy","sjmy OnExit!");
				MainActivity.exitGame();
			}
		});
	}

	/**
	 * Sends the stored code-10000 data to native code. Nothing is sent if the game library is not
	 * loaded yet.
	 */
	public static void initExtraData() {
		if( !MainActivity.m_bLoadGameSoOK ){
			Log.e("sjmy", "sjmy OnExtraData before Load Game So OK!");
			return;
		}
		MyLog.Logout("sjmy","sjmy OnExtraData! code=" + YYB_AUTO_LOGIN_MSG_CODE + "; msg=" + strYYB_AUTO_LOGIN_MSG);
    	MyNdlhAPI.nativeOnExtraData(YYB_AUTO_LOGIN_MSG_CODE,strYYB_AUTO_LOGIN_MSG);
	}

	/**
	 * Native code receives the stored init code first, then the stored extra data.
	 */
	public static void initResult() {
    	MyNdlhAPI.nativeOnInitResult(nInitCode);
		initExtraData();
	}

	
    public static void OnCreateParam(Message msg)
    {
    }
	
	public static void onPause(Context context){
	}
	
	public static void onResume(Context context) { }

	public static void onCreate(Context context, Bundle savedInstanceState) {
		NdlhAPI.onCreate(context, savedInstanceState);
	}
	
	public static void onStart() {
		NdlhAPI.onStart();
	}
	
	public static void onRestart() {
		NdlhAPI.onRestart();
	}

	public static void onResume() {
		NdlhAPI.onResume();
	}

	public static void onPause() {
		NdlhAPI.onPause();
	}

	public static void onStop() {
		NdlhAPI.onStop();
	}

	public static void onDestroy() {
		NdlhAPI.onDestroy();
	}

    public static void Exit()
    {
    	NdlhAPI.Exit();
    }
    
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		NdlhAPI.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onNewIntent(Intent data) {
		NdlhAPI.onNewIntent(data);
	}
	
	public static void QuitDlg()
	{
	}
	
	/**
	 * LoginType is set before Login so the SDK call sees the requested type.
	 */
	public static void myLogin(int nType)
	{
		MyLog.Logout("sjmy","myLogin called!nType=" + nType);
	    NdlhAPI.LoginType = nType;
	    NdlhAPI.Login();
	}
	
	public static void myCharge(int nType,int nRealPrice,int nCount,int nGameServerid,String strMyCustomData,String strExpand,String strRealProductId,String strProductName)
	{	
		// This is plain int arithmetic. Example: price 6 with count 2 gives 12, which becomes 1200
		// cents.
		int nRealTotalPrice = nRealPrice * nCount;
		int totalRmbCent = nRealTotalPrice * 100;
		String strCoinNum = "27";

		// The subscription path passes the caller's product id and name unchanged, with the fixed
		// description "PrivilegeSubscribe".
		if (nType == PRIVILEGE_SUBSCRIBE_CODE) {
			Log.d("sjmy", "myCharge totalRmbCent=" + totalRmbCent + " strCoinName=" + strCoinName + " nCount=" + nCount
					+ " strRealProductId=" + strProductId + " strProductDesc=" + strProductDesc + "nGameServerid="
					+ nGameServerid + " strMyCustomData=" + strMyCustomData);

			MyLog.Logout("sjmy", "subscribe totalRmbCent=" + totalRmbCent + " nCount=" + nCount + " strRealProductId="
					+ strRealProductId + "nGameServerid=" + nGameServerid + " strMyCustomData=" + strMyCustomData + "strProductName=" + strProductName);

			NdlhAPI.Charge(totalRmbCent, "card", nCount, strRealProductId, strProductName, "PrivilegeSubscribe",
					nGameServerid, strExpand, strMyCustomData);
		} else {
			if (nType == PURCHASE_BUY_EMONEY) {
				// coin amount followed by the configured product name
				strProductName = (nRealTotalPrice * Integer.parseInt(strCoinNum)) + MyNdlhAPI.strProductName;
			}

			MyLog.Logout("sjmy", "myCharge strProductId=" + strRealProductId + " MyNdlhAPI.strProductId=" + strProductId);
			// The stored id replaces the caller's id only when the caller passes "" and the stored
			// id is not "-1". Otherwise the caller's id is used, even if it is empty.
			if (!strProductId.equals("-1") && strRealProductId.equals("") )
			{
				strRealProductId = strProductId;
			} else {
				MyLog.Logout("sjmy", "myCharge use native!");
			}

			Log.d("sjmy", "myCharge totalRmbCent=" + totalRmbCent + " nType=" + nType + " strCoinName=" + strCoinName + "strProductName=" + strProductName + " nCount=" + nCount
					+ " strRealProductId=" + strProductId + " strProductDesc=" + strProductDesc + "nGameServerid="
					+ nGameServerid + " strMyCustomData=" + strMyCustomData);
			MyLog.Logout("sjmy", "myCharge totalRmbCent=" + totalRmbCent + " strCoinName=" + strCoinName + " nCount="
					+ nCount + " strRealProductId=" + strRealProductId + " strProductDesc=" + strProductDesc
					+ "nGameServerid=" + nGameServerid + " strMyCustomData=" + strMyCustomData);

			// The stored coin name and description from InitProductInfo are used here.
			NdlhAPI.Charge(totalRmbCent, strCoinName, nCount, strRealProductId, strProductName, strProductDesc,
					nGameServerid, strExpand, strMyCustomData);
		}
		
	}
	
	/**
	 * The id and body are logged and then forwarded unchanged.
	 */
	public static void sendMessage(String msgId, String msgbody){
		Log.d("sjmy", "SendMessage msgId=" + msgId + " msgJsonBody=" + msgbody);
		MyLog.Logout("sjmy","SendMessage msgId=" + msgId + " msgJsonBody=" + msgbody );
		NdlhAPI.SendMessage(msgId, msgbody);
	}


	
}
