/*
 * Extracts chosen asset folders and files from the APK's zip archive into a destination folder. It
 * decides when to do so by comparing the APK file's modification time with the value saved in that
 * folder's Install.dat. CopyResourceFromApkToDst counts the matching entries, extracts them with
 * progress updates, and stores the paths it could not create under the preference key
 * "CopyResourceFaileFile". It then writes Install.dat and calls RetryUnZipFile, which reads and
 * deletes that list and passes it to upZipSelectedFile. Version helpers read version.dat as an ini
 * with a "version" key, either from the APK assets or from the destination. The counting and
 * deleting helpers share the static counters nDeleteMax and nDeleteCount, so the counting pass in
 * checkHasOldResource must run before a deleting pass can show a correct progress total.
 */
package com.tq.base;

import android.content.pm.PackageManager;
import android.util.Log;

import com.nd.common.utils.io.StreamUtils;
import com.tq.my.MainActivity;
import com.tq.my.MainActivityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

public class ResourceCopy {    
	/**
	 * Its length is 7, which is the constant added to indexOf when the code strips this prefix
	 * from entry names.
	 */
	public static final String STR_ASSETS_PREFIX = "assets/";
	/**
	 * These are matched with startsWith against the path under assets/, so a flag also matches
	 * longer names. For example, "libs" matches both "libs/x.so" and "libs_version.dat".
	 * version.dat is not listed here because CopyResourceFromApkToDst adds it only in some cases.
	 */
	public static final String[] strAssetFlagsNoVersion = new String[]{"libs","ani","ini","fonts","script","map","puzzlesave","ui","updatebase","NdChannelId.xml","libs_version.dat","c3_config","c3pack"};
	/**
	 * The same name is read from the APK assets by GetApkVersion and from the destination folder
	 * by GetDstVersion.
	 */
	public final static String VERSION_FILE = "version.dat";
	
	/**
	 * Copies /system/fonts/DroidSansFallback.ttf to <dst>/fonts/msyh.ttf. It returns false when
	 * the source is missing or when an IOException occurs, and in the IOException case it also
	 * sends the device model and OS release to the error log.
	 */
	public static boolean copySystemFont(String strDstPath) {
		try{
			String strDstAbsPath = strDstPath + "/fonts";
			
			 File file = new File("/system/fonts", "DroidSansFallback.ttf");
	            if (!file.exists()) {
	                return false;
	            }else {
	            	// The result is ignored, because createDir also returns false for a folder
	            	// that already exists; if the folder really is missing, the copy below throws
	            	// an IOException that the catch handles.
	            	createDir(strDstAbsPath);
	            	File dFile = new File(strDstAbsPath,"msyh.ttf");
	            	return copyFile(file, dFile);
				}
		}catch (IOException e) {
			e.printStackTrace();
			MainActivity.sendErrorLogToHttp("copySystemFont fail in dev " + DeviceInfo.getOsBuildModel() + " system " + DeviceInfo.getOsBuildVersionRelease());
		}
		
       
		return false;
	}
	/**
	 * Returns true only when this call created the folder. It returns false both when the folder
	 * already exists and when mkdirs fails.
	 */
	public static boolean createDir(String destDirName) {
		File dir = new File(destDirName);
		if (dir.exists()) {
			return false;
		}
		// dir was already built from the original name, so the appended separator only shows up in
		// the log text below.
		if (!destDirName.endsWith(File.separator)) {
			destDirName = destDirName + File.separator;
		}
		if (dir.mkdirs()) {
			return true;
		} else {
			Log.e("sjmy", "createDir mkdirs error: " + destDirName);
			return false;
		}
	}
	/**
	 * Copies in 1 KB chunks and judges success by comparing the file lengths.
	 */
	public static boolean copyFile(File sourceFile, File targetFile) throws IOException {
		try (InputStream inBuff=new FileInputStream(sourceFile);
	       OutputStream outBuff=new FileOutputStream(targetFile)) {
	        byte[] b=new byte[1024];
	        int len;
	        while ((len=inBuff.read(b))>0) {
	                  outBuff.write(b, 0, len);
	               }
		}
		// This runs after try-with-resources has closed both streams, so the target's length
		// includes every byte written.
		return sourceFile.length() == targetFile.length();
	}
		
	// 安装时间是否变化,是则要拷贝资源
	public static boolean IsNeedCopyResWithNewInstall(final String strDestPath) throws PackageManager.NameNotFoundException {
		// An empty path means there is no destination, and this counts as "no copy needed".
		if ("".equals(strDestPath)) {
			return false;
		}

		// When Install.dat is missing or empty, the stored time is 0, so any nonzero APK time
		// differs and the copy runs. For example, an APK time of 12345 against a stored 12345
		// gives false, and against a stored 0 gives true.
		if (GetAppInstallTime() != GetOldAppInstallTime(strDestPath)) {
			Log.d("sjmy", " IsNeedCopyResWithNewInstall ture");
			return true;
		} else {
			Log.d("sjmy", " IsNeedCopyResWithNewInstall false");
			return false;
		}

	}
	// 以安装包文件的最后修改时间作为安装时间
	public static  long GetAppInstallTime() throws PackageManager.NameNotFoundException {
		// 获取安装包路径
		String appPath = MainActivity.GetInstance().getPackageManager().getApplicationInfo(MainActivity.GetInstance().getPackageName(), 0).sourceDir;
		// The APK file's last-modified time serves as the install time. File.lastModified returns
		// 0 when the file cannot be read.
		File appFile = new File(appPath);
		long installTime =appFile.lastModified();
		Log.d("sjmy", " GetAppInstallTime" + installTime  + ",appFile:" + appPath );

		return installTime;
	}

	// 写入安装时间到目标目录
	public static void WriteAppInstallTime(final String strDestPath) throws PackageManager.NameNotFoundException {
		// An IOException is swallowed, so a failed write leaves Install.dat missing or stale, and
		// the next check will ask for another copy.
		try {
			if ("".equals(strDestPath)) {
				return;
			}

			File file = new File(strDestPath, "Install.dat");

			// The time is written as decimal digits with no newline, for example 12345 becomes
			// "12345", so GetOldAppInstallTime can parse it with Long.parseLong.
			String strWrite = String.valueOf(GetAppInstallTime());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(strWrite.getBytes());
			}

		} catch (IOException e) {
		}

	}

	// 读取老的安装时间
	public static  long GetOldAppInstallTime(String strDestPath) {
		// The separator is added only when the path lacks one, so "/a/b" and "/a/b/" both give
		// "/a/b/Install.dat".
		String filePath = strDestPath.endsWith(File.separator) ? strDestPath : strDestPath + File.separator;
		filePath += "Install.dat";
		long nTime = 0;
		if (!new File(filePath).exists()) {
			Log.d("sjmy", " GetOldAppInstallTime aa:" + nTime);
			return nTime;
		}

		String strFile = readFileSdcard(filePath);
		if (strFile == null || strFile.isEmpty()) {
			nTime = 0;
			Log.d("sjmy", " GetOldAppInstallTime bb:" + nTime);
			return nTime;
		} else {
			// Content that is not a plain decimal number makes parseLong throw a
			// NumberFormatException, which is not caught here.
			nTime = Long.parseLong(strFile);
			Log.d("sjmy", " GetOldAppInstallTime cc:" + nTime);
			return nTime;
		}

	}

	/**
	 * Sizes the buffer from available() and reads once, decoding the bytes as UTF-8. On any
	 * exception, such as a missing file, it returns the empty string, which callers treat as "no
	 * value".
	 */
	public static String readFileSdcard(String fileName) {
		String res = ""; //定义一个空字符串
		try (FileInputStream fin = new FileInputStream(fileName)) { //创建一个FileInputStream对象
			int length = fin.available(); //得到FileInputStream对象的字节数
			byte[] buffer = new byte[length];
			fin.read(buffer); //读取文件内容到buffer字节数组中

			res = EncodingUtils.getString(buffer, "UTF-8"); //将byte数组转换为UTF编码
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获得版本文件保存的内容
	 */
	public static String GetDstVersion(String strDstAbsPath) {
		// Returns "1000" both when the destination has no version.dat and when the Ini parser
		// throws an IOException. Otherwise it returns the stored "version" value.
		File file;
		String strFilePath = strDstAbsPath.endsWith(File.separator) ? strDstAbsPath : strDstAbsPath + File.separator;
		strFilePath += VERSION_FILE;
		file = new File(strFilePath);
		if (!file.exists()) {
			return "1000";
		} else {
			Ini ini;
			try {
				ini = new Ini(strFilePath);
				String strDstVersion = ini.getValue("version");
				return strDstVersion;
			} catch (IOException e) {
			}

		}
		return "1000";
	}

	/**
	 * Returns the raw contents of libs_version.dat. Because readFileSdcard returns "" when the
	 * file is missing or unreadable, that case falls back to "1.0.0".
	 */
	public static String GetLibVersion(String dstPath) {
		String strFilePath = dstPath.endsWith(File.separator) ? dstPath : dstPath + File.separator;
		strFilePath += "libs_version.dat";
		String strDstVersion = readFileSdcard(strFilePath);
		if (strDstVersion == null || strDstVersion.isEmpty()) {
			Log.e("sjmy", " GetLibVersion null");
			return "1.0.0";
		}
		return strDstVersion;
	}

	/**
	 * 获得解析版本号
	 */
	public static String GetApkVersion() {
		// Returns "0" when the asset cannot be opened, because the IOException leaves the initial
		// value in place.
		Ini ini;
		String strDstVersion = "0";
		try {
			InputStream i = MainActivity.GetInstance().getAssets().open(VERSION_FILE);
			if (i == null) {
				return "0";
			}
			ini = new Ini(i);
			strDstVersion = ini.getValue("version");
		} catch (IOException e) {
		}
		return strDstVersion;
	}

	/**
	 * 把基础资源从APK解压到目标目录
	 *
	 * @param strApkPath
	 * @param strDstPath
	 */
	public static boolean CopyResourceFromApkToDst(String strApkPath, String strDstPath) {

		// Makes two passes over the zip entries: the first counts the matches to set the progress
		// total, and the second extracts them. It returns false on an IOException or when the
		// install time cannot be read; otherwise it returns true even if some files failed and
		// were queued for a retry.
		ZipFile zipFile = null;
		try {
			List<String> listFlags = new ArrayList<String>();
			listFlags.addAll(Arrays.asList(strAssetFlagsNoVersion));

			List<String> listFailedDir = new ArrayList<String>();     // 失败的文件夹
			List<String> listFailedFile = new ArrayList<String>();  // 失败的文件

			// For package type 1, version.dat is copied only when the APK version is lower than
			// the destination's. The versions are whole numbers, so the shorter string is the
			// lower one, e.g. "999" before "1000". Other package types always copy it.
			if (MainActivity.m_eCurInstallPackageType == 1) {
				String strApkVersion = GetApkVersion();
				String strDstVersion = GetDstVersion(strDstPath);
				if (strApkVersion.length() < strDstVersion.length() || strApkVersion.length() == strDstVersion.length() && strApkVersion.compareTo(strDstVersion) < 0) {
					listFlags.add(VERSION_FILE);
				}
			}
			else
			{
				listFlags.add(VERSION_FILE);
			}
			File outputFile;
			// One 32 KB buffer is reused for every entry that is extracted.
			byte[] buff = new byte[32 * 1024];

			boolean bExist;
			int nFileCurCount = 0;
			int nStartIndex = 0;
			int nRIndex = 0;
			Log.d("sjmy", " CopyResourceFromApkToDst strApkPath=" + strApkPath + " strDstPath=" + strDstPath);

			// The archive is closed in the finally block, before RetryUnZipFile opens it again.
			zipFile = new ZipFile(strApkPath);

			Enumeration<? extends ZipEntry> files = zipFile.entries();
			ZipEntry entry;

			Log.d("sjmy", " CopyResourceFromApkToDst 2 c");
			int nTotal = 0;
			// Directory entries that match are counted too, so nTotal can be larger than the
			// number of files written below.
			while (files.hasMoreElements()) {
				entry = files.nextElement();
				String strName = entry.getName();
				if (strName.startsWith(STR_ASSETS_PREFIX)) {
					// startsWith guarantees that indexOf returns 0, so this just drops "assets/".
					// For example, "assets/ui/a.png" becomes "ui/a.png".
					strName = strName.substring(strName.indexOf(STR_ASSETS_PREFIX) + 7);
					bExist = false;

					for (String strFlag : listFlags) {
						if (strName.startsWith(strFlag)) {
							bExist = true;
							break;
						}
					}

					if (bExist) {
						nTotal++;
					}
				}
			}

			Log.d("sjmy", " CopyResourceFromApkToDst 3");
			// The first enumeration has been used up, so a new one is needed for the extraction
			// pass.
			files = zipFile.entries();
			MainActivity.setProgressBar(nTotal, 0);
			while (files.hasMoreElements()) {
				entry = files.nextElement();
				String strName = entry.getName();
				if (strName.startsWith(STR_ASSETS_PREFIX)) { // assets目录
					strName = strName.substring(strName.indexOf(STR_ASSETS_PREFIX) + 7);
					bExist = false;

					for (String strFlag : listFlags) {
						if (strName.startsWith(strFlag)) {
							bExist = true;
							break;
						}
					}

					if (bExist) {
						strName.trim();
						// create dirs
						if (entry.isDirectory()) { // 判断上一个Entry是否目录
							// Zip directory names end in "/", which is cut off here, so "ui/sub/"
							// becomes strDstPath + "/ui/sub".
							String dirName = strDstPath + File.separator + strName.substring(0, strName.length() - 1);
							dirName.trim();
							File dir = new File(dirName);
							bExist = dir.exists();
							// A folder that cannot be created is recorded in listFailedDir. After
							// the loop, getFilesFromPath turns each recorded folder into the file
							// paths that belong under it.
							if (!bExist) if (!dir.mkdirs()) {

								Log.e("sjmy", "CopyResourceFromApkToDst aaa mkdirs error: " + dirName);
								MyLog.LogMyMsg("CopyResourceFromApkToDst aaa mkdirs error: " + dirName);
								MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFromApkToDst aaa mkdirs error: " + dirName);
								listFailedDir.add(dirName);
								continue;  //先创建文件夹，创建不成功继续创建其他文件
							} else {
								Log.v("sjmys", "CopyResourceFromApkToDst aaa mkdirs success: " + dirName);
							}
						} else { // 如果是文件，则创建文件
							String strOutPath = strDstPath + File.separator + strName;
							strOutPath.trim();

							// Keeps the parent folder including its trailing separator. For
							// example, "/d/ui/a.png" gives "/d/ui/".
							String strOutDir = strOutPath.substring(0, strOutPath.lastIndexOf(File.separator) + 1);
							strOutDir.trim();
							File dir = new File(strOutDir);
							bExist = dir.exists();
							if (!bExist) {
								if (!dir.mkdirs()) {
									Log.e("sjmy", "CopyResourceFromApkToDst bbb mkdirs error: " + strOutDir);
									MyLog.LogMyMsg("CopyResourceFromApkToDst bbb mkdirs error: " + strOutDir);

									MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFromApkToDst bbb mkdirs error: " + strOutDir);
									listFailedDir.add(strOutDir);
									continue;  //先创建文件夹，创建不成功继续创建其他文件
								} else {
									Log.v("sjmys", "CopyResourceFromApkToDst bbb mkdirs success: " + strOutDir);
								}
							}

							outputFile = new File(strOutPath);
							bExist = outputFile.exists();
							// An existing file is not recreated, but the FileOutputStream below
							// still truncates and rewrites it.
							if (!bExist) {
								boolean flag = false;
								// If createNewFile throws, the parent folders are recreated and
								// the creation is tried once more. A second IOException escapes to
								// the outer catch and ends the whole copy with false.
								try {
									flag = outputFile.createNewFile();
								} catch (IOException e) {
									if (!dir.exists()) {
										dir.mkdirs();
									}
									if (!outputFile.exists()) {
										outputFile.getParentFile().mkdirs();
										flag = outputFile.createNewFile();
									}
								}
								if (!flag) {
									Log.v("sjmy", " outputFile create fail");
									// If the file still cannot be created, its absolute path is
									// queued for the retry pass and the entry is skipped.
									if (!RetryCreateFile(outputFile)) {
										Log.v("sjmy", " outputFile RetryCreateFile fail " + outputFile.getAbsolutePath());
										MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFromApkToDst ccc copyFile error: " + strOutDir);
										listFailedFile.add(outputFile.getAbsolutePath());
										continue;  //创建文件不成功继续创建其他文件
									} else {
										Log.v("sjmys", " outputFile RetryCreateFile success " + outputFile.getAbsolutePath());
									}
								}
							}
							try (InputStream inputStream = zipFile.getInputStream(entry);
								FileOutputStream outputStream = new FileOutputStream(outputFile)) {
								// nStartIndex is always 0, and only the nRIndex bytes actually
								// read are written.
								while ((nRIndex = inputStream.read(buff, nStartIndex, buff.length)) != -1) {
									outputStream.write(buff, nStartIndex, nRIndex);
								}
								outputStream.flush();
							}
							// Only files that were written are counted, so the progress bar
							// reflects files, not directories.
							nFileCurCount++;
							MainActivity.setProgressBar(nTotal, nFileCurCount);
						}
					}
				}
			}

			// Failed folders are first expanded into their file paths, which are added to
			// listFailedFile. The combined list is then saved under the key that RetryUnZipFile
			// reads.
			if (listFailedFile.size() > 0 || listFailedDir.size() > 0) {
				if (listFailedDir.size() > 0) {  // 处理失败的文件夹
					getFilesFromPath(strApkPath, strDstPath, listFailedFile, listFailedDir);
				}

				PreferenceData.setData(MainActivity.GetInstance().getApplicationContext(), listFailedFile, "CopyResourceFaileFile");
				MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFaileFile " + listFailedFile.size());
			}
			Log.d("sjmy", " CopyResourceFromApkToDst 4");
			try {
			// The install time is written even when failures were recorded. After this,
			// IsNeedCopyResWithNewInstall returns false, so missing files are recovered only
			// through the stored failure list.
			WriteAppInstallTime(strDstPath);
			} catch (PackageManager.NameNotFoundException e) {
				MyLog.LogMyMsg("CopyResourceFromApkToDst 5");
				MyLog.LogMyException(e);
				e.printStackTrace();
				return false;
			
		}
		} catch (IOException e) {
			MyLog.LogMyMsg("CopyResourceFromApkToDst 6");
			MyLog.LogMyException(e);
			System.out.println("exception:" + e);

			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.close(zipFile);
		}
		// Runs only after a successful pass, once the archive has been closed. It retries whatever
		// list is currently stored, and its outcome does not change the value returned here.
		RetryUnZipFile(strApkPath, strDstPath);
		return true;
	}

    /**
     * Returns true when the file already exists or createNewFile succeeds. It returns false when
     * createNewFile returns false or throws.
     */
    public static boolean RetryCreateFile(File outputFile) {
        boolean flag = false;
        try {
            if (!outputFile.exists()) {
                flag = outputFile.createNewFile();
                return flag;
            }
        } catch (IOException e) {
            MyLog.LogMyMsg("CopyResourceFromApkToDst 7");
            MyLog.LogMyException(e);
            System.out.println("exception:" + e);

            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the stored failure list, removes it, then extracts those files again. Files that fail
     * again are stored anew by upZipSelectedFile, for the next start.
     */
    public static void RetryUnZipFile(String strApkPath, String strDstPath) {
        // Any of the caught exceptions leaves lCache null, and in that case no retry takes place.
        List<String> lCache = null;
        try {
            lCache = PreferenceData.getData(MainActivity.GetInstance().getApplicationContext(), "CopyResourceFaileFile");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.d("sjmy", "outputFile cache IllegalAccessException " + e.getMessage());
            lCache = null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.d("sjmy", "outputFile cache InstantiationException " + e.getMessage());
            lCache = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("sjmy", "outputFile cache NullPointerException " + e.getMessage());
            lCache = null;
        }
        if (lCache != null) {
            // The list is deleted before the retry because upZipSelectedFile saves its own new
            // failures under the same key; deleting afterwards would erase them.
            PreferenceData.deleteData(MainActivity.GetInstance().getApplicationContext(),"CopyResourceFaileFile");
            // 重新解压之前失败的文件
            if (upZipSelectedFile(strApkPath, strDstPath, lCache)) {
                Log.d("sjmy", "Handler run BeginCopyRes ok");
            }
        }
    }


    /**
	 * 删除指定文件夹及其下所有文件
	 *
	 * @param path
	 */
	public static boolean deleteDirectory(String path) {
		// Returns false for a null path, a missing path, or a path that is not a folder. A folder
		// is removed only if every child was removed.
		if (null == path) {
			return false;
		}
		String str = path;
		if (!path.endsWith(File.separator)) {
			str = path + File.separator;
		}

		File dirFile = new File(str);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// listFiles returns null on an I/O error. The folder is then deleted directly, which
		// fails unless it is empty.
		if (files == null) {
			return dirFile.delete();
		} else {
			for (File file : files) {
				// Null array slots are skipped and do not count as failures.
				if(null == file){
					continue;
				}

				boolean bDeleted;
				// 删除子文件
				if (file.isFile()) {
					bDeleted = delete(file);
				} else { //删除子目录
					bDeleted = deleteDirectory(file.getAbsolutePath());
				}

				// A single failed child marks the whole folder as failed, but the loop still tries
				// the remaining children.
				if (!bDeleted) {
					flag = false;
				}
			}

		}
		// 删除当前目录
		if (flag) {
			return dirFile.delete();
		} else {
			return false;
		}
	}

	/**
	 * 清空并删除文件
	 *
	 * @param file
	 */
	public static boolean delete(File file) {
		// Returns true when there is nothing to delete (a null reference, a missing path, or
		// something that is not a regular file), so deleteDirectory treats these as success.
		if (file == null || !file.exists() ||!file.isFile() ) {
			return true;
		}

		FileOutputStream fos = null;
		try {
			// Opening a FileOutputStream truncates the file to zero length, so its contents are
			// emptied even if the delete below fails.
			fos = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		return file.delete();
	}

	/**
	 * @param strApkPath    解压的包路径
	 * @param strDstPath    解包目标路径
	 * @param selectedFiles 只解压特定的文件
	 */
	public static boolean upZipSelectedFile(String strApkPath, String strDstPath, List<String> selectedFiles) {

		// Extracts only the entries whose output path is a listed path that does not exist yet.
		ZipFile zipFile = null;
		// Returns false on an IOException or when the install time cannot be read. Otherwise it
		// returns true, even if some files failed again.
		try {

			List<String> listFailedFile = new ArrayList<String>();  // 失败的文件

			File outputFile;
			byte[] buff = new byte[32 * 1024];

			int nFileCurCount = 0;
			int nStartIndex = 0;
			int nRIndex = 0;
			zipFile = new ZipFile(strApkPath);
			ZipEntry entry;

			Enumeration<? extends ZipEntry> files = zipFile.entries();
			// The progress total is the number of requested paths, not the number of entries in
			// the archive.
			int nTotal = selectedFiles.size();
			files = zipFile.entries();
			MainActivity.setProgressBar(nTotal, 0);
			while (files.hasMoreElements()) {
				// Each entry gets one extra attempt when createNewFile throws.
				int nRetryCount = 1;// 再试一次
				entry = files.nextElement();
				String strName = entry.getName();
				// There is no flag filter here, so the folder for every assets entry is created,
				// even for entries that were not requested.
				if (strName.startsWith(STR_ASSETS_PREFIX)) {
					strName = strName.substring(strName.indexOf(STR_ASSETS_PREFIX) + 7);
					strName.trim();
					// create dirs
					if (entry.isDirectory()) { // 判断上一个Entry是否目录
						String dirName = strDstPath + File.separator + strName.substring(0, strName.length() - 1);
						dirName.trim();
						Log.v("sjmy", " dirName=" + dirName);
						File dir = new File(dirName);
						boolean bExist = dir.exists();
						if (!bExist) if (!dir.mkdirs()) {

							Log.e("sjmy", "upZipSelectedFile ReCopyResourceFromApkToDst aaa mkdirs error: " + dirName);
							MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst aaa mkdirs error: " + dirName);
							MainActivityBase.GetInstance().sendErrorLogToHttp("upZipSelectedFile ReCopyResourceFromApkToDst aaa mkdirs error: " + dirName);
							continue;
						}
						continue;
					}
					// 如果是文件，则创建文件
					boolean bExist;
					String outputFileName = strDstPath + File.separator + strName;
					String strOutputDir = outputFileName.substring(0, outputFileName.lastIndexOf(File.separator) + 1);// 让创建的文件夹到outputFileName为止
					strOutputDir.trim();

					File dir = new File(strOutputDir);
					bExist = dir.exists();
					if (!bExist) {
						if (!dir.mkdirs()) {
							Log.e("sjmy", "upZipSelectedFile ReCopyResourceFromApkToDst bbb mkdirs error: " + strOutputDir);
							MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst bbb mkdirs error: " + strOutputDir);

							MainActivityBase.GetInstance().sendErrorLogToHttp("upZipSelectedFile ReCopyResourceFromApkToDst bbb mkdirs error: " + strOutputDir);
							continue;
						}
					}
					// The match is by the whole path, so an entry is written only to its own file.
					boolean flag = false;
					for (String sSelected : selectedFiles) {
						outputFile = new File(sSelected);
						// A listed path that already exists is skipped. This also means that a
						// duplicate in the list is written only once.
						if (!outputFile.exists()) {
							if (outputFile.getAbsolutePath().equals(new File(outputFileName).getAbsolutePath())) {
								Log.v("sjmy", "upZipSelectedFile ReCopyResourceFromApkToDst outputFile.getName(): " + outputFile.getName());
								try {
									flag = outputFile.createNewFile();
								} catch (IOException e) {
									// When the single retry also throws, the IOException reaches
									// the outer catch, and the method returns before the failure
									// list is saved again. Because RetryUnZipFile has already
									// deleted the old list, those paths are not retried later.
									if (nRetryCount > 0) {
										nRetryCount--;
										if (!dir.exists()) {
											dir.mkdirs();
										}
										if (!outputFile.exists()) {
											outputFile.getParentFile().mkdirs();
											flag = outputFile.createNewFile();
										}
									}
								}

								if (!flag) {
									Log.v("sjmy", "upZipSelectedFile outputFile create fail");
									if (RetryCreateFile(outputFile)) {
										MainActivityBase.GetInstance().sendErrorLogToHttp("upZipSelectedFile ReCopyResourceFromApkToDst file " + strOutputDir + " successed!!!");
										try (InputStream inputStream = zipFile.getInputStream(entry);
											FileOutputStream outputStream = new FileOutputStream(outputFile)) {
											while ((nRIndex = inputStream.read(buff, nStartIndex, buff.length)) != -1) {
												outputStream.write(buff, nStartIndex, nRIndex);
											}
											outputStream.flush();
										}
										nFileCurCount++;
										MainActivity.setProgressBar(nTotal, nFileCurCount);
									} else {
										Log.v("sjmy", "upZipSelectedFile outputFile RetryCreateFile fail");
										// These paths are saved again below for the next retry.
										listFailedFile.add(outputFile.getAbsolutePath()); // 判断为文件
									}
								} else {
									MainActivityBase.GetInstance().sendErrorLogToHttp("upZipSelectedFile ReCopyResourceFromApkToDst file " + strOutputDir + " successed!!!");
									try (InputStream inputStream = zipFile.getInputStream(entry);
										FileOutputStream outputStream = new FileOutputStream(outputFile)) {
										while ((nRIndex = inputStream.read(buff, nStartIndex, buff.length)) != -1) {
											outputStream.write(buff, nStartIndex, nRIndex);
										}
										outputStream.flush();
									}
									nFileCurCount++;
									MainActivity.setProgressBar(nTotal, nFileCurCount);
								}
							}

						}
					}
				}
			}

			if (listFailedFile.size() > 0) {
				PreferenceData.setData(MainActivity.GetInstance().getApplicationContext(), listFailedFile, "CopyResourceFaileFile");
				MainActivityBase.GetInstance().sendErrorLogToHttp("retry CopyResourceFaileFile " + listFailedFile.size());
			}
		} catch (IOException e) {
			MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst 6");
			MyLog.LogMyException(e);
			System.out.println("exception:" + e);

			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.close(zipFile);
		}
		// Install.dat is rewritten after the retry, keeping the install-time check in step with
		// the resources on disk.
		try {
			WriteAppInstallTime(strDstPath);

		}  catch (PackageManager.NameNotFoundException e) {
			MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst 5");
			MyLog.LogMyException(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 根据创建失败的文件夹，从APK中找出其下对应的文件路径
	public static boolean getFilesFromPath(String strApkPath, String strDstPath, List<String> listFailedFile, List<String> listFailedDir) {
		// 去除重复的文件夹
		for (int i = 0; i < listFailedDir.size() - 1; i++) {
			// j counts down from the end, so removing index j never shifts an index that has not
			// been visited yet. For example, [a, b, a] becomes [a, b].
			for (int j = listFailedDir.size() - 1; j > i; j--) {
				if (listFailedDir.get(j).equals(listFailedDir.get(i))) {
					listFailedDir.remove(j);
				}
			}
		}

		ZipFile zipFile = null;
		try {
			List<String> listFlags = new ArrayList<String>();
			listFlags.addAll(Arrays.asList(strAssetFlagsNoVersion));
			zipFile = new ZipFile(strApkPath);
			Enumeration<? extends ZipEntry> files = zipFile.entries();
			while (files.hasMoreElements()) {
				String strName = files.nextElement().getName();
				// Entry names are not filtered by flag here; an entry is matched only through the
				// path test below.
				if (!strName.startsWith(STR_ASSETS_PREFIX)) {
					continue;
				}
				strName = strName.substring(strName.indexOf(STR_ASSETS_PREFIX) + 7);
				String strPath = strDstPath + File.separator + strName;
				for (String dir : listFailedDir) {
					String strFlagPath = "";
					// The last flag in list order that occurs anywhere in the failed folder path
					// wins. For example, the folder "/x/sjmy/ui/sub/" gives "sjmy/ui/".
					for (String strFlag : listFlags) {
						if (dir.contains(strFlag)) {
							strFlagPath = "sjmy/" + strFlag + "/";
						}
					}
					// The match requires the built path to contain a "sjmy/<flag>/" segment. For
					// example, with strDstPath "/x/sjmy", the entry "ui/a.png" gives
					// "/x/sjmy/ui/a.png", which matches "sjmy/ui/".
					if (strPath.contains(strFlagPath)) {
						String strOutPath = strDstPath + File.separator + strName;
						strOutPath.trim();
						strOutPath.substring(0, strOutPath.lastIndexOf(File.separator) + 1).trim();
						// The full file path is queued, not its folder, in the same form that
						// upZipSelectedFile compares against.
						listFailedFile.add(new File(strOutPath).getAbsolutePath());
						break;
					}
				}
			}

			return true;
		} catch (Exception e) {
			MyLog.LogMyMsg("CopyResourceFromApkToDst 7");
			MyLog.LogMyException(e);
			System.out.println("exception:" + e);

			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.close(zipFile);
		}
	}

	/**
	 * nDeleteMax is filled by counting passes and nDeleteCount by deleting passes. Together they
	 * form the progress fraction, and only checkHasOldResource resets them.
	 */
	private static int nDeleteCount = 0;
	private static int nDeleteMax = 0;

	/**
	 * 需要先遍历文件数,再删除
	 *
	 * @param bAll
	 * @return true:有旧资源
	 */
	public static boolean checkHasOldResource(boolean bAll) {
		// Counts the regular files under the old resource path and returns true when there is at
		// least one. With bAll set, the bar shows 100/100 while counting and then nDeleteMax/0.
		// For example, three files give 3/0 and a result of true.
		String mStrOldResPath = MainActivityBase.mStrOldResPath;
		nDeleteCount = 0;
		nDeleteMax = 0;
		if (bAll) {
			MainActivity.setProgressBar(100, 100);
		}
		countFiles(mStrOldResPath, bAll);
		if (bAll) {
			MainActivity.setProgressBar(nDeleteMax, nDeleteCount);
		}
		if (nDeleteMax > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 计数
	 *
	 * @param path
	 */
	public static void countFiles(String path, boolean bAll) {
		// This is delAllFile in count-only mode, so the files are walked the same way the deleting
		// pass walks them.
		delAllFile(path, true, bAll);
	}

	/**
	 * 删除（或只统计）指定文件夹下所有文件
	 *
	 * @param path
	 */
	public static void delAllFile(String path, boolean bCountOnly, boolean bShowProcess) {
		if (path == "") {
			return;
		}
		if (path.isEmpty()) {
			return;
		}

		// It returns quietly when the path is missing, is not a folder, or cannot be listed.
		File file = new File(path);
		if (!file.exists()) {
			return;
		}

		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		if (tempList == null) {
			return;
		}

		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			String tempPath;
			if (path.endsWith(File.separator)) {
				tempPath = path + tempList[i];
			} else {
				tempPath = path + File.separator + tempList[i];
			}
			temp = new File(tempPath);
			if (temp.isFile()) {
				// Deleting increments nDeleteCount whether or not delete succeeds, so the progress
				// can reach nDeleteMax even if some files remain.
				if (bCountOnly) {
					nDeleteMax++;
				} else {
					nDeleteCount++;
					temp.delete();
					if (bShowProcess) {
						MainActivity.setProgressBar(nDeleteMax, nDeleteCount);
					}
				}
			}
			// When a file has just been deleted, isDirectory is false, so the same entry is never
			// handled by both branches.
			if (temp.isDirectory()) {
				if (bCountOnly) {
					countFiles(tempPath, bShowProcess);
				} else {
					// delFolder removes the contents of the subfolder and then the subfolder
					// itself. The top-level folder passed to delAllFile is never removed here.
					delFolder(tempPath, bCountOnly, bShowProcess);// 递归删除文件夹里面的文件
				}
			}
		}
	}

	/**
	 * 删除文件夹里面的所有文件及文件夹本身
	 */
	public static void delFolder(String folderPath, boolean bCountOnly,boolean bShowProcess) {
		// Any exception is reported to the error log together with the device model and OS
		// release. The result of the final folder delete is ignored.
		try {
			delAllFile(folderPath, bCountOnly, bShowProcess); // 删除里面所有的文件
			if (!bCountOnly) {
				File myFilePath = new File(folderPath);
				myFilePath.delete(); // 删除空文件夹
			}
		} catch (Exception e) {
			e.printStackTrace();
			MainActivity.sendErrorLogToHttp("delFolder fail in dev " + DeviceInfo.getOsBuildModel() + " system " + DeviceInfo.getOsBuildVersionRelease() +"exception " + e.getMessage());

		}
	}

}
