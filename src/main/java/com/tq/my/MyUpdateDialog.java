/*
 * Shows startup progress while packaged resources are prepared and an update check is started.
 * Construction posts HANDLER_INIT to mUiHander, and each later step posts the next one in turn.
 * The steps are: read manifest metadata, delete old resources, extract or re-extract resources,
 * copy libraries, then pass device info to the native layer and run nativeInitUpdate on a
 * short-lived worker thread. Blocking file work runs on the "checkupdate" HandlerThread, which
 * takes tasks in order and is quit once extraction is over. The static methods near the end reach
 * the dialog through mUpdateDlg and post to mUiHander, so they can be called from any thread.
 */
package com.tq.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;

import com.tq.base.DeviceInfo;
import com.tq.base.Ini;
import com.tq.base.MyLog;
import com.tq.base.NativeLibraryLoader;
import com.tq.base.PreferenceData;
import com.tq.base.ResourceCopy;
import com.tq.impt.RelayNative;
import com.tq.widget.MyCustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyUpdateDialog extends MyCustomProgressDialog {

	/**
	 * Button indexes passed to nativeOnConfirm. ON_CONFIRM_SPECIAL is also the nSpecial value that
	 * adds a third, neutral button to a confirm prompt.
	 */
	public static final int ON_CONFIRM_CANCEL = 0;
	public static final int ON_CONFIRM_OK = 1;
	public static final int ON_CONFIRM_SPECIAL = 2;

	public static final int CONFIRM_EXIT_GAME = 0;
	public static final int CONFIRM_CHECK_UPDATE_FAIL = 1;
	public static final int CONFIRM_CHECK_UPDATE_MAY_FAIL_FIRST_VERSION = 2;
	public static final int CONFIRM_CHECK_UPDATE_FAIL_LIMIT = 3;
	public static final int CONFIRM_CHECK_UPDATE_NECESSARY = 4;
	public static final int CONFIRM_CHECK_UPDATE_BIN_NO_NECESSARY = 5;
	public static final int CONFIRM_CHECK_UPDATE_BIN_NECESSARY = 6;
	public static final int CONFIRM_CHECK_UPDATE_BIN_NO_NECESSARY_YOUSELF = 7;
	public static final int CONFIRM_CHECK_UPDATE_BIN_NECESSARY_YOUSELF = 8;
	public static final int CONFIRM_CHECK_UPDATE_BIN_OR_REDOWNLOAD_ALL_RES = 9;
	public static final int CONFIRM_CHECK_SPECIAL_REDOWNLOAD_ALL_RES = 10;
	public static final int CONFIRM_CHECK_NET_WORK = 11;
	public static final int CONFIRM_CHECK_NET_WORK_MAYBE_IOS_APP_CELLULAR_DISABLE = 12;

	// 用户数字分析错误代码（检查是否需要解压资源前）
	public static final int USER_PERCENT_CONVERSION_COLLECT_CHECK_COPY_RES = 20;
	// 用户数字分析错误代码（开始解压资源时）
	public static final int USER_PERCENT_CONVERSION_COLLECT_CHECK_BEGIN_COPY = 21;
	// 用户数字分析错误代码（不需要解压资源时）
	public static final int USER_PERCENT_CONVERSION_COLLECT_CHECK_NO_COPY = 22;
	// 用户数字分析错误代码（解压资源完成时）
	public static final int USER_PERCENT_CONVERSION_COLLECT_COPY_FINISH = 23;

	/**
	 * Codes in msg.what that mUiHander dispatches on. GameAction sends a bare code, while the
	 * progress, text and confirm codes carry their data in a Bundle.
	 */
	private static final int HANDLER_INIT = 0;
	private static final int HANDLER_INIT_RESOURCE_COPY_OVER = 1;
	private static final int HANDLER_WND_UPDATE_CONFIRM = 10;// int 类型，int
																// 特殊标志，String
																// 提示
	private static final int HANDLER_PROGRESS_UPDATE = 20;// int Max，int
															// Progress
	private static final int HANDLER_PROGRESS_TEXT = 21;// String 提示文字
	private static final int HANDLER_START_GAME = 30;
	private static final int HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER = 31;
	private static final int HANDLER_TRY_DELETE_OLD_RESOURCE = 32;
	private static final int HANDLER_TRY_INIT_COPY_RESOURCE = 33;

	/**
	 * The 11 counts "[/" (2) + "0x" (2) + six hex digits (6) + "]" (1); a bracket of any other
	 * length is left as plain text.
	 */
	private static final int COLOR_VALUE_SIZE = 11;// 颜色标记长度[/0x000000]

	/**
	 * Set by the constructor, so each new dialog replaces the previous one. Every static callback
	 * below dereferences it, so none may run before a dialog exists.
	 */
	static MyUpdateDialog mUpdateDlg = null;
	private HandlerThread mWorkHandlerThread;
	private Handler mWorkHandler;
	/**
	 * Decides where progress text goes: setTaskMsg while extraction runs, setMessage once
	 * initUpdate has set this to true. init resets it to false.
	 */
	public static boolean mIsCopyResOver = false;
	/**
	 * Created and started in init. Delete and copy tasks posted to its looper run one at a time in
	 * posting order, which is what orders foreground deletion before extraction.
	 */
	private HandlerThread mResourceThread = null;
	static {
		// Loaded when the class initialises, so the native methods below are bound before any
		// instance calls them; if the library is missing, class initialisation fails.
		System.loadLibrary("EnvRelayUpdate");
	}

	public native void setUpBreakpad(String dumpFullPath);

	public native void setJNIEnv(String className , Object handler, String packageName, String strXGChannelID);
	public static native void InitSystemInfo(String strVerName,  String strMac,
                                            String strMobileModel, String strMobileOSVersion, String strDeviceID,
                                            String strDeviceIP, String strDeviceImei, String strDeviceImsi,
                                            String strNetMode, String strIccid);
	public native void setMetaData(int nRechargePlaform, int nCallLoginOffNetwork, int nShowSwitchAccount, int nShowQudaoExitDlg, String mstrNdChannelID, String mstrPlaformKey);

	public native int nativeWriteLibsVersion();// 拷贝完so库后调用，如果返回1说明成功

	// 开始检查更新
	public native void nativeInitUpdate(String strResPath);

	// 检查更新过程中的对话框提示点击确定或取消
	public native int nativeOnConfirm(int nType, int nIndex);

	/**
	 * Field initialisers run after super() and before this body, so mUiHander already exists when
	 * GameAction posts HANDLER_INIT. init therefore runs on a later pass of the handler's loop,
	 * not inside the constructor.
	 */
	public MyUpdateDialog(MainActivityBase context, int theme) {
		super(context, theme);
		mUpdateDlg = this;
		GameAction(HANDLER_INIT);// 通过消息延后执行初始化
	}

	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * the dialog. Every case below runs there.
	 */
	public Handler mUiHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case HANDLER_INIT: {
				init();
			}
				break;
			case HANDLER_INIT_RESOURCE_COPY_OVER: {
				initUpdate();
			}
				break;
			// Fills the bar before telling the activity the retried library copy is finished. The
			// message is sent even when that copy failed.
			case HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER: {// 收到重新拷贝so库后的通知
				setMax(100);
				setProgress(100);
				MainActivityBase.mInstance.tryCopyLibsAgainOver();
			}
				break;
			// Each of these steps ends by posting the next one. The chain is INIT, then delete,
			// then copy init, then HANDLER_INIT_RESOURCE_COPY_OVER, which runs initUpdate.
			case HANDLER_TRY_DELETE_OLD_RESOURCE: {// 初始化后删除旧版本
				InitResourceDelete();
			}
				break;
			case HANDLER_TRY_INIT_COPY_RESOURCE: {// 初始化后copy新资源
				InitResourceCopy();
			}
				break;

			// Bundle.getInt returns 0 for a missing key, so a message without "Max" or "Progress"
			// sets that value to 0.
			case HANDLER_PROGRESS_UPDATE: {
				Bundle data = msg.getData(); // 获取传递的数据
				int nMax = data.getInt("Max");
				int nProgress = data.getInt("Progress");
				MyUpdateDialog.this.setMax(nMax);
				MyUpdateDialog.this.setProgress(nProgress);
			}
				break;
			case HANDLER_WND_UPDATE_CONFIRM: {// 收到提示消息
				Bundle data = msg.getData(); // 获取传递的数据
				int nType = data.getInt("Type");
				String strTips = data.getString("Tips");
				int nSpecial = data.getInt("Special");
				MyUpdateDialog.this.showConfirmDialg(nType, strTips, nSpecial);
			}
				break;
			// Fills the bar to 100 before handing control to the activity's checkUpdateOver.
			case HANDLER_START_GAME: {
				MyUpdateDialog.this.setMax(100);
				MyUpdateDialog.this.setProgress(100);
				MainActivityBase.mInstance.checkUpdateOver();
			}
				break;
			case HANDLER_PROGRESS_TEXT: {
				Bundle data = msg.getData(); // 获取传递的数据
				String strTips = data.getString("Text");
				if (mIsCopyResOver) {
					MyUpdateDialog.this.setMessage(strTips);
				} else {
					MyUpdateDialog.this.setTaskMsg(strTips);
				}
			}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}// handleMessage

	};// 消息处理

	/**
	 * Can be called from worker threads: the text travels as a message and is applied on
	 * mUiHander's thread.
	 */
	public void setProgressBarText(String strMsg) {
		Message msg = new Message();
		msg.what = HANDLER_PROGRESS_TEXT;

		Bundle bundle = new Bundle();
		bundle.putString("Text", strMsg);
		msg.setData(bundle);// mes利用Bundle传递数据
		mUiHander.sendMessage(msg);// 用activity中的handler发送消息
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the dialog cannot be dismissed with it. The exit prompt
		// appears only when the "exit_confirm" string resource exists.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 将此事件让我直接退出，后面的不再执行
			int tag_exit = MainActivityBase.getStringResID(
					"exit_confirm");
			if (tag_exit > 0) {
				MainActivityBase.mInstance.showExitDialg(
						MainActivityBase.mInstance.getString(tag_exit), true);// 点击确定退出的
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Runs on mUiHander's thread via HANDLER_INIT. If the activity info cannot be found,
	 * setMetaData and InitProductInfo are skipped, but the thread start, JNI setup and the step
	 * chain still go ahead.
	 */
	protected void init() {
		// 渠道等配置
		try {
			ActivityInfo ai = MainActivityBase.mInstance
					.getPackageManager().getActivityInfo(MainActivityBase.mInstance.getComponentName(),
							PackageManager.GET_META_DATA);

			MainActivityBase.mRechargePlaform = ai.metaData.getInt("RechargePlaform");
			// Bundle.getInt yields 0 for an absent key, so a missing NdChannelID becomes "0", not
			// an empty string. The same holds for ProductId below.
			MainActivityBase.mstrNdChannelID = Integer.toString(ai.metaData
					.getInt("NdChannelID"));
			if (MainActivityBase.mstrNdChannelID == null) {
				MainActivityBase.mstrNdChannelID = "";
			}
			MainActivityBase.mstrPlaformKey = ai.metaData.getString("PlaformKey");
			if (MainActivityBase.mstrPlaformKey == null) {
				MainActivityBase.mstrPlaformKey = "";
			}

			MainActivityBase.mCallLoginOffNetwork = ai.metaData.getInt("CallLoginOffNetwork");
			MainActivityBase.mShowSwitchAccount = ai.metaData.getInt("ShowSwitchAccount");
			MainActivityBase.mShowQudaoExitDlg = ai.metaData.getInt("ShowQudaoExitDlg");
			setMetaData(MainActivityBase.mRechargePlaform, MainActivityBase.mCallLoginOffNetwork, MainActivityBase.mShowSwitchAccount, MainActivityBase.mShowQudaoExitDlg, MainActivityBase.mstrNdChannelID, MainActivityBase.mstrPlaformKey);
			
			// 内购商品信息
			String strProductId = Integer.toString(ai.metaData.getInt("ProductId"));
			if ( strProductId==null )
			{
				strProductId = "";
			}
			
			String strCoinName = ai.metaData.getString("CoinName");
			if ( strCoinName==null )
			{
				strCoinName = "";
			}
			
			String strProduceName = ai.metaData.getString("ProductName");
			if ( strProduceName==null )
			{
				strProduceName = "";
			}
			
			String strProductDesc = ai.metaData.getString("ProductDesc");
			if ( strProductDesc==null )
			{
				strProductDesc = "";
			}
			
			String strCustomData = ai.metaData.getString("CustomData");
			if ( strCustomData==null )
			{
				strCustomData = "";
			}
			
			MyNdlhAPI.InitProductInfo(strProductId, strCoinName, strProduceName, strProductDesc, strCustomData);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int nImgID = MainActivityBase.getIDResID("id_myUpdateDialog_background");
		if (nImgID > 0) {
			MainActivityBase.SetDialogBackgruond(MyUpdateDialog.this
					.findViewById(nImgID));
		}
		// Must be started before the delete and copy steps, because those build Handlers on its
		// looper.
		mResourceThread = new HandlerThread("checkupdate",
				Process.THREAD_PRIORITY_BACKGROUND);
		
		mResourceThread.start();
		String strPackageName = MainActivityBase.mInstance
							.getPackageName();

		Log.d("sjmy", "MyNdlhAPI.strXGChannelID=" + MyNdlhAPI.strXGChannelID);
		// Passes the class name and this instance to the native layer before setUpBreakpad and
		// before any later native call.
		setJNIEnv("com.tq.my.MyUpdateDialog", this, strPackageName, MyNdlhAPI.strXGChannelID);

		setUpBreakpad(MainActivityBase.mStrSDCardResPath + "/debug");
		mIsCopyResOver = false;
		GameAction(HANDLER_TRY_DELETE_OLD_RESOURCE);

	}

	/**
	 * File names recorded as failed in the previous extraction. CheckLastTimeUnzipFailedFiles
	 * loads it, BeginReCopyRes extracts exactly these names, and it is written back if
	 * re-extraction fails.
	 */
	static private List<String> cache = null;

	/**
	 * Reads the "version" key of the recover_version.dat asset: "0" is a full package, "1" an
	 * upgrade package, "2" a channel package. Any other value, or an IOException, leaves
	 * m_eCurInstallPackageType unchanged.
	 */
	public static void ReadPackageType() {
		try {
			InputStream is = MainActivity.GetInstance().getAssets()// 获取assets目录下的recover_version.dat文件的内容
					.open("recover_version.dat");
			if (is == null) {
				return;
			}
			Ini ini = new Ini(is);
			String strPackageType = ini.getValue("version");
			// 根据安装包类型决定全拷贝还是部分拷贝
			if (strPackageType.equals("0")) {
				MainActivityBase.m_eCurInstallPackageType = 0;
				// 全包
			} else if (strPackageType.equals("1")) {
				MainActivityBase.m_eCurInstallPackageType = 1;
				// 升级包
			} else if (strPackageType.equals("2")) {
				// 渠道、 安智、 360、等 普通包

				MainActivityBase.m_eCurInstallPackageType = 2;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 删除旧版本资源
	private void InitResourceDelete() {

		Log.d("sjmy", "getResDirFreeSpace " + MyUpdateDialog.getResDirFreeSpace());
		// Above 128 (MB, as logged) the old folder is deleted on a separate thread while
		// extraction goes ahead. Otherwise the deletion is queued on mResourceThread, so it
		// finishes before the copy task that the next step queues on the same looper can start.
		if (MyUpdateDialog.getResDirFreeSpace() > 128) {
			// 资源目录可用空间大于128M，在后台删除
			Log.d("sjmy",
					"getResDirFreeSpace space enought delete resource on brackground");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					if (ResourceCopy
							.checkHasOldResource(false)) {
						ResourceCopy.delFolder(MainActivityBase.mStrOldResPath,
								false, false);
					}
				}
			});
			thread.start();
		} else {
			Log.d("sjmy",
					"getResDirFreeSpace space not enought delete resource on forceground");
			Handler hand = new Handler(mResourceThread.getLooper());
			hand.post(new Runnable() { // internal
				public void run() {
					// Each status line is shown only when its string resource exists. The delete
					// call with true as its last argument runs only after
					// checkHasOldResource(true) finds old resources.
					int nchType = MainActivityBase.getStringResID("select_old_resource");
					if (nchType > 0) {
						MyUpdateDialog.mUpdateDlg.setProgressBarText(MainActivityBase
								.GetInstance().getString(nchType));
					}
					if (ResourceCopy
							.checkHasOldResource(true)) {
						nchType = MainActivityBase.getStringResID("delete_old_resource");
						if (nchType > 0) {
							MyUpdateDialog.mUpdateDlg.setProgressBarText(MainActivityBase
									.GetInstance().getString(nchType));
						}
						ResourceCopy.delFolder(MainActivityBase.mStrOldResPath,
								false, true);
					}
				}
			});
		}
		// 继续拷贝资源
		GameAction(HANDLER_TRY_INIT_COPY_RESOURCE);
	}

	// 拷贝资源
	private void InitResourceCopy() {
		RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_CHECK_COPY_RES);
		// Reset first so that a NameNotFoundException below leaves it false, which sends control
		// to the branch that does no full extraction.
		MainActivityBase.m_bFirstEnter = false;
		ReadPackageType();
		try {

			MainActivityBase.m_bFirstEnter = ResourceCopy.IsNeedCopyResWithNewInstall(MainActivityBase.getSDCardResPath());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Types 0 (full) and 2 (channel) count as full resource packages (1); type 1 and any unset
		// value give 0.
		RelayNative
				.SetFullResPackage((MainActivityBase.m_eCurInstallPackageType == 0 || MainActivityBase.m_eCurInstallPackageType == 2) ? 1
						: 0);
		// A first run needs 1024 free for a full or channel package, or 20 for an upgrade package.
		// On failure an exit prompt is shown and no copy-over message is sent, so the startup
		// chain stops here.
		if (MainActivityBase.m_bFirstEnter) {
			if (MainActivityBase.m_eCurInstallPackageType == 0
					|| MainActivityBase.m_eCurInstallPackageType == 2) {
				if (MyUpdateDialog.getResDirFreeSpace() < 1024)// 1G空间
				{
					int nchType = MainActivityBase.getStringResID("not_enough_space");
					if (nchType > 0) {
						String strTips = MainActivityBase.mInstance
								.getString(nchType);
						MainActivityBase.mInstance.showExitDialg(strTips, false);
					}
					return;

				}
			} else {
				if (MyUpdateDialog.getResDirFreeSpace() < 20)// 20M升级空间
				{
					int nchType = MainActivityBase.getStringResID("not_enough_space_min");
					if (nchType > 0) {
						String strTips = MainActivityBase.mInstance
								.getString(nchType);
						MainActivityBase.mInstance.showExitDialg(strTips, false);
					}
					return;

				}
			}
			Handler hand = new Handler(mResourceThread.getLooper());
			hand.post(new Runnable() { // internal
				public void run() {
					 RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_CHECK_BEGIN_COPY);
					// Runs on mResourceThread. On success the libraries are copied without writing
					// a version, the finish code is reported, and initUpdate is triggered. On
					// failure only the exit prompt appears, so initUpdate never runs.
					if (MyUpdateDialog.BeginCopyRes(MainActivityBase.mInstance
							.getPackagePath(MainActivityBase.mInstance
									.getPackageName()), MainActivityBase
							.getSDCardResPath())) {
						Log.d("sjmy", "Handler run BeginCopyRes ok");
						if (!MyUpdateDialog.mUpdateDlg
								.copyLibraryToPrivateLibs(false)) {
							MainActivityBase.sendErrorLogToHttp("Handler run: copyLibraryToPrivateLibs fail");
						}
						RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_COPY_FINISH);
						MyUpdateDialog.this
								.GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
					} else {
						Log.e("sjmy", "Handler run BeginCopyRes failed");
						MyLog.LogMyMsg("Handler run BeginCopyRes failed");

						int nchType = MainActivityBase.getStringResID("resouce_extract_fail");
						if (nchType > 0) {
							String strTips = MainActivityBase.mInstance
									.getString(nchType);
							MainActivityBase.mInstance
									.showExitDialg(strTips, false);
						}
					}


				}
			});
		} else {//不是第一次复制资源过来的情况
			
			// A stored failure record means the last extraction stopped partway, so only the
			// listed files are extracted again. initUpdate is triggered whether or not that
			// re-extraction succeeds.
			if (CheckLastTimeUnzipFailedFiles()) {
				Handler hand = new Handler(mResourceThread.getLooper());
				hand.post(new Runnable() { // internal
					public void run() {
						// The old record goes first: files that fail again are recorded anew, and a
						// re-extraction that fails as a whole puts the old record back.
						PreferenceData
								.deleteData(MainActivity
										.GetInstance().getApplicationContext(),
										"CopyResourceFaileFile");
						if (MyUpdateDialog.BeginReCopyRes(
								MainActivityBase.mInstance
										.getPackagePath(MainActivityBase.mInstance
												.getPackageName()),
								MainActivityBase.getSDCardResPath())) {
							Log.d("sjmy", "Handler run BeginCopyRes ok");
						} else {
							// Restores the record deleted above from the in-memory cache, so a
							// later start retries the same files.
							PreferenceData.setData(MainActivity.GetInstance()
									.getApplicationContext(), cache, "CopyResourceFaileFile");
						}
						MyUpdateDialog.this
								.GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);

					}
				});
			} else {
				// Nothing to extract: the step chain moves straight on to initUpdate on
				// mUiHander's thread.
				RelayNative
						.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_CHECK_NO_COPY);
				MyUpdateDialog.this.GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
			}

		}
	}

	
	// 判断上次解压资源是否有所有的解压成功
	public static boolean CheckLastTimeUnzipFailedFiles() {
		// Empties the list from any earlier load and then replaces it with the stored record.
		// Returns true only when getData produced or left a non-null list, and the re-extraction
		// path relies on that list being loaded.
		try {
			if ( cache != null )
			{
				cache.clear();
			}
						
			
			cache = PreferenceData.getData(MainActivity
					.GetInstance().getApplicationContext(),
					"CopyResourceFaileFile");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.d("sjmy",
					"outputFile cache IllegalAccessException "
							+ e.getMessage());
		} catch (InstantiationException e) {
			e.printStackTrace();
			Log.d("sjmy",
					"outputFile cache InstantiationException "
							+ e.getMessage());
		} catch (NullPointerException e1) {
			e1.printStackTrace();
			Log.d("sjmy",
					"outputFile cache NullPointerException "
							+ e1.getMessage());

		}
		return cache != null;// 有记录下的失败文件就说明上次没有正确解压完成
	}

	// 拷贝资源到外面
	public static boolean BeginCopyRes(String strApkName, String strResName) {
		// Blocks the calling thread for the whole extraction. The status text is sent through
		// mUiHander, so it is set from the worker thread without touching the view directly.
		int nchType = MainActivityBase.getStringResID("resouce_extract");
		if (nchType > 0) {
			MyUpdateDialog.mUpdateDlg.setProgressBarText(MainActivityBase
					.GetInstance().getString(nchType));
		}

		return ResourceCopy.CopyResourceFromApkToDst(strApkName, strResName);
	}

	public static boolean BeginReCopyRes(String strApkName, String strResName) {

		int nchType = MainActivityBase.getStringResID("resouce_extract");
		if (nchType > 0) {
			MyUpdateDialog.mUpdateDlg.setProgressBarText(MainActivityBase
					.GetInstance().getString(nchType));
		}

		// Extracts only the names in cache, so CheckLastTimeUnzipFailedFiles must have loaded it
		// first.
		return ResourceCopy.upZipSelectedFile(strApkName, strResName, cache);// 根据记录下来的文件去重新提取
	}

	// 发送消息给UI线程的handler
	private void GameAction(int key) {
		// Every step of the startup chain goes through here, so each one runs on mUiHander's
		// thread after the current message has been handled.
		Message msg = new Message();
		msg.what = key;
		mUiHander.sendMessage(msg);
	}

	private void initUpdate() {
		Log.d("sjmy", "initUpdate 1");
		// Set before anything else so that later progress text goes to setMessage. quitSafely
		// still lets already queued delete or copy tasks finish before the thread ends.
		mIsCopyResOver = true;
		mResourceThread.quitSafely();// 资源处理的任务都已发出，做完即结束线程
		endTaskMsgLoop();// 结束内部提示循环，之后由检查更新操作进度条
		// 获取相关的设备信息

		initApkVersion(MainActivityBase.mInstance);
		String strVerName = MainActivityBase.getVersionName();
		String strMac = DeviceInfo.getLocalMacAddress();
		String strMobileModel = DeviceInfo.getOsBuildModel();
		String strMobileOSVersion = DeviceInfo.getOsBuildVersionRelease();
		String strDeviceID = DeviceInfo.getDeviceID();
		String strDeviceIP = DeviceInfo.getDeviceIP();
		String strDeviceImei = DeviceInfo.getDeviceImei();
		String strDeviceImsi = DeviceInfo.getDeviceImsi();
		String strNetMode = DeviceInfo.getDeviceNetMode();
		String strIccid = DeviceInfo.getDeviceIccid();
		Log.d("sjmy", "initUpdate  strDeviceID:" + strDeviceID);
		Log.d("sjmy", "initUpdate  strDeviceImei:" + strDeviceImei);

		// 把设备信息传递给C++层
		InitSystemInfo(strVerName, strMac, strMobileModel, strMobileOSVersion,
				strDeviceID, strDeviceIP, strDeviceImei, strDeviceImsi,
				strNetMode, strIccid);
		Log.d("sjmy", "initUpdate 3");

		mWorkHandlerThread = new HandlerThread("WorkThread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mWorkHandlerThread.start();
		mWorkHandler = new Handler(mWorkHandlerThread.getLooper());
		// quitSafely, called right after this post, still delivers messages already due, so this
		// runnable runs before the worker thread ends.
		mWorkHandler.post(new Runnable() { // internal
			public void run() {
				MyUpdateDialog.this.nativeInitUpdate(MainActivityBase.mStrSDCardResPath);
			}
		});
		mWorkHandlerThread.quitSafely();// 检查更新做完即结束线程
	}

	public void onWndUpdateConfirm( DialogInterface dialog, int nType ,int whichButton)
	{
		if (dialog == null) {
			return;// dialg 已经被销毁，没有值传过来
		}
		// Native code decides per prompt type and button: 0 keeps the prompt open, any other value
		// closes it.
		int nRet = nativeOnConfirm(nType, whichButton);// 返回0表示保持对话框不关闭
		try {
			// dialog.getClass() is the AlertDialog, whose superclass holds the private mShowing
			// flag. With it cleared, the dismiss AlertDialog runs after a button click returns
			// early, so the prompt stays up. Setting it back to true lets dismiss() close the
			// prompt. Any reflection failure is only logged.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			if (nRet == 0) {
				field.set(dialog, false);// 不关闭dialog
			} else {
				field.set(dialog, true);// 恢复状态后关闭dialog
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("sjmy", e.toString());
			e.printStackTrace();
		}
	}
	
	public void showConfirmDialg(final int nType, final String strTips,
			final int nSpecial) {
		// Posts to the main looper even when called on mUiHander's thread, so the AlertDialog is
		// always built and shown on the main thread.
		Handler hand = new Handler(Looper.getMainLooper());
		hand.post(new Runnable() { // internal
			public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        MainActivityBase.mInstance);
                dialog.setMessage(changeColorVal(strTips));

                int nchType = MainActivityBase.getStringResID("tips");
                if (nchType > 0) {
                    dialog.setTitle(MainActivityBase.mInstance
                            .getString(nchType));
                }

                // Each button is added only if its string resource exists. A click passes the
                // prompt's nType and the button's ON_CONFIRM_* index to onWndUpdateConfirm.
                nchType = MainActivityBase.getStringResID("confirm");
                if (nchType > 0) {
                    dialog.setPositiveButton(
                            MainActivityBase.mInstance.getString(nchType),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int which) {
                                    MyUpdateDialog.mUpdateDlg.onWndUpdateConfirm(dialogInterface, nType, ON_CONFIRM_OK);
                                }
                            });
                }

                nchType = MainActivityBase.getStringResID("cancel");
                if (nchType > 0) {
                    dialog.setNegativeButton(
                            MainActivityBase.mInstance.getString(nchType),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int which) {
                                    MyUpdateDialog.mUpdateDlg.onWndUpdateConfirm(dialogInterface, nType, ON_CONFIRM_CANCEL);
                                }
                            });
                }
                // The neutral button is offered only when nSpecial equals ON_CONFIRM_SPECIAL (2).
                if (ON_CONFIRM_SPECIAL == nSpecial) {

                    nchType = MainActivityBase.getStringResID("special");
                    if (nchType > 0) {
                        dialog.setNeutralButton(
                                MainActivityBase.mInstance.getString(nchType),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int which) {
                                        MyUpdateDialog.mUpdateDlg.onWndUpdateConfirm(dialogInterface, nType, ON_CONFIRM_SPECIAL);
                                    }
                                });
                    }
                }

                // setCancelable(false) also blocks the back key, so the only way out of the prompt
                // is through one of its buttons.
                dialog.setCancelable(false);// 防止点击窗口外取消窗口
                AlertDialog nd = dialog.create();
                nd.show();


			}
		});
	}

	// 解析提示中的[/0xRRGGBB]颜色标记，为标记后的文字着色
	private SpannableStringBuilder changeColorVal(String strSrVal) {

		// strings holds the text segments between tags, and colormap maps a segment index to the
		// colour of the tag in front of it. For example, "Hi [/0x00FF00]ok" gives strings {"Hi ",
		// "ok"} and colormap {1: green}, so only "ok" is coloured.
		List<String> strings = new ArrayList<String>();
		Map<Integer, Integer> colormap = new HashMap<Integer, Integer>();

		int colorStartPosition = 0;
		int colorEndPosition = 0;
		int colorLength = 0;
		int clispStart = 0;
		int count = 0;
		// indexOf on a -1 start searches from 0, and the sum +1 turns a missing "]" into 0, so the
		// length test below fails unless a real 11-character tag is found.
		colorStartPosition = strSrVal.indexOf("[/", colorStartPosition);
		colorEndPosition = strSrVal.indexOf("]", colorStartPosition) + 1;
		colorLength = colorEndPosition - colorStartPosition;
		// A first "[/" that starts no well-formed tag stays text, as later ones do below
		while (-1 != colorStartPosition && colorLength != COLOR_VALUE_SIZE) {
			colorStartPosition = strSrVal.indexOf("[/", colorStartPosition + 1);
			colorEndPosition = strSrVal.indexOf("]", colorStartPosition) + 1;
			colorLength = colorEndPosition - colorStartPosition;
		}

		while (-1 != colorStartPosition && colorLength == COLOR_VALUE_SIZE) {

			// Removes the brackets and keeps the "0x" value. The tag text itself never lands in
			// any segment, so it is left out of the output.
			String key = strSrVal.substring(colorStartPosition,
					colorEndPosition)
					.replace("[/", "").replace("]", "");
			String str = strSrVal.substring(clispStart, colorStartPosition);
			// count is the index of the segment that follows this tag. For a tag at position 0 no
			// leading segment exists, so "[/0xFF0000]Red" yields count 0 and colours strings[0],
			// "Red".
			count++;
			if (colorStartPosition == 0) {
				count--;
			}
			if (str.length() != 0 || (!str.isEmpty()) || (!str.equals(""))) {

				strings.add(str);
			}

			if (key.contains("0x")) {
				// "0xFF0000" becomes "#FF0000" for Color.parseColor.
				int nVal = Color.parseColor(key.replace("0x", "#"));
				colormap.put(count, nVal);
			}
			// 查找下一个长度符合的颜色标记
			colorStartPosition = strSrVal.indexOf("[/", colorEndPosition);
			int nextEndPosition = strSrVal.indexOf("]", colorStartPosition);
			// Moves past "[/" sequences whose matching "]" does not give an 11-character span, so
			// "[/b]" stays text. It ends with colorStartPosition at -1 or at the next valid tag.
			while (true) {
				nextEndPosition++;
				colorLength = nextEndPosition - colorStartPosition;
				if (-1 == colorStartPosition
						|| colorLength == COLOR_VALUE_SIZE) {
					break;
				}
				colorStartPosition++;
				colorStartPosition = strSrVal.indexOf("[/", colorStartPosition);
				nextEndPosition = strSrVal.indexOf("]", colorStartPosition);
			}
			// The next segment starts right after the tag just consumed, and nextEndPosition is
			// already one past that next tag's "]".
			clispStart = colorEndPosition;
			colorEndPosition = nextEndPosition;

		}
		// Text after the last tag becomes the final segment and takes the colour of the tag that
		// came before it.
		if (strSrVal.length() > clispStart) {
			String str = strSrVal.substring(clispStart, strSrVal.length());
			strings.add(str);

		}
		SpannableStringBuilder style = new SpannableStringBuilder("");
		for (int i = 0; i < strings.size(); i++) {
			String str = strings.get(i);
			SpannableStringBuilder ssb = new SpannableStringBuilder(str);
			if (colormap.containsKey(i)) {
				ColorStateList colors = ColorStateList.valueOf(colormap
						.get(i));
				// 24 is the text size in pixels. SPAN_EXCLUSIVE_INCLUSIVE makes text appended at a
				// segment's end take on its colour.
				TextAppearanceSpan textSpan = new TextAppearanceSpan(null,
						Typeface.NORMAL, 24, colors, null);
				ssb.setSpan(textSpan, 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			style.append(ssb);
		}
		return style;
	}

	/**
	 * Each library is copied only if a downloaded copy exists, so having neither still returns
	 * true. The first failed copy is reported and returns false at once, skipping the rest and the
	 * version write. mLibPath is joined to the file name with no separator, so it must already end
	 * with one.
	 */
	public boolean copyLibraryToPrivateLibs(boolean bWriteLibsVersion) {
		String downloadedSoundLib = MainActivityBase.mStrSDCardResPath
				+ "/libs/armeabi-v7a/libcocosdenshion.so";
		if (NativeLibraryLoader.isFileExits(downloadedSoundLib)) {
			String privateLib = MainActivityBase.mLibPath
					+ "libcocosdenshion.so";
			if (!NativeLibraryLoader.copyLibraryToPrivateLibs(
					downloadedSoundLib, privateLib)) {
				MainActivityBase
				.sendErrorLogToHttp("copy_libs_error:"
						+ NativeLibraryLoader.mLoadErr
						+ "(libcocosdenshion.so),WriteLibsVersion:"
						+ bWriteLibsVersion);
				return false;// 这里让用户发送错误日志
			}
		}

		String downloadedEngineLib = MainActivityBase.mStrSDCardResPath
				+ "/libs/armeabi-v7a/libEnvRelay.so";
		if (NativeLibraryLoader.isFileExits(downloadedEngineLib)) {
			String privateLib = MainActivityBase.mLibPath
					+ "libEnvRelay.so";
			if (!NativeLibraryLoader.copyLibraryToPrivateLibs(downloadedEngineLib,
					privateLib)) {
				MainActivityBase.sendErrorLogToHttp("copy_libs_error:"
						+ NativeLibraryLoader.mLoadErr
						+ "(libEnvRelay.so),WriteLibsVersion:"
						+ bWriteLibsVersion);
				return false;// 这里让用户发送错误日志
			}
		}

		// 写入so库版本信息
		if (bWriteLibsVersion) {
			// Written only after both copies succeed; any return value other than 1 counts as
			// failure.
			int nRet = nativeWriteLibsVersion();
			if (1 != nRet) {
				MainActivityBase.sendErrorLogToHttp("copy_libs_error:"
						+ "nativeWriteLibsVersion err:" + nRet);
				return false;
			}
		}

		return true;
	}

	/**
	 * The completion message is sent even when the copy fails; the failure is only reported.
	 */
	public void tryCopyLibraryAgain() {
		// so库的拷贝
		if (!MyUpdateDialog.mUpdateDlg.copyLibraryToPrivateLibs(false)) {
			MainActivityBase.sendErrorLogToHttp("tryCopyLibraryAgain copyLibraryToPrivateLibs fail");
		}

		GameAction(HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER);
	}

	/**
	 * Static forwarders to MainActivityBase that give callers of this class's static methods the
	 * activity's helpers; the free-space value is compared here against 128, 1024 and 20.
	 */
	public static void exitGame() {
		MainActivityBase.exitGame();
	}

	public static int getResDirFreeSpace() {
		return MainActivityBase.getResDirFreeSpace();
	}
	public static boolean isNetworkConnected() {
		return MainActivityBase.isNetworkConnected();
	}

	public static void openWebpage(String strUrl) {
		MainActivityBase.openWebpage(strUrl);
	}

	public static void installApk(String apkPath) {
		MainActivityBase.installApk(apkPath);
	}

	public static String getHttpDataHead(String strUrl) {
		return MainActivityBase.getHttpDataHead(strUrl);
	}

	public static void sendErrorLogToHttp(String strContent) {
		MainActivityBase.sendErrorLogToHttp(strContent);
	}
	 public static void sendDataToHttp(String strUrl, String strContent) {
         MainActivityBase.sendDataToHttp(strUrl, strContent);
	    }
	 public static void setServerName(String strServerName, int nServerID) {
	        MainActivityBase.setServerName(strServerName, nServerID);
	    }
	public static boolean isWifiConnect() {
		return MainActivityBase.isWifiConnect();
	}

	// 获取imei
	public static String getDeviceImeiEx() {
		return MainActivityBase.getDeviceImeiEx();
	}
	
	public static String getRealDeviceImei() {
		return MainActivityBase.getRealDeviceImei();
	}
	
	//获取imsi和networktype
	public static String getImsiAndNetMode(){
		return MainActivityBase.getImsiAndNetMode();
	}
	
	/**
	 * Goes through mUpdateDlg and a message, so it can be called from any thread once a dialog
	 * exists.
	 */
	public static void setProgressBar(int nMax, int nProgress) {
		Message msg = new Message();
		msg.what = HANDLER_PROGRESS_UPDATE;

		Bundle bundle = new Bundle();
		bundle.putInt("Max", nMax);
		bundle.putInt("Progress", nProgress);
		msg.setData(bundle);// mes利用Bundle传递数据
		mUpdateDlg.mUiHander.sendMessage(msg);// 用activity中的handler发送消息
	}

	/**
	 * The bytes are decoded as GB2312. If that charset is unsupported, the exception is printed
	 * and no text is shown.
	 */
	public static void setProgressBarTips(byte[] bm) {

		String strTips;
		try {

			strTips = new String(bm, "gb2312");
			mUpdateDlg.setProgressBarText(strTips);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 该函数可能不在UI线程调，所以用message去调
	public static void wndUpdateConfirm(int nType, int nSpecial, byte[] bm) {

		String strTips;
		try {

			// The Bundle keys "Type", "Tips" and "Special" must match what the
			// HANDLER_WND_UPDATE_CONFIRM case reads. That case then calls showConfirmDialg, which
			// posts again to the main looper.
			strTips = new String(bm, "gb2312");
			Message msg = new Message();
			msg.what = HANDLER_WND_UPDATE_CONFIRM;

			Bundle bundle = new Bundle();
			bundle.putInt("Type", nType);
			bundle.putString("Tips", strTips);
			bundle.putInt("Special", nSpecial);
			msg.setData(bundle);// mes利用Bundle传递数据
			mUpdateDlg.mUiHander.sendMessage(msg);// 用activity中的handler发送消息
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void startGame() {
		Message msg = new Message();
		msg.what = HANDLER_START_GAME;
		mUpdateDlg.mUiHander.sendMessage(msg);
	}

	/**
	 * Unlike the extraction path, this copy also writes the library version, so it returns true
	 * only if the copies succeed and nativeWriteLibsVersion returns 1.
	 */
	public static boolean downloadLibsOver() {
		return mUpdateDlg.copyLibraryToPrivateLibs(true);// 拷贝so库到相应路径，且写入so库版本信息
	}

	public static void sendMyErrMsg(String strContent) {
		MainActivityBase.sendMyErrMsg(strContent);
	}

}
