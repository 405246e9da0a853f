/*
 * Catches uncaught Java exceptions in the process once registerHandler has run. On a crash it
 * gathers package version data and the readable static fields of Build into infos, then writes
 * them with the stack trace and its causes to a crash log file. While MainActivityBase still flags
 * Java crashes for reporting, it also hands an error log to MainActivityBase.sendErrorLogToHttp.
 * It then waits three seconds and kills the process. A null throwable instead goes to the handler
 * that was the default when this object was built. The class also offers an HTTP POST helper that
 * runs on its own thread and can make the caller wait, plus stack trace and stream text helpers.
 */
package com.tq.my;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来控制程序,
 * 并把崩溃信息写入日志文件
 * 
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "sjmy"; 
	/**
	 * Captured in the constructor, before registerHandler replaces the default, so it refers to
	 * whichever handler was installed earlier, or null.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	private MainActivityBase context;
	/**
	 * Shared by collectDeviceInfo and saveCrashInfo2File; keys from a later collection overwrite
	 * earlier values.
	 */
	private Map<String, String> infos = new HashMap<String, String>();
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


	  /**
	   * Carries one address and message so sendDataToHttp runs off the calling thread, since
	   * Android forbids network access on the main thread.
	   */
	  public class LogToHttpThread extends Thread
	  {
	    private String mStrAddr = "";
	    private String mStrMsg = "";
	    public LogToHttpThread(String strAddr ,String strMsg )
	    {
	      mStrAddr = strAddr;
	      mStrMsg = strMsg;
	    }
	    public void run()
	    {
	      sendDataToHttp(mStrAddr,mStrMsg);
	    }
	  }

	  /**
	   * Sends strMsg unchanged as a form-encoded POST body and reads the reply line by line only
	   * to log it. Any IOException, including a failed connection after the 60-second connect
	   * timeout, is printed and ends the call without rethrowing.
	   */
	  public  void sendDataToHttp(String strAddr,String strMsg)
	  {    
	    try {
	      Log.d(TAG, strMsg);
	        URL url = new URL(strAddr);
	        // 打开连接 
	        HttpURLConnection urlconn = (HttpURLConnection)url.openConnection();
	        urlconn.setRequestProperty("Content-Type",
	            "application/x-www-form-urlencoded");
	        urlconn.setRequestMethod("POST");
	        urlconn.setUseCaches(false);
	        urlconn.setDoOutput(true);

	        urlconn.setConnectTimeout(60000);
	        
	        // 请求参数，通过输出流上传数据
	        OutputStream outputStream = urlconn.getOutputStream();
	        OutputStreamWriter bw = new OutputStreamWriter(outputStream);
	        bw.write(strMsg);
	        bw.flush();
	        bw.close();
	       
	       
	        // 读取返回结果
	        InputStreamReader in = new InputStreamReader(urlconn.getInputStream(),"utf-8");
	        BufferedReader buffer = new BufferedReader(in);
	        String inputLine = null;
	        StringBuilder response = new StringBuilder();
	        while ( (inputLine = buffer.readLine()) != null) {
	            response.append(inputLine + '\n');
	        }
	        Log.d("response", "response " + response.toString());
	        in.close();
	        buffer.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	  
	 /**
	  * With blockThread true, the caller waits in join until the post finishes. An interrupt only
	  * prints its trace and returns early.
	  */
	 public void logToHttp(String strAddr,String strMsg,boolean blockThread)
	 {
	   LogToHttpThread t = new LogToHttpThread( strAddr, strMsg);
	   t.start();    
	   if(true ==blockThread)
	   {
	     try {
	      t.join();
	    } catch (InterruptedException e) {
	      e.printStackTrace();
	    }
	   }
	 }
	  
	public ExceptionHandler(MainActivityBase ctx) {
		this.context = ctx;
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void registerHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("simy", "uncaughtException java crash");
		// handleException returns false only for a null throwable. That case goes to the earlier
		// handler, and if there is none it also takes the sleep-and-kill path.
		if (!handleException(ex) && defaultUEH != null) {
			defaultUEH.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("simy", "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
		
		// Runs only after the earlier handler returns, since the other branch ends the process.
		MainActivityBase.onNativeCrashed();
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		
		// Device data is collected first so it is already in infos when the file is written.
		collectDeviceInfo(this.context);
		saveCrashInfo2File(ex);
		// Until the engine has started, a Java crash also goes out as an error log; the caller
		// waits 3 s before ending the process.
		if (MainActivityBase.mbIsNeedReportJavaCrash) {
			MainActivityBase.sendErrorLogToHttp("java crash " + ex + "\n" + getStackMsg(ex));
		}
		return true;
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				infos.put("packageName", ctx.getPackageName());
				// A missing versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("sjmy", "an error occured when collect package info", e);
		}
		// Reads every declared field of Build by reflection with a null target, which works for
		// static fields. A field that fails is logged and skipped so the rest are still collected.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("sjmy", "an error occured when collect crash info", e);
			}
		}
	}

	private String saveCrashInfo2File(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		// The report starts with one key=value line per infos entry, in HashMap order, followed by
		// the stack trace text.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while(cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		Log.e("simy", result);
		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			// Names follow crash-yyyy-MM-dd-HH-mm-ss-<epoch millis>.log; the millisecond suffix
			// keeps names distinct within the same second.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
			String filePath = "";
			// With no resource path set, the log goes to /sdcard/ when external storage is mounted
			// and to the app's internal files directory otherwise. With a path set, it goes to
			// that path's debug subfolder, which is created if missing.
			if (MainActivityBase.mStrSDCardResPath.isEmpty())
			{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					filePath = "/sdcard/";
				}
				else
				{
					filePath = MainActivityBase.mInstance.getFilesDir().getPath().toString() + "/";
				}
			}
			else
			{
				filePath = MainActivityBase.mStrSDCardResPath + "/debug/";
			}
			
			if (!filePath.isEmpty())
			{
				File dir = new File(filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(filePath + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
			
			// Returns the bare file name, not its path, or null when writing fails.
			return fileName;
		} catch (Exception e) {
			Log.e("sjmy", "an error occured while writing file...", e);
		}

		return null;
	}
	
	 public static String getStackMsg(Exception e) {
         StringBuffer sb = new StringBuffer();
         StackTraceElement[] stackArray = e.getStackTrace();
         for (int i = 0; i < stackArray.length; i++) {
         StackTraceElement element = stackArray[i];
         sb.append(element.toString() + "\n");
         }
         return sb.toString();
		}
	 
	 /**
	  * Lists one frame per line with no exception message and no causes, unlike printStackTrace.
	  */
	 public static String getStackMsg(Throwable e) {
         StringBuffer sb = new StringBuffer();
         StackTraceElement[] stackArray = e.getStackTrace();
         for (int i = 0; i < stackArray.length; i++) {
         StackTraceElement element = stackArray[i];
         sb.append(element.toString() + "\n");
         }
         return sb.toString();
		}

	 
	 /**
	  * Reads the stream with the platform default charset through an 8096-character buffer. Every
	  * line, the last included, ends with a newline whatever its original line ending.
	  */
	 public static String readAllOf(InputStream in) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in),8096);
	    StringBuilder   out   = new StringBuilder();
	    String line = null;

	    while ((line = reader.readLine()) != null) {
	        out.append(line);
	        out.append("\n");
	    }

	    return out.toString();
	}
}
