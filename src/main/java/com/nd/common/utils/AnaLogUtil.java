/*
 * Writes timestamped log lines to a per-app text file on external storage and mirrors them to
 * logcat, filtered by a level threshold. File output happens only when writeFile is true or a
 * marker file exists at LOG_DEBUG_FILE; that marker is checked once and the result is cached. Each
 * level method first calls write, which appends to the file, then prints to logcat if debug state
 * is on or the method's level is at least LOG_LEVEL. Before each append, cleanFile empties the
 * file once it grows past 1 MB, so the log never grows far beyond that size.
 */
package com.nd.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nd.common.utils.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @描述 数据统计用本地日志记录
 */
public class AnaLogUtil
{
    /**
     * When true, write appends to the file even if the debug marker file is absent.
     */
    public static boolean writeFile = false;
    private static final String LOG_DEBUG_FILE = Environment.getExternalStorageDirectory() + File.separator + "nd-tool" + File.separator + "debug";
    private static final String LOG_FILE_NAME = "nd_analy_log.txt";
    private static final int LIMIT_FILE_SIZE = 1048576; // 1MB

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int ERROR = 4;
    public static final int NO_LOG = 5;

    private static boolean isDebugState = false;
    private static boolean hasCheckDebugFile = false;

    /**
     * Logcat threshold: a level method prints only if its level is at least this value or debug
     * state is on. The default ERROR lets only e print, and NO_LOG (5) silences all five because
     * e's check 5 > 4 returns early.
     */
    private static int LOG_LEVEL = ERROR;

    private static String getTimeStr()
    {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public static void write(Context con, String Tag, String info)
    {

        // The file is written if either switch is on, e.g. writeFile false but the marker present
        // still writes.
        if (writeFile == false && !isDebugState())
        {
            return;
        }
        FileWriter fw = null;
        try
        {
            File file = con.getExternalFilesDir(LOG_FILE_NAME);
            if (file == null)
            {
                // Fallback path, built from the package name, used when the app's external files
                // directory is unavailable.
                file = FileUtils.getFile(Environment.getExternalStorageDirectory(), "/Android/data/" + con.getPackageName() + "/files/" + LOG_FILE_NAME);
            }
            // File.delete removes a directory only when it is empty, so a non-empty directory at
            // this path stays in place.
            if (file.isDirectory())
            {
                file.delete();
            }

            if (!file.exists())
            {
                file.createNewFile();
            }

            // Trimming runs before the append, so a line written after a reset lands in the fresh,
            // empty file.
            cleanFile(file);

            // Line format is time, tag and text joined by colons, e.g. "14:03:27:ERROR:disk full".
            String log = getTimeStr() + ":" + Tag + ":" + info + "\n";
            // The true flag opens in append mode, so earlier lines are kept.
            fw = new FileWriter(file.getAbsoluteFile(), true);
            fw.write(log);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fw != null)
            {
                try
                {
                    fw.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public static void setLogLevel(int level)
    {
        LOG_LEVEL = level;
    }

    public static void v(Context con, String Tag, String info)
    {
        // The file line is tagged with the level name; the caller's Tag reaches only logcat.
        write(con, "VERBOSE", info);
        if (!isDebugState() && LOG_LEVEL > VERBOSE)
        {
            return;
        }
        Log.v(Tag, info);
    }

    // Output DEBUG
    public static void d(Context con, String Tag, String info)
    {
        write(con, "DEBUG", info);
        if (!isDebugState() && LOG_LEVEL > DEBUG)
        {
            return;
        }
        Log.d(Tag, info);
    }

    // Output INFO
    public static void i(Context con, String Tag, String info)
    {
        write(con, "INFO", info);
        if (!isDebugState() && LOG_LEVEL > INFO)
        {
            return;
        }
        Log.i(Tag, info);
    }

    // Output WARNING
    public static void w(Context con, String Tag, String info)
    {
        write(con, "WARNING", info);
        if (!isDebugState() && LOG_LEVEL > WARNING)
        {
            return;
        }
        Log.w(Tag, info);
    }

    // Output ERROR
    public static void e(Context con, String Tag, String info)
    {
        write(con, "ERROR", info);
        if (!isDebugState() && LOG_LEVEL > ERROR)
        {
            return;
        }
        Log.e(Tag, info);
    }

    /**
     * Synchronized so concurrent first calls read the marker file once; a marker created or
     * removed later is not seen until the process restarts.
     */
    private synchronized static boolean isDebugState()
    {
        if (!hasCheckDebugFile)
        {
            isDebugState = new File(LOG_DEBUG_FILE).exists();
            hasCheckDebugFile = true;

        }
        return isDebugState;
    }

    /**
     * Takes the file size from available() on a fresh stream; above 1,048,576 bytes the file is
     * deleted and recreated empty. Any exception is swallowed so logging carries on.
     */
    private static void cleanFile(File file)
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);

            long fileSize = fis.available();
            if (fileSize > LIMIT_FILE_SIZE)
            {
                file.delete();
                file.createNewFile();
            }

        }
        catch (Exception e)
        {

        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
