/*
 * Base for actions that upload buffered analytics data and read back a coded response. encode asks
 * the subclass for a JSON body and passes it, with the action id and encryption type, to a shared
 * NdRequestEncoder. decode builds a fresh NdResponseDecoder and checks the response code, then
 * calls consumeDownloadPayload only when the code is zero. Subclasses use that call to delete the
 * rows they sent. getUrl builds the request address from mUrl and the query parameters.
 */
package nd.analytics.internal.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nd.analytics.internal.Constant;
import nd.analytics.internal.LogUtil;

/**
 * 描述协议打包、解包逻辑
 * 
 */
public abstract class NdProtocol {
	/**
	 * Created once per action and reused; the id, encryption type and body are set again on each
	 * encode.
	 */
	private NdRequestEncoder mEncoder;
	/**
	 * Replaced on every decode; null until the first decode, so getActionCode and getResponse
	 * throw before then.
	 */
	private NdResponseDecoder mDecoder;

	/**
	 * Query parameters for getUrl; a HashMap, so their order in the URL follows hash iteration,
	 * not insertion.
	 */
	protected Map<String, String> mParams = new HashMap<String, String>(5);

	protected int mActionId;
	protected int mEncryptType;
	protected String mUrl;

	public NdProtocol(Context context) {
		mEncoder = new NdRequestEncoder(context, Constant.appId, Constant.appKey);
	}

	/**
	 * 编码
	 * 
	 * @return 编码后需要上传的数据
	 */
	public byte[] encode() {
		String body = buildUploadPayload();
		return _encode(body);
	}

	/**
	 * 真正编码
	 * 
	 * @return 字节数组
	 */
	protected byte[] _encode(String body) {
		// A null body means the subclass had nothing buffered; encode passes the null on instead
		// of sending an empty request.
		if (body == null) {
			return null;
		}

		mEncoder.setActId(mActionId);
		mEncoder.setEncrypt(mEncryptType);
		mEncoder.setBody(body);
		return mEncoder.encode();

	}

	/**
	 * 解码
	 * 
	 * @param data
	 *            字节数组，需要解码的数据
	 * @return true 解码成功 false解码失败
	 */
	public boolean decode(byte[] data) {
		if (data == null) {
			return false;
		}

		if (_decode(data)) {
			int actioncode = getActionCode();
			// Any nonzero code counts as failure, so the subclass callback never runs and buffered
			// rows are kept.
			if (actioncode != 0) {
				Log.d("91Analytics",
						String.format(
								"Action %d, Protocol action error %d",
								this.mActionId, actioncode));
				return false;
			} else {
				LogUtil.log("91Analytics", String.
						format("Action %d, Protocol action error %d",
								mActionId, actioncode));
				// 这里打印消息体的内容.
				String response = getResponse();
				// An empty body is not logged but is still passed to consumeDownloadPayload.
				if (!TextUtils.isEmpty(response)) {
					LogUtil.log("91Analytics", String.
							format("Action %d, Receive %s", mActionId,
									response));
				}
				// 回调
				consumeDownloadPayload(response);
			}
		} else {
			Log.d("91Analytics",
					String.format("Action %d, Protocol decode error",
							this.mActionId));
			return false;
		}
		return true;
	}

	/**
	 * 真正解码
	 * 
	 * @return true 解码成功 false解码失败
	 */
	private boolean _decode(byte[] data) {
		mDecoder = new NdResponseDecoder(data);
		return mDecoder.decode();
	}

	protected int getActionCode() {
		return mDecoder.getCode();
	}

	public int getActionId() {
		return mActionId;
	}

	private String getResponse() {
		return mDecoder.getBody();
	}

	/**
	 * 组装最终提交到服务器的URL
	 */
	public String getUrl() {
		// The analytics server is the system property "nd.analytics.url" (scheme and host, e.g.
		// "http://127.0.0.1:8080"), by default the host the action names; the path stays.
		int path = mUrl.indexOf('/', mUrl.indexOf("//") + 2);
		StringBuilder builder = new StringBuilder(System.getProperty("nd.analytics.url",
				mUrl.substring(0, path)) + mUrl.substring(path));

		if (mParams != null && mParams.size() > 0) {
			builder.append("?");
			Set<Map.Entry<String, String>> entrys = mParams.entrySet();
			int index = 0;
			for (Map.Entry<String, String> entry : entrys) {
				try {
					// index counts entries, so "&" goes before every entry but the first.
					if (index++ >= 1) {
						builder.append("&");
					}
					// Only values are URL-encoded as UTF-8; keys go in unchanged. An entry whose
					// encoding throws is logged and left incomplete after its "=".
					builder.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 生成需要上传的协议body，由子类实现
	 * 
	 * @return body string
	 */
	protected abstract String buildUploadPayload();

	/**
	 * Runs only after a successful decode with a zero action code; the default does nothing.
	 */
	protected void consumeDownloadPayload(String response) {

	}

	/**
	 * A repeated name replaces the earlier value.
	 */
	protected void addQueryString(String name, String value) {
		mParams.put(name, value);
	}

}
