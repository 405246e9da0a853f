/*
 * Copies a native library file to a destination path, checks the copy by comparing MD5 digests of
 * source and copy, and for loadLibrary then loads the copy with System.load from the app's private
 * "libs" directory. copyLibrary does the copy and the check, and records why a check failed in the
 * shared static mLoadErr, which copyLibraryToPrivateLibs resets before each attempt.
 * copyLibraryToPrivateLibs also moves any existing destination to a ".bak" file first and restores
 * it when the copy fails. getFileMD5 is public and can be used on its own.
 */
package com.tq.base;

import android.content.Context;
import android.util.Log;

import com.tq.my.MainActivityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class NativeLibraryLoader {

	// 加载错误原因
	public final static int NO_ERR							= 0;		// 正常
	public final static int OLD_FILE_NOT_EXIST   			= 1;		// 原始so文件不存在
	public final static int NEW_FILE_NOT_EXIST   			= 2;		// 新的so文件没有拷贝到私有目录
	public final static int OLD_FILE_MD5_ERR   				= 3;		// 原始so文件MD5读取异常
	public final static int NEW_FILE_MD5_ERR   				= 4;		// 新的so文件MD5读取异常
	public final static int MD5_NOT_THE_SAME   				= 5;		// MD5不一致

	/**
	 * Holds one of the codes above for the last failed copyLibrary check; an exception during the
	 * copy leaves it as it was, and only copyLibraryToPrivateLibs resets it to NO_ERR.
	 */
	public static int mLoadErr    							= NO_ERR;

	// 安全版本保存之前的so（条件是文件存在，MD5相同）
	public static boolean copyLibraryToPrivateLibs(String old_file_name, String new_file_name) {
		mLoadErr = NO_ERR;

		// Moving the current destination aside lets a failed copy put the previous file back.
		File new_file_backup = new File(new_file_name + ".bak");
		File new_file = new File(new_file_name);
		if (new_file.exists()) {
			new_file.renameTo(new_file_backup);
		}

		if (!copyLibrary(new_file_name, old_file_name)) {
			// 恢复已有文件
			if (new_file_backup.exists()) {
				// copyLibrary may have left a partial or mismatched file at the destination, so it
				// is removed before the backup is renamed back.
				if (new_file.exists()) {
					new_file.delete();
				}
				new_file_backup.renameTo(new_file);
			}

			Log.e("sjmy", "copyLibraryToPrivateLibs err,  old_file_name=" + old_file_name + ",new_file_name=" + new_file_name);
			return false;
		}

		// 删除备份
		if (new_file_backup.exists()) {
			new_file_backup.delete();
		}

		return true;
	}

	/**
	 * 判断文件是否存在
	 * */
	public static boolean isFileExits(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	// 前提old_file的MD5与new_file一致
	private static boolean copyLibrary(String new_file_name, String old_file_name) {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			File oldFile = new File(old_file_name);
			// 文件不存在
			if (!oldFile.exists()) {
				mLoadErr = OLD_FILE_NOT_EXIST;
				Log.e("sjmy", "copyLibrary strOldFileMd5: null,  old_file_name=" + old_file_name);
				return false;
			}

			File libFile = new File(new_file_name);

			if(libFile.exists()) {
				libFile.delete();
			}

			in = new FileInputStream(oldFile);
			out = new FileOutputStream(libFile);
			Log.d("sjmy", "copyLibrary new_file_name: " + new_file_name);
			Log.d("sjmy", "copyLibrary old_file_name: " + old_file_name);

			byte[] buf = new byte[2048];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			// Both digests are computed by reopening the files after the copy loop, so the check
			// covers what actually reached the destination.
			out.flush();
			// MD5校验
			String strOldFileMd5 = getFileMD5(oldFile);
			String strNewFileMd5 = getFileMD5(libFile);
			if (strOldFileMd5 == null) {
				mLoadErr = OLD_FILE_MD5_ERR;
				Log.e("sjmy", "copyLibrary strOldFileMd5: null,  old_file_name=" + old_file_name);
				return false;
			}
			// 注意：拷贝失败时，删除不成功 new_file_name未检测，非核心问题，暂未检测
			if (strNewFileMd5 == null) {
				mLoadErr = NEW_FILE_MD5_ERR;
				Log.e("sjmy", "copyLibrary strNewFileMd5: null,  new_file_name=" + new_file_name);
				return false;
			}
			Log.d("sjmy", "copyLibrary strOldFileMd5: " + strOldFileMd5);
			Log.d("sjmy", "copyLibrary strNewFileMd5: " + strNewFileMd5);
			// Example: a 1 MiB source copied in 512 reads of 2048 bytes must hash to the same hex
			// string as the original; otherwise MD5_NOT_THE_SAME is recorded and the copy stays in
			// place for the caller to handle.
			if (!strOldFileMd5.equals(strNewFileMd5)) {
				mLoadErr = MD5_NOT_THE_SAME;
				Log.e("sjmy", "copyLibrary Md5 not the same,  old_file_name=" + old_file_name + ",Md5=" + strOldFileMd5);
				Log.e("sjmy", "copyLibrary Md5 not the same,  new_file_name=" + new_file_name + ",Md5=" + strNewFileMd5);
				return false;
			}
		} catch (Exception ex) {
			// Any exception makes the copy fail without setting mLoadErr; the finally block still
			// closes both streams.
			MainActivityBase.sendErrorLogToHttp("copyLibrary fail 1 e: " + ex.toString());
			ex.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					MainActivityBase.sendErrorLogToHttp("copyLibrary fail 2 e: " + ex.toString());
					ex.printStackTrace();
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					MainActivityBase.sendErrorLogToHttp("copyLibrary fail 3 e: " + ex.toString());
					ex.printStackTrace();
				}
			}
		}

		return true;
	}

	public static String getFileMD5(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		return getFileMD5(file);
	}

	public static String getFileMD5(File file) {
		// isFile rejects directories as well as missing paths, returning null like the read
		// failures below.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception ex) {
			MainActivityBase.sendErrorLogToHttp("getFileMD5 fail e: " + ex.toString());
			ex.printStackTrace();
			return null;
		}
		// Signum 1 makes the 16-byte digest a non-negative number; toString(16) gives lowercase
		// hex without leading zeros, so a digest whose first byte is 0x0a yields 31 characters
		// instead of 32, and both sides of the comparison in copyLibrary are formatted the same
		// way.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return bigInt.toString(16);
	}

	public static boolean loadLibrary(Context context, String old_file_path, String strFileName) {
		boolean bLoaded = false;
		File privateDir   = context.getDir("libs", Context.MODE_PRIVATE); // 应用数据目录下的 libs 私有子目录
		// Example: strFileName "libx.so" and old_file_path "/src" give source "/src/libx.so" and
		// destination "libx.so" inside the app_libs directory that getDir creates.
		String new_file_name = privateDir.getPath() + "/" + strFileName;
		String old_file_name =  old_file_path + "/" + strFileName;
		// Unlike copyLibraryToPrivateLibs, this overwrites the private copy with no backup to
		// restore if the check fails.
		boolean copyret = copyLibrary(new_file_name, old_file_name);
		if (!copyret) {
			return false;
		}

		try{
			System.load(new_file_name);
			bLoaded = true;
		} catch(Exception | UnsatisfiedLinkError ex){
			Log.d("sjmy", "NativeLibraryLoader new_file_name: " + new_file_name);
			Log.d("sjmy", "NativeLibraryLoader old_file_name: " + old_file_name);
			ex.printStackTrace();
		}
		return bLoaded;
	}
}
