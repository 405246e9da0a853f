package nd.analytics.internal;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LogUtil {

	/**
	 * Only ever set to true; nothing here resets it for the rest of the process.
	 */
	private static boolean enable = false;

	// Logging is switched on when external storage holds a file named after
	// today's start-of-day millis with all zeros removed.
	public static void logSwitch(){
		String sdCardState = android.os.Environment.getExternalStorageState();
		if (!sdCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}
		long currentDate = System.currentTimeMillis();
		// This gives the start of the UTC day. For example, 1700000123456 - 80123456 =
		// 1699920000000, which becomes the file name "169992" once zeros are removed.
		long dateString = currentDate - (currentDate % (24 * 60 * 60 * 1000));
		
		String fileName = String.valueOf(dateString).replace("0", "");
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir,fileName);
		if (file.exists()) {
			enable = true;
		}
		
	}
	
	
	public static void log (String tag,String content){
		if (enable) {
			if (content == null) {
				content = "";
			}
			Log.d(tag, content);
		}
		
	}
	
	
	
}
