/*
 * Runs one form-style POST on its own thread and hands the response text to a CallBack on the main
 * thread. post validates the key/value list, joins it into a body, sets up a main-looper Handler
 * and starts the thread. run sends the request through sendPost and then calls trigerCallBack, so
 * every accepted post fires the callback once, with an empty string when nothing was read. An
 * instance serves a single request: a second post is refused because mUrl is already set.
 */
package com.lh.cn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class NdlhAPIHttp extends Thread{

    private final static int MSG_NET_RETURN = 100;
    private Handler mhandler = null;
    private CallBack mSdkCallBack = null;
    private String mUrl = "";
    private String mParam =  "";
    private String mNetData = "";
    private int mUserData = 0;

    public interface CallBack {
        public void onNet(int userData, String NetData);
    }

    /**
     * Param holds alternating keys and values; for example, ["a", "1", "b", "2"] becomes
     * "a=1&b=2". Keys and values are joined as given, without URL encoding.
     */
    public boolean post(String Url, ArrayList<String> Param, CallBack callBack, int userData)
    {
        // Refuses a second call on the same object; Thread.start could not run a second time
        // anyway.
        if (!mUrl.equalsIgnoreCase(""))
        {
            return false;
        }
        // Rejects an empty URL or an odd-sized list, which would leave a key without a value. In
        // that case nothing is started and no callback fires.
        if (TextUtils.isEmpty(Url) || Param.size() % 2 != 0)
        {
            return false;
        }
        mSdkCallBack = callBack;
        mUrl = Url;
        mUserData = userData;
        for (int i=0; i<Param.size(); i+=2)
        {
            if ( i != 0 )
            {
                mParam += "&";
            }
            mParam += Param.get(i) + "=" + Param.get(i+1);
        }
        mhandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NET_RETURN && null != mSdkCallBack) {
                    mSdkCallBack.onNet(mUserData, mNetData);
                }
            }
        };
        mNetData = "";
        this.start();
        return true;
    }
    public void trigerCallBack()
    {
        Message msg = mhandler.obtainMessage();
        msg.what = MSG_NET_RETURN;
        mhandler.sendMessage(msg);
    }
    public void run() {
        // An empty Param list leaves mParam empty, so no request is made, but the callback still
        // fires with an empty string.
        if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mParam) )
        {
            mNetData = sendPost(mUrl, mParam);
            trigerCallBack();
        }
        else
        {
            trigerCallBack();
        }
    }
    private String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String resultStr = "";
        try {
            //创建连接
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            // 30-second limits on connecting and on each read. A timeout lands in the catch below
            // and yields whatever was read so far.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            // setDoOutput(true) makes an HTTP connection send the written body as a POST.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            //POST请求
            out = new PrintWriter(connection.getOutputStream());
            out.print(param);
            out.flush();
            //读取响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, so a multi-line reply comes back as a
                // single line.
                resultStr += line;
            }
        } catch (Exception e) {
            // Any failure is only printed, and the method still returns the partial or empty
            // result.
            e.printStackTrace();
        } finally {//使用finally块来关闭输出流、输入流
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return resultStr;
    }
}
