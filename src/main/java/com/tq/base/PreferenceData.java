/*
 * Saves a List to a private app file with Java object serialization, reads it back or deletes it;
 * each file sits in the app's files directory under the given name with the "sjmy_" prefix. Errors
 * are printed and swallowed, so callers see only a null result or a missing file.
 */
package com.tq.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class PreferenceData {
    private static String prefix = "sjmy_";

    // writeObject() 将列表序列化写入应用私有文件目录
    public static <T> void setData(Context context, List<T> list, String fileName) {
        File phoneDir = context.getFilesDir();
        File userFile = new File(phoneDir, prefix + fileName);
        if (userFile.exists()) {
            userFile.delete();
        }

        try (FileOutputStream out = new FileOutputStream(userFile);
             ObjectOutputStream oos = new ObjectOutputStream(out)) {
            // Every list element must be Serializable; otherwise writeObject throws, the error is
            // printed, and the freshly created file is left incomplete.
            oos.writeObject(list);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    // readObject() 从应用私有文件目录读取列表
    public static <T> List<T> getData(Context context, String fileName)
            throws IllegalAccessException, InstantiationException {
        // 文件不存在时返回 null
        File phoneDir = context.getFilesDir();
        File userFile = new File(phoneDir, prefix + fileName);
        if (!userFile.exists()) {
            return null;
        }
        List<T> listUser = null;
        try (FileInputStream in = new FileInputStream(userFile);
             ObjectInputStream oin = new ObjectInputStream(in)) {
            // The cast is unchecked, so a wrong element type shows up only when the caller uses
            // the elements; any read failure returns null, the same as a missing file.
            listUser = (List<T>) oin.readObject();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return listUser;
    }

    public static void deleteData(Context context, String fileName) {
        File phoneDir = context.getFilesDir();
        File userFile = new File(phoneDir, prefix + fileName);
        if (userFile.exists()) {
            userFile.delete();
        }
    }
}
