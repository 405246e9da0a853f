package com.lh.cn.r;

import android.content.Context;
import android.text.TextUtils;

/**
 * The theme of the SDK's dialogs: the style the channel names, 0 (the default theme) when it
 * names none or one the app does not have.
 */
public class ThemeR {

    public static int style = 0;

    public static void init(Context context, String themeName) {
        style = TextUtils.isEmpty(themeName) ? 0
                : context.getResources().getIdentifier(themeName, "style", context.getPackageName());
    }
}
