/*
 * Uploads buffered extended login records as action 12 and trims the buffer after the server
 * accepts them. buildUploadPayload reads rows oldest first into an AccountLoginInInfo array and
 * keeps the largest row id in mLoginInforMid. NdProtocol.encode encrypts the body with 3DES.
 * NdProtocol.decode calls consumeDownloadPayload only on a zero action code, and that deletes
 * every row up to the kept id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.LoginExInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdLoginExAction extends NdProtocol {
	private static final int ACTION_ID = 12;

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Highest LoginExInfor row id in the last payload; -1 until rows are serialized, and deletion
	 * is skipped while it stays negative.
	 */
	private long mLoginInforMid;

	public NdLoginExAction(Context context) {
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
			DbList dblist = NdBufferData.getLoginExInforAscend();
			List<LoginExInfor> list = dblist.list;
			// A MaxId of -1 means an empty buffer; returning null makes encode return null instead
			// of sending a body.
			if (dblist.MaxId == -1) {
				return null;
			}
			if ((list != null) && (list.size() > 0)) {
				// Assigned only when the list has entries; with an empty list the body is {} and
				// the marker is not touched.
				this.mLoginInforMid = dblist.MaxId;
				JSONArray loginInforList = new JSONArray();
				for (LoginExInfor info : list) {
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
					loginInfo.put("SendTime", info.SendTime);
					// CalcDate is the wall-clock time at build time, not a stored field, so all
					// rows in one payload carry nearly the same value.
					loginInfo.put("CalcDate", System.currentTimeMillis());
					loginInforList.put(loginInfo);
				}
				jbody.put("AccountLoginInInfo", loginInforList);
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
			// Range delete by id, so records added after the read keep higher ids and stay
			// buffered.
			NdBufferData.deleteLoginExInforLessEqual(this.mLoginInforMid);
		}
	}
}
