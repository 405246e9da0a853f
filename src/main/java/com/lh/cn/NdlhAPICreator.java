/*
 * Bridges a host game's account, payment, exit and messaging calls to the BDGameSDK. Public entry
 * points such as Login, Logout, Charge and Exit only post messages to s_handler. The handler then
 * runs the matching do* method on its own thread, and that method calls a platform* method that
 * drives the SDK. Results go back through base-class callbacks such as OnInitResult, OnLogin,
 * OnLogout, OnRecharge, OnExit and OnExtraData. InitAPI must succeed first, because every entry
 * point uses s_handler. Static state is shared across calls: the login and init flags, and charge
 * fields that doCharge caches until the order result reaches onGetOrder and platformCharge.
 */
package com.lh.cn;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NdlhAPICreator extends NdlhAPICreatorbase
{
	/**
	 * Indexes passed to getConfigParam: InitAPI reads the platform id, domain and app id entries,
	 * and platformInit reads the app key entry.
	 */
	public static final int CONIFG_INDEX_PLATFORM_ID = 0;
	public static final int CONIFG_INDEX_DOMAIN      = 1; 
	public static final int CONIFG_INDEX_APP_ID      = 2; 
	public static final int CONIFG_INDEX_ORITATION   = 3;
	public static final int CONIFG_INDEX_ISDEBUG     = 4;
	public static final int CONIFG_INDEX_APPKEY      = 5;
	
	private static final String LOG_TAG = "com.nd.lh.NdlhAPICreator";  
	protected static final int MSG_EXIT = 120;
	
    /**
     * "0" makes platformInit request landscape orientation; any other value requests portrait.
     */
    protected static String s_orientation = "0";
   	protected static final int MSG_SWITCH_ACCOUNT = 1110;

    private static ActivityAdPage mActivityAdPage;
    private static ActivityAnalytics mActivityAnalytics;
    
	/**
	 * Runs the base initialisation, reads the config and builds the message handler, then queues
	 * the init message, so the SDK itself is initialised asynchronously after this returns true.
	 */
	public static boolean InitAPI(Object obj, Handler callback){ 	
		Log.d(LOG_TAG,"NdlhAPICreator.InitAPI AAA");
		if (NdlhAPICreatorbase.InitAPI(obj, callback) == false)
		{
			Log.d(LOG_TAG,"NdlhAPICreator.InitAPI bbb");
			return false;
		}
		
		Log.d(LOG_TAG,"NdlhAPICreator.InitAPI CCC");
		
		// 读取配置信息
		s_platfomrId = NdlhAPICreator.getConfigParam(CONIFG_INDEX_PLATFORM_ID);
		// The platform id and server name gate the whole setup below.
		s_serverName = NdlhAPICreator.getConfigParam(CONIFG_INDEX_DOMAIN);
	
		s_appId = NdlhAPICreator.getConfigParam(CONIFG_INDEX_APP_ID);
		
		s_isOldFormat = "1";

		// Returning here happens before s_handler is built, so no init message is posted.
		if (s_platfomrId.equalsIgnoreCase("") 
			|| s_serverName.equalsIgnoreCase("")
			)
		{
			return false;
		}

		// The no-argument Handler binds to the calling thread's Looper, so InitAPI must run on a
		// thread that has one, and every do* method runs on that thread.
		s_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 103: // init
						NdlhAPICreator.doInit(msg.getData());
						break;
				case 100: // login
						NdlhAPICreator.doLogin(); 
						break; 
				case 102: // logout
						NdlhAPICreator.doLogout();
						break;
				case MSG_EXIT:
						NdlhAPICreator.doExit();
						break;
				case 101: // charge
						NdlhAPICreator.doCharge(msg.getData());
						break;
				case MSG_SWITCH_ACCOUNT:
						NdlhAPICreator.doSwitchAccount(msg.getData());
						break;
				case 108: // order result
						// Expects a JSON object with FLAG and OrderId. A FLAG of "K" in either
						// case counts as success. For example, {"FLAG":"k","OrderId":"A1"} leads
						// to platformCharge("A1", ...). Any parse, cast or missing-key error
						// becomes onGetOrder(false, "").
						String onGetOrderResult = msg.getData().getString("ND_LH_API_ON_GET_ORDER");
						JSONObject objectGetOrder;
						try
						{
							objectGetOrder = (JSONObject) new JSONTokener(onGetOrderResult).nextValue();
							String strFlag = objectGetOrder.getString("FLAG");
							String strresultOrderId = objectGetOrder.getString("OrderId");
							onGetOrder(strFlag.equalsIgnoreCase("K"), strresultOrderId);
						} catch (Exception e) {
							onGetOrder(false, "");
						}
						break;
				case 109: // account id result
					// Expects AccountId and AccountName. On success it reports a login with
					// mSessionId and marks the user logged in. A parse, cast or missing-key
					// failure reports a failed login instead.
					String onGetAccountIdResult = msg.getData().getString("ND_LH_API_ON_GET_ACCOUNT_ID");
						JSONObject objectGetAccountId;
						try
						{
							objectGetAccountId = (JSONObject) new JSONTokener(onGetAccountIdResult).nextValue();
							if (objectGetAccountId != null)
							{
								String nd_userid = objectGetAccountId.getString("AccountId");
								String nd_user_name = objectGetAccountId.getString("AccountName");
								s_accountid = nd_userid;
								s_accountname = nd_user_name;
                                OnLogin(1, "", s_accountid, s_accountname, mSessionId, "");
                                s_bLogin = true;
							}else
								OnLogin(0, "", "","","","");
						} catch (Exception e) {
							OnLogin(0, "", "","","","");
						}
						break;
				default:
					break;			
				}
			}
		};
		
		// Init is always queued through the handler, never run inline.
		InitCpp();
		
		return true;
	}
			
	public static void InitCpp()
	{
		s_handler.sendEmptyMessage(103);
	}
	
	public static void doInit(Bundle data)
	{
		Log.d(LOG_TAG, "NdlhAPICreator.doInit");
		// s_init is set only by the successful SDK init callback. After that, a repeated init
		// re-reports success instead of initialising the SDK again.
		if (s_init) {
			Log.d(LOG_TAG, "NdlhAPICreator.doInit twice error");
			OnInitResult(1, s_platfomrId);
			return;
		}
		NdlhAPICreator.platformInit();
	}
	
	/**
	 * When a user is already logged in, both branches end in platformLogout, so this call does not
	 * open a login screen; the caller has to call Login again afterwards.
	 */
	public static void Login()
	{
		Log.d(LOG_TAG, "NdlhAPICreator.Login");
		if( s_bLogin )
        {
            if(NdlhAPI.LoginType == NdlhAPI.SWITCH_ACCOUNT){
                Log.d(LOG_TAG, "NdlhAPICreator.Login switch");
                s_handler.sendEmptyMessage(MSG_SWITCH_ACCOUNT);
            }else
                NdlhAPICreator.Logout();

            return;
        }
		s_handler.sendEmptyMessage(100);
		Log.d(LOG_TAG, "NdlhAPICreator.Login end");
	}
	
	public static void doLogin(){
 		Log.d(LOG_TAG, "NdlhAPICreator.doLogin");
 		platformLogin();
 	}
	
	public static void Logout()
	{
		// Goes through the handler, so doLogout runs on the handler's thread.
		s_handler.sendEmptyMessage(102);
	}
	
	public static void doLogout()
	{		
		Log.d(LOG_TAG, "NdlhAPICreator.doLogout");
		// platformLogout clears the login flag and reports OnLogout(1) before the SDK logout.
		platformLogout();
	}

    public static void doSwitchAccount(Bundle data)
    {
        // The bundle is ignored; a switch here is just a logout.
        platformLogout();
    }

	public static void onGetOrder(boolean bSuccess, String strresultOrderId)
	{
		// An empty order id counts as failure. On failure this only logs.
		if (!bSuccess || strresultOrderId.equalsIgnoreCase(""))
		{
			//取得订单失败
			Log.d(LOG_TAG, "onGetOrder exception fail or orderid null");
		}else
		{			
			// Coin name and price come from the fields cached by doCharge, not from the order
			// result.
			NdlhAPICreator.platformCharge(strresultOrderId, s_CharegeCoinName, s_CharegeTotalRmbCent);
		}
	}
	
	/**
	 * Copies the caller's bundle into a new bundle with the internal keys that doCharge reads.
	 * Missing ints read as 0 and missing strings as null. The server id is read from the key
	 * "GameServerid", spelled as shown.
	 */
	public static void Charge(Bundle data)
	{
		int TotalRmbCent = data.getInt("TotalRmbCent");
		String CoinName =  data.getString("CoinName");
		int Count = data.getInt("Count");
		String ProductId = data.getString("ProductId");
		String ProductName = data.getString("ProductName");
		String ProductDesc = data.getString("ProductDesc");
		int GameServerId = data.getInt("GameServerid");		
			
		String CustomData = data.getString("CustomData");
			
	Message msg = s_handler.obtainMessage();
	    	msg.what = 101;
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("ND_LH_API_CHARGE_TOTAL_RMB_CENT", TotalRmbCent);
	    	bundle.putString("ND_LH_API_CHARGE_COIN_NAME", CoinName);
	    	bundle.putInt("ND_LH_API_CHARGE_COUNT", Count);
	    	bundle.putString("ND_LH_API_CHARGE_PRODUCT_ID", ProductId);
	    	bundle.putString("ND_LH_API_CHARGE_PRODUCT_NAME", ProductName);
	    	bundle.putString("ND_LH_API_CHARGE_PRODUCT_DESC", ProductDesc);
	    	bundle.putInt("ND_LH_API_CHARGE_GAME_SERVER_ID", GameServerId);
	    	bundle.putString("ND_LH_API_CHARGE_GAME_CUSTOM_DATA", CustomData);
	    	msg.setData(bundle);
	    	s_handler.sendMessage(msg);
	}
	
	/**
	 * Caches the charge fields in statics because the order result arrives later as a separate
	 * message. A second Charge before that result arrives overwrites them.
	 */
	public static void doCharge(Bundle data)
	{
		Log.d(LOG_TAG, "NdlhAPICreator.doCharge");		
	
		s_CharegeTotalRmbCent = data.getInt("ND_LH_API_CHARGE_TOTAL_RMB_CENT");
		s_CharegeCoinName = data.getString("ND_LH_API_CHARGE_COIN_NAME");
		s_CharegeCount = data.getInt("ND_LH_API_CHARGE_COUNT");
		s_CharegeProductId = data.getString("ND_LH_API_CHARGE_PRODUCT_ID");
		s_CharegeProductName = data.getString("ND_LH_API_CHARGE_PRODUCT_NAME");
		s_CharegeProductDesc = data.getString("ND_LH_API_CHARGE_PRODUCT_DESC");
		s_CharegeGameServerId = data.getInt("ND_LH_API_CHARGE_GAME_SERVER_ID");
		s_CharegecustomData = data.getString("ND_LH_API_CHARGE_GAME_CUSTOM_DATA");
		
		// 第一步先取得订单
		if(!GetOrder()){
			Log.d(LOG_TAG, "NdlhAPICreator.doCharge getOrder fail");
			OnRecharge(0, "GetOrder failed!");
			return;
		}	
		
		Log.d(LOG_TAG, "NdlhAPICreator.doCharge done");
	}		
	
	public static void AccountManager()
	{
		Log.d("NdlhAPICreator", "AccountManager");
		 s_handler.sendEmptyMessage(104);
	}
	
	public static void doAccountManager()
	{
		Log.d("NdlhAPICreator", "AccountManager");
	}	
	
    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric Action before any message is
     * posted.
     */
    public static void SpecialOperate(
    		    String Action,
    			String Param1,
    			String Param2,
    			String Param3,
    			String Param4)
    {
    	int int_Action = Integer.valueOf(Action).intValue();    	    	
    	
    	Message msg = s_handler.obtainMessage();
    	msg.what = 107;
    	Bundle data = new Bundle();
    	data.putInt("PARAM_SPECIALOPERATE_ACTION", int_Action);
    	data.putString("PARAM_SPECIALOPERATE_PARAM1", Param1);
    	data.putString("PARAM_SPECIALOPERATE_PARAM2", Param2);
    	data.putString("PARAM_SPECIALOPERATE_PARAM3", Param3);
    	data.putString("PARAM_SPECIALOPERATE_PARAM4", Param4);
    	msg.setData(data);
    	s_handler.sendMessage(msg);    	    	    	
    }
	
    public static void doSpecialOperate(Bundle data)
    {
    	data.getInt("PARAM_SPECIALOPERATE_ACTION");
    	data.getString("PARAM_SPECIALOPERATE_PARAM1");
    	data.getString("PARAM_SPECIALOPERATE_PARAM2");
    	data.getString("PARAM_SPECIALOPERATE_PARAM3");
    	data.getString("PARAM_SPECIALOPERATE_PARAM4");
    }		
	
    /**
     * The ad page and analytics objects exist only once platformInit has run, hence the null
     * checks; the SDK itself is always notified.
     */
    public static void onResume()
    {
    	NdlhAPICreatorbase.NdLogd("NdlhAPICreatorbase", "onResume");
        if(mActivityAdPage != null){
			mActivityAdPage.onResume();
			NdLogd("mActivityAdPage", "onResume");
		}

        if (mActivityAnalytics != null) {
            mActivityAnalytics.onResume();
        }

        BDGameSDK.onResume(s_parentActivity);
    }

	public static void onResume(Context context) 
	{
		NdLogd("NdlhAPICreator", "onResume");
	}	
	
	public static void onPause()
	{
		NdLogd("NdlhAPICreator", "onPause");
		// Mirrors onResume: pause is forwarded to the ad page and analytics if they exist, then to
		// the SDK.
		if(mActivityAdPage != null){
			mActivityAdPage.onPause();
			NdLogd("mActivityAdPage", "onPause");
		}

        if (mActivityAnalytics != null) {
            mActivityAnalytics.onPause();
        }

        BDGameSDK.onPause(s_parentActivity);
	}	

	public static void onStop()
	{
		NdLogd("NdlhAPICreator", "onStop");
		// Only the ad page receives onStop.
		if(mActivityAdPage != null){
			mActivityAdPage.onStop();
			NdLogd("mActivityAdPage", "onStop");
		}
	}	
	
	public static void Exit()
	{
		NdLogd("NdlhAPICreator", "NdlhAPICreator.Exit");
        s_handler.sendEmptyMessage(MSG_EXIT);
	}	
	
	/**
	 * OnExit(1) is reported only when the SDK's exit listener fires, after the float view is
	 * closed. The ad page is destroyed as soon as gameExit returns, without waiting for that
	 * listener.
	 */
	public static void doExit()
	{
        BDGameSDK.gameExit(s_parentActivity, new OnGameExitListener() {

            @Override
            public void onGameExit() {
                BDGameSDK.closeFloatView(s_parentActivity);
                OnExit(1, "success");
            }
        });

        if (mActivityAdPage != null) {
            mActivityAdPage.onDestroy();
        }
	}

	public static void onDestroy()
	{
		NdLogd("NdlhAPICreator", "onDestroy");
		if(mActivityAdPage != null){
			mActivityAdPage.onDestroy();
		}
	}

    /**
     * True once a login has been reported to the game. platformLogout, a successful account switch
     * and loginResponse clear it; the 109 message path and doGetVerifiedInfo set it.
     */
    private static boolean s_bLogin = false;
    private static boolean s_init = false;
    /**
     * Read only by the 109 account id message path; the SDK login paths store the token in
     * s_sessionId instead.
     */
    public static String mSessionId = "";

	/**
	 * Handles account switches started from the SDK's floating window. A code of -20 is logged as
	 * a cancel with no callback, and any other nonzero code reports a failed login. On success the
	 * old session is reported as logged out with code 2. Then, after 500 ms, the new uid and token
	 * are read and verification reports the new login.
	 */
	private static IResponse<Void> switchLoginResponse = new IResponse<Void>(){
	  @Override
	  public void onResponse(int resultCode, String resultDesc, Void extraData) {
          NdLogd(LOG_TAG, String.format("onResponse resultCode:%d resultDesc:%s ", resultCode, resultDesc));

          if (resultCode == -20) {
              NdLogd(LOG_TAG, "doLogin LOGIN_CANCEL");
          } else if (resultCode != 0) {
              NdLogd(LOG_TAG, "doLogin LOGIN_FAIL");
              OnLogin( 0, "", "", "", "", "" );
          } else {
				  // 清理用户游戏的状态：修改登陆状态为注销
				  s_bLogin = false;

				  OnLogout(2, "switch account success");

				  s_handler.postDelayed(new Runnable() {
					  @Override
					  public void run() {
						  s_accountname = "null";
						  s_accountid = BDGameSDK.getLoginUid();
						  s_sessionId = BDGameSDK.getLoginAccessToken();
						  NdLogd(LOG_TAG, "doLogin success " + String.format("%s %s", s_accountid, s_accountname));
						  doGetVerifiedInfo();
					  }
				  }, 500);
          }
	  }
	};

    private static IResponse<Void> loginResponse = new IResponse<Void>(){
        @Override
        public void onResponse(int resultCode, String resultDesc, Void extraData) {

            NdLogd(LOG_TAG, String.format("onResponse resultCode:%d resultDesc:%s ", resultCode, resultDesc));

            // Same result handling as the switch listener, except on success the uid and token are
            // read right away.
            if (resultCode == -20) {
                    NdLogd(LOG_TAG, "doLogin LOGIN_CANCEL");
            } else if (resultCode != 0) {
                    NdLogd(LOG_TAG, "doLogin LOGIN_FAIL");
                    OnLogin( 0, "", "", "", "", "" );
            } else {
                    s_accountname = "null";
                    s_accountid = BDGameSDK.getLoginUid();
                    s_sessionId = BDGameSDK.getLoginAccessToken();
                    NdLogd(LOG_TAG, "doLogin success " + String.format("%s %s", s_accountid, s_accountname));

                    // Clearing the flag here lets doGetVerifiedInfo's callback report the login
                    // and show the float view.
                    s_bLogin = false;
                    doGetVerifiedInfo();
            }
        }
    };
	 
	
	/**
	 * Builds the SDK settings from config and registers the init, account-switch and
	 * session-invalid listeners, then creates the ad page and analytics objects. Integer.valueOf
	 * throws if the app id is not numeric.
	 */
	public static void platformInit()
	{		
		NdLogd(LOG_TAG, "platformInit");

        s_appkey = getConfigParam(CONIFG_INDEX_APPKEY);

        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        mBDGameSDKSetting.setAppID(Integer.valueOf(s_appId));
        mBDGameSDKSetting.setAppKey(s_appkey);
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);

        if("0".equals(s_orientation))
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        else
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);

        //init
        BDGameSDK.init(s_parentActivity, mBDGameSDKSetting, new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void exdandInfo) {

                if (resultCode != 0) {
                        NdLogd(LOG_TAG, "doInit INIT_FAIL " + resultCode);
                        OnInitResult(0, "");
                } else {
                        NdLogd(LOG_TAG, "doInit INIT_SUCCESS ");
                        s_init = true;
                        OnInitResult(1, s_platfomrId);

                        // The announcement is requested 2000 ms after a successful init, on the
                        // handler's thread.
                        s_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BDGameSDK.getAnnouncementInfo(s_parentActivity);
                            }
                        }, 2000);
                }
            }
        });

        //注册悬浮窗中切换账号监听
        BDGameSDK.setSuspendWindowChangeAccountListener(s_parentActivity, switchLoginResponse);

        //注册session失效监听 也就是token失效
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {

                NdLogd(LOG_TAG, String.format("setSessionInvalidListener resultCode:%d resultDesc:%s ", resultCode, resultDesc));

                // An expired session with code 0 goes through the normal Logout message path.
                if (resultCode == 0) {
                    Logout();
                }
            }
        });

        mActivityAnalytics = new ActivityAnalytics(s_parentActivity);

        mActivityAdPage = new ActivityAdPage(s_parentActivity, new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
            }
        });
	}
		
	public static void platformLogin()
	{
		NdLogd(LOG_TAG, "platformLogin");

        BDGameSDK.login(s_parentActivity, loginResponse);
	}
	
	public static void platformLogout()
	{		
		NdLogd(LOG_TAG, "platformLogout");
        // The flag is cleared and the game is told before the SDK logout call.
        s_bLogin = false;

        OnLogout(1, "logout success");
        BDGameSDK.logout();
	}
	
	/**
	 * The game's order id becomes the cooperator serial, the price is passed in cents with ratio
	 * 1, and the current account id is the CP uid. A result of 0 reports success, and -30 reports
	 * a cancel with code 2. Both -31 and -32 report failure, while any other nonzero code reports
	 * nothing.
	 */
	public static void platformCharge(String orderId, String CoinName , int ReqTotalRmbCent)
	{
		NdLogd(LOG_TAG, "platformCharge");

        final PayOrderInfo payOrder = new PayOrderInfo();
        payOrder.setCooperatorOrderSerial(orderId);
        payOrder.setProductName(s_CharegeProductName);
        payOrder.setTotalPriceCent(ReqTotalRmbCent);
        payOrder.setRatio(1);
        payOrder.setExtInfo("");
        payOrder.setCpUid(s_accountid);

        BDGameSDK.pay(s_parentActivity, payOrder, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {

                NdLogd(LOG_TAG, "doCharge onResponse"+String.format("resultCode:%d resultDesc:%s", resultCode, resultDesc));

                if (resultCode == 0) {
                    NdLogd(LOG_TAG, "doCharge onResponse ResultCode.PAY_SUCCESS");
                    OnRecharge(1, "success");
                } else {
                    switch (resultCode) {
                        case -30:
                            NdLogd(LOG_TAG, "doCharge onResponse ResultCode.PAY_CANCEL");
                            OnRecharge(2, "cancel");
                            break;
                        case -31:
                            NdLogd(LOG_TAG, "doCharge onResponse ResultCode.PAY_FAIL");
                            OnRecharge(0, "fail");
                            break;
                        case -32:
                            NdLogd(LOG_TAG, "doCharge onResponse ResultCode.PAY_SUBMIT_ORDER");
                            OnRecharge(0, "fail");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
	}
	
	//msg
	public static void onSendMessage(String msgid,  String jsonmsgbody){
		// Posting moves the work onto the handler's thread; the lambda-free Runnable captures both
		// arguments.
		s_handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	platformSendMessage(msgid, jsonmsgbody);
		    }
		   });
	}
	
	
	
	/**
	 * Handles three message ids. The body is not read. An identity-status request is ignored while
	 * no account id is known.
	 */
	public static void platformSendMessage(String msgid,  String jsonmsgbody) {
		if("MSG_ID_VERIFY_ID_CARD".equals(msgid)) {
			showRegisterGuide();
		} else if("MSG_ID_GET_ID_CARD_STATUS".equals(msgid)) {
			if(!(TextUtils.isEmpty(s_accountid))) {
				doGetVerifiedInfo();
			}
		} else if("MSG_ID_CHECK_NEED_BIND".equals(msgid)) {
			checkChannelNeedBind();
		} else {
			myLog("send: msgid_error");
		}
		
	}
	


	/**
	 * Does nothing until an account id is known. A state other than "1" is forwarded through
	 * OnExtraData(1000, state); a state of exactly "1" shows a toast instead.
	 */
	private static void showRegisterGuide() {
		if(!TextUtils.isEmpty(s_accountid)) {
			if(!mVerifiedState.equals("1")) {
				OnExtraData(1000, mVerifiedState);
			} else {
				Toast.makeText(s_parentActivity, "请到百度官网或用户中心进行实名制认证！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	


	/**
	 * Both outcomes forward the error code through OnExtraData(1000, ...). Only the first result
	 * after a login attempt, while s_bLogin is false, reports the login, so later status requests
	 * just refresh that value.
	 */
	private static  void doGetVerifiedInfo() {
		VerifiedCheckV2("", new OnVerifiedCheckCallback() {

			@Override
			public void onSuccess(int error_code, String error_msg) {
				OnExtraData(1000, String.valueOf(error_code));
				if(!s_bLogin) {
					
					OnLogin(1, "sucess", s_accountid, s_accountname, s_sessionId, "1");
					Log.d(LOG_TAG,
							"s_accountid = " + s_accountid + "&userName = "
									+ s_accountname
									+ "&secret = 1");
					
					s_bLogin = true;
					BDGameSDK.showFloatView(s_parentActivity);
				}
			}

			@Override
			public void onFailed(int error_code, String error_msg) {
				OnExtraData(1000, String.valueOf(error_code));
				if(!s_bLogin) {
					// A failed check before login reports -1 and logs out of the SDK, without
					// calling OnLogout or changing the flag.
					OnLogin(-1, error_msg, "", "", "","");	
					BDGameSDK.logout();
				}
				
			}
		});
	}
	
	/**
	 * State 0 opens the bind dialog and passes its account id and code to onBindAccount. State 1
	 * and every other state show a toast with the server's message, or a fixed default text when
	 * that message is empty.
	 */
	private static void checkChannelNeedBind() {
        checkChannelNeedBind(new AppChannelLimitResultCallback() {
            @Override
            public void onResult(int state, String msg) {
                if (state == 0) {
                    //0：引导绑定
                    NdlhUi.showBindDialog(s_parentActivity,new BindAccountCallback() {

                        @Override
                        public void response(String accountId,String verification) {
                            onBindAccount(accountId,verification);
                        }
                    });
                } else if (state == 1) {
                    //1：未开启限制
                    myLog("Channel no Limit");
                    onToastShow(TextUtils.isEmpty(msg)?"帐号绑定未开启":msg);
                } else {
                    //非1及0的异常状态
                    onToastShow(TextUtils.isEmpty(msg)?"帐号绑定检测失败":msg);
                }
            }
        });
	}
	
	/**
	 * Turns on debug in both the base class and NdlhUi.
	 */
	public static void  SetDebug(){
		NdlhAPICreatorbase.SetDebug();
        NdlhUi.setDebug();
	}
}
