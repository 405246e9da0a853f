/*
 * Sends an encoded protocol action to its server by HTTP POST and hands the raw reply back to the
 * action. The static send drives one round: it encodes the action, posts the bytes through a new
 * channel, and on a 2xx status returns the action's own decode result. The instance send picks a
 * direct or proxied connection and writes the body. It then reads the whole response into mPayload
 * and also runs it through NdResponseDecoder, whose instance sits in a static field shared by
 * every channel.
 */
package nd.analytics.internal.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import nd.analytics.internal.Constant;
import nd.analytics.internal.LogUtil;

import org.apache.http.util.ByteArrayBuffer;

public class NetChannel {
	private String mUrl;
	private byte[] mPayload;
	private static NdResponseDecoder mdecodes;
	private static final int CONNECT_TIMEOUT = 25000;
	private static final int READ_TIMEOUT = 15000;

	public NetChannel(String url) {
		mUrl = url;
	}

	/**
	 * return true means the action is done.
	 */
	public static boolean send(NdProtocol action) {
		NetChannel channel = new NetChannel(action.getUrl());

		byte[] payload = action.encode();
		if (payload == null) {
			// No payload means there is nothing to send, so the action is reported as done without
			// making a request.
			return true;
		} else {
			Log.i("91Analytics", "start:" + action.mActionId);
		}

		int code = channel.send(payload);
		if (code >= 200 && code < 300) {
			Log.i("91Analytics", "success:" + action.mActionId);
			// The raw response bytes, not the NdResponseDecoder body, are passed to the action.
			return action.decode(channel.mPayload);
		} else {
			Log.d("91Analytics", String.format("Action %d, Http Status %d", action.getActionId(), code));
			// Any non-2xx status, including -1 for a failed connection, leaves the action not
			// done.
			return false;
		}
	}

	private static boolean needSetProxy(Context context) {
		// 代理的判断
		if (context == null) {
			return false;
		}
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo netinfo = connManager.getActiveNetworkInfo();
		// Only a non-wifi connection can need a proxy. CDMA subtypes need one when the system
		// default proxy host and port are set, and other types when the network's extra info
		// contains "wap".
		if (netinfo != null&&!"wifi".equals(netinfo.getTypeName().toLowerCase())) {
			if (netinfo.getSubtypeName().toLowerCase().contains("cdma")) {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (host != null && port != -1) {
					return true;
				}
			} else {
				String extraInfo = netinfo.getExtraInfo();
				if (extraInfo != null && extraInfo.contains("wap")) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean _decode(byte[] data) {
		mdecodes = new NdResponseDecoder(data);
		return mdecodes.decode();
	}

	private String getResponse() {
		return mdecodes.getBody();
	}

	public int send(byte[] data) {
		int code = -1;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(mUrl);
			if (!needSetProxy(Constant.appContext)) {
				connection = (HttpURLConnection) url.openConnection();
			} else {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				// The wap case does not check the default proxy, so an unset host or port falls
				// back to a direct connection here.
				if (host != null && port != -1) {
					connection = (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port)));
				} else {
					connection = (HttpURLConnection) url.openConnection();
				}
			}
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setAllowUserInteraction(false);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();
			code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream is = connection.getInputStream();
				int len = connection.getContentLength();
				// A missing content length (-1) starts the buffer at 1,024 bytes; it grows as
				// 256-byte chunks are appended until end of stream.
				if (len < 0) {
					len = 1024;
				}
				ByteArrayBuffer bab = new ByteArrayBuffer(len);
				byte[] buffer = new byte[256];
				while (true) {
					int n = is.read(buffer);
					if (n == -1) {
						break;
					}
					bab.append(buffer, 0, n);
				}
				is.close();
				mPayload = bab.toByteArray();
				_decode(mPayload);
				getResponse();
				LogUtil.log("91Analytics", String.format("Receive bytes:%d", mPayload.length));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure after the status was read, such as a read or decode error, also reports
			// -1.
			code = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return code;
	}
}
