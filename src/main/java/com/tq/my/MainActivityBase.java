/*
 * Hosts the game. onCreate fills the static paths, installs the exception handler, creates the
 * device info and starts the channel SDK (MyNdlhAPI), then asks for each necessary permission in
 * turn; once all are granted, the updater dialog is shown. When the updater calls checkUpdateOver,
 * the engine library is loaded, with one retry through the updater's library copy, and
 * startGameView builds the renderer, the GL view and the edit box. Engine init and SDK init can
 * finish in either order, and mUiHander calls initResult only once both flags are set. The static
 * members let native code and other classes reach the activity, its paths and the error-log upload
 * through mInstance.
 */
package com.tq.my;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tq.audio.Cocos2dxAudioEngine;
import com.tq.base.DeviceData;
import com.tq.base.DeviceInfo;
import com.tq.base.MyLog;
import com.tq.base.NativeLibraryLoader;
import com.tq.base.PermissionHelper;
import com.tq.base.VideoManager;
import com.tq.edit.Cocos2dxEditText;
import com.tq.impt.RelayNative;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The game's activity: sets up the paths, the SDK and the permissions, runs the updater dialog,
 * then loads the engine library and shows the GL view.
 */
public class MainActivityBase extends BaseActivity {

	/**
	 * Looked up under mLibPath by loadGameLibrary; System.loadLibrary takes the same library by
	 * its bare name, without the lib prefix and .so suffix.
	 */
	public static final String ENGINE_LIBRARY = "libEnvRelay.so";

	/**
	 * Address the error logs are posted to; a setting.
	 */
	public static final String ERROR_LOG_URL_SETTING = "sjmy.errorlog.url";
	/**
	 * Used when the system property named above is not set; sendErrorLogToHttp reads the property
	 * on each call.
	 */
	public static final String ERROR_LOG_URL_DEFAULT = "http://errlog.example/errorlog.ashx";

	/**
	 * Asks again from the missing-permission dialog; PermissionHelper issues codes from 0 up.
	 */
	private static final int MISSING_PERMISSION_REQUEST_CODE = 1000;

	/**
	 * Set in onCreate; static helpers such as getResID, isNetworkConnected, openWebpage and
	 * installApk dereference it, so they need a created activity.
	 */
	public static MainActivityBase mInstance = null;

	/**
	 * Filled by initPaths; the strings stay empty until onCreate runs.
	 */
	public static String mStrSDCardResPath = "";
	public static String mStrAppResPath = "";
	public static String mStrOldResPath = "";
	public static String mLibPath = "";

	public static int m_eCurInstallPackageType = 0;
	public static boolean m_bFirstEnter = false;

	public static int mRechargePlaform = 0;
	public static int mCallLoginOffNetwork = 0;
	public static int mShowSwitchAccount = 0;
	public static int mShowQudaoExitDlg = 0;
	public static String mstrNdChannelID = "";
	public static String mstrPlaformKey = "";

	/**
	 * Set once the engine library is loaded; it guards the native calls in the network receiver,
	 * mUiHander and onDestroy, because native methods can't be called before their library is
	 * loaded.
	 */
	public static boolean m_bLoadGameSoOK = false;
	public static boolean mbIsNeedReportJavaCrash = true;

	private static String mStrServerName = "";
	private static int mServerID = 0;
	/**
	 * Created in onCreate; it is also the HTTP sender, so sendErrorLogToHttp and sendDataToHttp
	 * send nothing before it exists.
	 */
	private static ExceptionHandler mExceptionHandler = null;

	public FrameLayout mFrameLayout = null;
	public GameView mGameView = null;
	public GameRender mGameRender = null;
	public AlertDialog mMissingPermissionDialog = null;

	/**
	 * Passes each change of the network to the engine, in the form InitSystemInfo gave it.
	 */
	private final BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (m_bLoadGameSoOK) {
				// The engine takes the net mode as an int parsed from DeviceInfo's string, and
				// gets it only after the library is loaded.
				RelayNative.nativeOnNetWorkChange(Integer.parseInt(DeviceInfo.getDeviceNetMode()));
			}
		}
	};

	/**
	 * Each is set by its own message, and whichever message comes second calls
	 * MyNdlhAPI.initResult, so that call follows both kinds of init, whatever their order.
	 */
	private boolean mbSdkInitOver = false;
	private boolean mbEngineInitOver = false;

	/**
	 * Bound to the main looper, so GameAction can be called from any thread while its messages are
	 * handled on the UI thread.
	 */
	public Handler mUiHander = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // the SDK's init result has arrived
				mbSdkInitOver = true;
				if (mbEngineInitOver) {
					MyNdlhAPI.initResult();
				}
				break;
			case 4: // InitEngine succeeded
				mbEngineInitOver = true;
				if (mbSdkInitOver) {
					MyNdlhAPI.initResult();
				}
				break;
			case 102: // a voice message turned to text (Audio2Text)
				if (m_bLoadGameSoOK) {
					// The engine receives one JSON string with the keys Path and Text.
					JSONObject voice = new JSONObject();
					try {
						voice.put("Path", msg.getData().getString("Path")).put("Text", msg.getData().getString("Text"));
					} catch (JSONException e) {
						MyLog.LogMyException(e);
					}
					RelayNative.OnInputString(voice.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so the static resource and dialog helpers work for everything started below.
		mInstance = this;
		hideActionBar();
		initPaths();

		// Created before the SDK and device setup and kept, because it is also the sender the
		// error-log uploads use.
		mExceptionHandler = new ExceptionHandler(this);
		setThreadDefaultUncaughtExceptionHandler(mExceptionHandler);
		// The cast requires the running instance to be a MainActivity.
		RelayNative.setActivityMain((MainActivity) this);
		new DeviceData(this);
		new DeviceInfo(this);
		DeviceInfo.RequestOaid();
		DeviceInfo.RequestUnionDeviceId();

		MyNdlhAPI.onCreate(this, savedInstanceState);
		MyNdlhAPI.InitAPI(this);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; broadcasts before the library loads are ignored.
		registerReceiver(mNetWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Starts the permission chain at index 0; the game starts only after the last grant.
		askPermission(0);
	}

	private void initPaths() {
		File external = getExternalFilesDir(null);
		// Falls back to internal storage when getExternalFilesDir returns null, e.g. when shared
		// storage is not available.
		File resRoot = external != null ? external : getFilesDir();
		mStrSDCardResPath = resRoot.getPath();
		// What the first install leaves in the APK, the engine reads from there.
		mStrAppResPath = getPackageResourcePath();
		// Only the path of the package-named folder on shared storage is built; nothing is created
		// there.
		mStrOldResPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
		// The trailing slash lets ENGINE_LIBRARY be appended directly.
		mLibPath = getFilesDir().getPath() + "/libs/";
		// mkdirs returns false when the folders already exist; the result is ignored.
		new File(mStrSDCardResPath + "/debug").mkdirs();
		new File(mLibPath).mkdirs();
	}

	/**
	 * Asks the necessary permissions one after another (PermissionHelper asks one per call), then
	 * starts the game.
	 */
	private void askPermission(final int nIndex) {
		final String[] permissions = PermissionHelper.GetNecessaryPermission();
		// Past the last entry, e.g. index 3 with three permissions, the game starts; an empty list
		// starts it at once.
		if (nIndex >= permissions.length) {
			startGameAction();
			return;
		}
		// A grant recurses to the next index; a denial stops the chain and shows the
		// missing-permission dialog.
		runOnPermissionGranted(this, new Runnable() {
			public void run() {
				askPermission(nIndex + 1);
			}
		}, new Runnable() {
			public void run() {
				showMissingPermissionDialog();
			}
		}, permissions[nIndex]);
	}

	/**
	 * Stays open while the permissions are asked again; PermissionHelper closes it on the answer.
	 */
	public void showMissingPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(getStringResID("missing_permission")));
		builder.setCancelable(false);
		// A builder listener closes the dialog on click, so the button gets null here and is
		// rewired after show(), when getButton can return it; the rewired button leaves the dialog
		// open.
		builder.setPositiveButton(getString(getStringResID("confirm")), null);
		builder.setNegativeButton(getString(getStringResID("cancel")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exitGame();
			}
		});
		mMissingPermissionDialog = builder.create();
		mMissingPermissionDialog.show();
		mMissingPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks for the whole necessary set again, not only the permission that was denied.
				ActivityCompat.requestPermissions(MainActivityBase.this, PermissionHelper.GetNecessaryPermission(), MISSING_PERMISSION_REQUEST_CODE);
			}
		});
	}

	public void startGameAction() {
		// Looked up by name; 0 when the style is missing, which leaves the dialog with the default
		// theme.
		int nTheme = getResources().getIdentifier("MyUpdateDialogTheme", "style", getPackageName());
		MyUpdateDialog updateDialog = new MyUpdateDialog(this, nTheme);
		// Not cancelable, so the player can't close the updater; startGameView dismisses it.
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * The updater is done: load the engine library and start the game view.
	 */
	public void checkUpdateOver() {
		if (!loadGameLibrary()) {
			// On the first failure the updater copies the library again; tryCopyLibsAgainOver is
			// the second attempt, which posts an error log and shows the exit dialog if the load
			// fails again.
			MyUpdateDialog.mUpdateDlg.tryCopyLibraryAgain();
			return;
		}
		startGameView();
	}

	public void tryCopyLibsAgainOver() {
		if (!loadGameLibrary()) {
			sendErrorLogToHttp("tryCopyLibsAgainOver load " + ENGINE_LIBRARY + " fail:" + NativeLibraryLoader.mLoadErr);
			showExitDialg(getString(getStringResID("resouce_extract_fail")), false);
			return;
		}
		startGameView();
	}

	/**
	 * A downloaded copy under mLibPath goes through NativeLibraryLoader (copied, MD5-checked,
	 * loaded); otherwise the packaged library is loaded.
	 */
	private boolean loadGameLibrary() {
		// Once loaded, later calls return true without loading again.
		if (!m_bLoadGameSoOK) {
			try {
				if (NativeLibraryLoader.isFileExits(mLibPath + ENGINE_LIBRARY)) {
					// A false result leaves the flag false, so the callers retry or exit.
					m_bLoadGameSoOK = NativeLibraryLoader.loadLibrary(this, mLibPath, ENGINE_LIBRARY);
				} else {
					System.loadLibrary("EnvRelay");
					m_bLoadGameSoOK = true;
				}
			} catch (UnsatisfiedLinkError e) {
				MyLog.LogMyMsg("loadLibrary " + ENGINE_LIBRARY + " fail " + e);
			}
		}
		return m_bLoadGameSoOK;
	}

	private void startGameView() {
		// The screen size goes to the renderer before setCocos2dxRenderer hands it to the view.
		Cocos2dxAudioEngine.Init(getApplicationContext());
		mGameRender = new GameRender(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mGameRender.setScreenWidthAndHeight(dm.widthPixels, dm.heightPixels);

		mFrameLayout = new FrameLayout(this);
		mGameView = new GameView(this);
		mGameView.setCocos2dxRenderer(mGameRender);
		mFrameLayout.addView(mGameView);

		// The edit box sits in its own full-screen AbsoluteLayout above the GL view, at zero size
		// until OnEditMove places it.
		AbsoluteLayout editLayout = new AbsoluteLayout(this);
		Cocos2dxEditText editText = new Cocos2dxEditText(this);
		editLayout.addView(editText, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		mFrameLayout.addView(editLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Attached after both views are in the layout, so the engine's keyboard calls can find the
		// edit box from now on.
		mGameView.setCocos2dxEditText(editText);
		VideoManager.InitBgVideoView();
		VideoManager.InitFgVideoView();

		setContentView(mFrameLayout);
		mGameView.requestFocus();
		// The updater dialog is closed only after the content view is set.
		MyUpdateDialog.mUpdateDlg.dismiss();
	}

	/**
	 * Handled on the UI thread: 0 the SDK's init result has arrived, 4 InitEngine succeeded.
	 */
	public void GameAction(int nAction) {
		// Code 102 also arrives this way; any other code reaches the handler's default branch and
		// is dropped.
		mUiHander.sendEmptyMessage(nAction);
	}

	public void showTipsDialg(final String strTips) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MainActivityBase.this)
						.setTitle(getString(getStringResID("tips")))
						.setMessage(strTips)
						.setPositiveButton(getString(getStringResID("confirm")), null)
						.show();
			}
		});
	}

	/**
	 * Confirm exits the game; with bCancel the dialog also offers to stay.
	 */
	public void showExitDialg(final String strTips, final boolean bCancel) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.this)
						.setTitle(getString(getStringResID("tips")))
						.setMessage(strTips)
						.setCancelable(false)
						.setPositiveButton(getString(getStringResID("confirm")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								exitGame();
							}
						});
				if (bCancel) {
					builder.setNegativeButton(getString(getStringResID("cancel")), null);
				}
				builder.show();
			}
		});
	}

	/**
	 * The APK of the package: the zip the resources are copied out of.
	 */
	public String getPackagePath(String strPackageName) {
		try {
			// sourceDir is the path of the installed APK; an unknown package name gives "".
			return getPackageManager().getApplicationInfo(strPackageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyNdlhAPI.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MyNdlhAPI.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyNdlhAPI.onResume();
		if (mGameView != null) {
			mGameView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyNdlhAPI.onPause();
		if (mGameView != null) {
			mGameView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyNdlhAPI.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetWorkReceiver);
		MyNdlhAPI.onDestroy();
		// The native engine is torn down only if its library was loaded.
		if (m_bLoadGameSoOK) {
			RelayNative.DestroyEngine();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyNdlhAPI.onActivityResult(requestCode, resultCode, data);
		// Back from the install-permission screen: if the permission is granted now, the APK kept
		// in mApkPath is installed.
		if (requestCode == AndroidPiePermissison.REQUEST_INSTALL_PERMISSION_ACTIVITY_RESULT
				&& AndroidPiePermissison.IsShowInstallPermission(this)) {
			installApk(mApkPath);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MyNdlhAPI.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mGameView != null) {
			// mGameRender is set together with mGameView in startGameView, so the view check
			// covers it; the renderer is told on the GL thread.
			mGameView.queueEvent(new Runnable() {
				public void run() {
					mGameRender.handleOnConfigurationChanged();
				}
			});
		}
	}

	public static MainActivityBase GetInstance() {
		return mInstance;
	}

	public static String getSDCardResPath() {
		return mStrSDCardResPath;
	}

	public static String getVersionName() {
		return DeviceInfo.getVersionName();
	}

	/**
	 * Resources are resolved by name through mInstance; getIdentifier gives 0 when nothing
	 * matches.
	 */
	private static int getResID(String strName, String strType) {
		return mInstance.getResources().getIdentifier(strName, strType, mInstance.getPackageName());
	}

	public static int getStringResID(String strName) {
		return getResID(strName, "string");
	}

	public static int getIDResID(String strName) {
		return getResID(strName, "id");
	}

	public static int getLayoutResID(String strName) {
		return getResID(strName, "layout");
	}

	public static int getDrawableResID(String strName) {
		return getResID(strName, "drawable");
	}

	public static void SetDialogBackgruond(ImageView imageView) {
		int nResID = getDrawableResID("update_background");
		// A 0 id means the drawable is absent, and the image is left as it is.
		if (imageView != null && nResID > 0) {
			imageView.setImageResource(nResID);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	public static void setProgressBar(int nMax, int nProgress) {
		MyUpdateDialog.setProgressBar(nMax, nProgress);
	}

	/**
	 * Posts the text with the device and the server the player is on to the error-log address.
	 */
	public static void sendErrorLogToHttp(String strContent) {
		Log.e("sjmy", "sendErrorLogToHttp " + strContent);
		// Before onCreate creates the handler, the text is only written to the log.
		if (mExceptionHandler == null) {
			return;
		}
		// A form body such as version=...&model=...&serverid=12&log=...; each text value is
		// URL-encoded, and serverid is a plain int.
		String strMsg = "version=" + formValue(getVersionName())
				+ "&model=" + formValue(DeviceInfo.getOsBuildModel())
				+ "&os=" + formValue(DeviceInfo.getOsBuildVersionRelease())
				+ "&deviceid=" + formValue(DeviceInfo.getDeviceID())
				+ "&server=" + formValue(mStrServerName)
				+ "&serverid=" + mServerID
				+ "&log=" + formValue(strContent);
		mExceptionHandler.logToHttp(System.getProperty(ERROR_LOG_URL_SETTING, ERROR_LOG_URL_DEFAULT), strMsg, false);
	}

	private static String formValue(String value) {
		try {
			// String.valueOf turns null into the text "null" instead of throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static void sendDataToHttp(String strUrl, String strContent) {
		if (mExceptionHandler != null) {
			mExceptionHandler.logToHttp(strUrl, strContent, false);
		}
	}

	public static void sendMyErrMsg(String strContent) {
		MyLog.LogMyMsg(strContent);
		sendErrorLogToHttp(strContent);
	}

	public static void setServerName(String strServerName, int nServerID) {
		mStrServerName = strServerName;
		mServerID = nServerID;
	}

	public static void exitGame() {
		if (mInstance != null) {
			mInstance.finish();
		}
		// finish() alone would leave the process and the native engine running; the process is
		// killed right after, so callbacks such as onDestroy may not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Megabytes free where the resources are kept.
	 */
	public static int getResDirFreeSpace() {
		StatFs statFs = new StatFs(mStrSDCardResPath);
		// Bytes become whole megabytes, rounded down: 1,572,864 bytes gives 1.
		return (int) (statFs.getAvailableBytes() / (1024 * 1024));
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mInstance.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect() {
		return DeviceInfo.isWifiConnect();
	}

	public static void openWebpage(String strUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);
	}

	/**
	 * Opens the installer for the APK, first asking for the install permission when it is missing;
	 * the answer comes back to onActivityResult, which tries again.
	 */
	public static void installApk(String apkPath) {
		// Stored before the checks, so onActivityResult can try the same path again after the
		// permission screen.
		mApkPath = apkPath;
		if (!new File(apkPath).isFile()) {
			sendErrorLogToHttp("installApk no file:" + apkPath);
			return;
		}
		// Below Android 8 (API 26) this permission check is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionHelper.IsInstallPermission(mInstance)) {
			return;
		}
		// The authority is the package name plus ".fileprovider" and has to match a declared
		// provider; the content URI and FLAG_GRANT_READ_URI_PERMISSION let the installer read the
		// file.
		Uri uri = FileProvider.getUriForFile(mInstance, mInstance.getPackageName() + ".fileprovider", new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mInstance.startActivity(intent);
	}

	private static String mApkPath = "";

	/**
	 * The response headers of the address, one "Name: value" per line.
	 */
	public static String getHttpDataHead(String strUrl) {
		StringBuilder head = new StringBuilder();
		try {
			// A HEAD request, so only headers come back; both timeouts are 10 s.
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				// The status line comes with a null key and is left out; for a repeated header
				// only the first value is kept.
				if (field.getKey() != null) {
					head.append(field.getKey()).append(": ").append(field.getValue().get(0)).append('\n');
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			// On any failure, whatever was collected so far is returned, possibly "".
			MyLog.LogMyException(e);
		}
		return head.toString();
	}

	public static String getDeviceImeiEx() {
		return DeviceInfo.getDeviceImeiEx();
	}

	public static String getRealDeviceImei() {
		return DeviceInfo.getRealDeviceImei();
	}

	public static String getImsiAndNetMode() {
		return DeviceInfo.getImsiAndNetMode();
	}

	public static void onNativeCrashed() {
		MyLog.LogMyMsg("onNativeCrashed");
	}

	public static void LogCrash(String strLog) {
		MyLog.LogMyMsg(strLog);
		postBuglyCatchedExceptionBase(strLog);
	}

	public static void setBuglyUserId(String strUserId) {
		setBuglyUserIdBase(strUserId);
	}
}
