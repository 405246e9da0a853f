/*
 * Uploads buffered extended logout records as action 12's counterpart, action 13, under
 * AccountLoginOutInfo, encrypted with 3DES. buildUploadPayload reads rows oldest first and keeps
 * the largest row id in mLoginInforMid. When NdProtocol.decode gets a zero action code it calls
 * consumeDownloadPayload, which deletes rows up to that id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.OutExInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdOutExAction extends NdProtocol {
	private static final int ACTION_ID = 13;

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Highest OutExInfor row id in the last payload; -1 blocks deletion.
	 */
	private long mLoginInforMid;

	public NdOutExAction(Context context) {
		super(context);
		this.mLoginInforMid = -1;
		this.mActionId = ACTION_ID;
		this.mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
		this.mUrl = "http://stats.example/api2.ashx";
		this.mContext = context.getApplicationContext();
	}

	protected String buildUploadPayload() {
		JSONObject jbody = new JSONObject();
		try {
			DbList dblist = NdBufferData.getOutExInforAscend();
			List<OutExInfor> list = dblist.list;
			// An empty buffer returns null, and encode then returns null rather than sending a
			// request.
			if (dblist.MaxId == -1) {
				return null;
			}
			if ((list != null) && (list.size() > 0)) {
				// Only set when rows are serialized; an empty list gives the body {} with the
				// marker unchanged.
				this.mLoginInforMid = dblist.MaxId;
				JSONArray loginInforList = new JSONArray();
				for (OutExInfor info : list) {
					JSONObject loginInfo = new JSONObject();
					loginInfo.put("Uid", info.Uid);
					loginInfo.put("AppId", info.AppId);
					loginInfo.put("IMEI", info.IMEI);
					loginInfo.put("MAC", info.MAC);
					loginInfo.put("Platform", info.Platform);
					loginInfo.put("AppVersion", info.AppVersion);
					loginInfo.put("MobileModel", info.MobileModel);
					loginInfo.put("ScreenX", info.ScreenX);
					loginInfo.put("ScreenY", info.ScreenY);
					loginInfo.put("MobileOsVersion", info.MobileOsVersion);
					loginInfo.put("NetMode", info.NetMode);
					loginInfo.put("ICCID", info.ICCID);
					loginInfo.put("IMSI", info.IMSI);
					if (info.Jailbroken == 1) {
						loginInfo.put("Jailbroken", true);
					} else {
						loginInfo.put("Jailbroken", false);
					}
					loginInfo.put("Lan", info.Lan);
					loginInfo.put("Channel", info.Channel);
					loginInfo.put("OutTime", info.OutTime);
					// CalcDate is taken at build time, so it is the same moment for every row in
					// the batch, not the logout time.
					loginInfo.put("CalcDate", System.currentTimeMillis());
					loginInforList.put(loginInfo);
				}
				jbody.put("AccountLoginOutInfo", loginInforList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	protected void consumeDownloadPayload(String response) {
		super.consumeDownloadPayload(response);
		// if server return OK
		if (this.mLoginInforMid >= 0) {
			// Deletes by id range, so newer rows keep higher ids and are sent next time.
			NdBufferData.deleteOutExInforLessEqual(this.mLoginInforMid);
		}
	}
}
