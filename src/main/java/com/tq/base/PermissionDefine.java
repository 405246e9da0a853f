package com.tq.base;

import android.Manifest;

/**
 * The runtime permissions the game knows, grouped as Android groups them.
 */
public class PermissionDefine {

	public static final String[][] permissionGroups = {
		{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
		{ Manifest.permission.RECORD_AUDIO },
		{ Manifest.permission.READ_PHONE_STATE },
	};

	/**
	 * Asked for at every start.
	 */
	public static final String[] permissionsNecessary = {
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_PHONE_STATE,
	};
}
