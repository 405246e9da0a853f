/*
 * Checks whether the package manager lets this app request package installs, and opens the system
 * screen where the user can grant that for this package. The screen is started for a result with
 * request code 105, so the activity's onActivityResult can recognize its return.
 */
package com.tq.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AndroidPiePermissison {
	
	public final static int REQUEST_INSTALL_PERMISSION_ACTIVITY_RESULT = 105;

	public static boolean IsShowInstallPermission(Activity mainActivity) {
		boolean isCanAccess = false;
		
		Log.d("sjmy", "installApk 2-1-1");
		isCanAccess=mainActivity.getPackageManager().canRequestPackageInstalls();
		
		return  isCanAccess; 
	}
	
    public static void OpenInstallView(final Activity mainActivity) {
		Log.d("sjmy", "installApk 2-1-5");

        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mainActivity.getPackageName()));
        mainActivity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION_ACTIVITY_RESULT);
	}	
}
