package com.lh.cn.net.util;

import com.lh.cn.NdlhAPIHttp;

import java.net.URLEncoder;
import java.util.ArrayList;

public class NdlhAPIHttpUtil {

    /**
     * The answer of a post: the body the server sent, "" when none came. It runs on the UI thread.
     */
    public interface CallBack extends NdlhAPIHttp.CallBack {
    }

    /**
     * Posts the key, value pairs to url as a form, each value URL-encoded, on a new NdlhAPIHttp.
     * Returns false when the post cannot start (empty url); then callBack is never called.
     */
    public static boolean post(String url, CallBack callBack, String... keyValues) {
        ArrayList<String> param = new ArrayList<String>();
        try {
            for (int i = 0; i < keyValues.length; i++) {
                String value = keyValues[i] == null ? "" : keyValues[i];
                param.add(i % 2 == 0 ? value : URLEncoder.encode(value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
        return new NdlhAPIHttp().post(url, param, callBack, 0);
    }
}
