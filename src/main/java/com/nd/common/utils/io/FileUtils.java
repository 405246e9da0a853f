/*
 * Small file helpers. getFile creates the missing parent directories of a path and returns the
 * File; writeFile writes a string's bytes to a file; the read methods copy a file, an APK asset or
 * a raw resource into memory and return it as a String. Every read and write copies through a
 * 64-byte buffer, prints and swallows the IOException, and closes its streams with
 * StreamUtils.close in finally. On failure a reader returns whatever it read so far, often "".
 */
package com.nd.common.utils.io;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
    public static File getFile(String dir, String file) {
        return getFile(new File(dir, file));
    }

    public static File getFile(File dir, String file) {
        return getFile(new File(dir, file));
    }

    public static File getFile(String file) {
        return getFile(new File(file));
    }

    /**
     * Creates only the parent directories, never file itself. The same File comes back whether or
     * not that worked, so callers must check that the path is usable.
     */
    public static File getFile(File file) {
        if (!file.exists()) {
            File dir = file;
            // Each pass moves up one level. The loop stops at the first existing ancestor, above
            // the top of a relative path, or when mkdirs fails. mkdirs builds the whole missing
            // chain, so the next pass usually finds an existing directory.
            do {
                dir = dir.getParentFile();
            } while (dir != null && !dir.exists() && dir.mkdirs());
        }
        return file;
    }

    public static void writeFile(String path, String content) {
        writeFile(new File(path), content);
    }

    /**
     * Overwrites any existing file. The parent directory must already exist, for example through
     * getFile; if it does not, FileOutputStream throws and nothing is written. getBytes uses the
     * platform default charset, the same one readFile decodes with.
     */
    public static void writeFile(File file, String content) {
        InputStream input = null;
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            input = new ByteArrayInputStream(content.getBytes());
            byte[] temp = new byte[64];
            int size = 0;
            // Loops until read gives -1 at end of data; for example, 150 bytes are written as 64,
            // 64 and 22.
            while ((size = input.read(temp)) > 0) {
                output.write(temp, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(output);
            StreamUtils.close(input);
        }
    }

    public static String readFile(String file) {
        return readFile(new File(file));
    }

    /**
     * A missing or unreadable file gives "", so callers cannot tell an empty file from an error.
     */
    public static String readFile(File file) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] temp = new byte[64];
            int size = 0;
            while ((size = input.read(temp)) > 0) {
                content.write(temp, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(input);
        }
        return content.toString();
    }

    /**
     * file is a path relative to the APK's assets folder. A missing asset throws IOException from
     * open and yields "".
     */
    public static String readAssets(Context context, String file) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            input = context.getAssets().open(file);
            byte[] temp = new byte[64];
            int size = 0;
            while ((size = input.read(temp)) > 0) {
                content.write(temp, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(input);
        }
        return content.toString();
    }

    public static String readRaw(Context context, String file) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            // Looks the resource up by name, so file is the raw resource name without extension.
            // getIdentifier returns 0 when no such raw resource exists; opening it then throws
            // NotFoundException, and the result is "".
            int rawId = context.getResources().getIdentifier(file, "raw", context.getPackageName());
            input = context.getResources().openRawResource(rawId);
            byte[] temp = new byte[64];
            int size = 0;
            while ((size = input.read(temp)) > 0) {
                content.write(temp, 0, size);
            }
        } catch (IOException | Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(input);
        }
        return content.toString();
    }
}
