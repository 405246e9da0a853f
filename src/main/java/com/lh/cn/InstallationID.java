package com.lh.cn;

import android.content.Context;

import com.nd.common.utils.io.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's files, so it stays the same until the
 * app's data is cleared.
 */
public class InstallationID {

    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        if (!installation.exists()) {
            FileUtils.writeFile(FileUtils.getFile(installation), UUID.randomUUID().toString());
        }
        return FileUtils.readFile(installation);
    }
}
