/*
 * Uploads buffered login records and applies the server's reply as upload settings.
 * buildUploadPayload writes the ascending LoginInfor batch under GameLoginInInfo and records its
 * MaxId. consumeDownloadPayload first deletes buffered rows up to that id. It then parses the
 * reply as JSON and, only when Revision is positive, stores the revision, the Wi-Fi-only flag, the
 * startup-upload flag, the interval and the collect switch in NdPreferenceFile.
 */
package nd.analytics.internal.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.NdPreferenceFile;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.LoginInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdEnterAction extends NdProtocol{
	
	private static final int ACTION_ID = 1;
	private long mLoginInforMid = -1;
	private Context mContext;
	
	public NdEnterAction(Context context) {
		super(context);
		mActionId = ACTION_ID;	
		mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
		mUrl = "http://stats.example/api2.ashx";
		mContext = context.getApplicationContext();
	}

	@Override
	protected String buildUploadPayload() {
		
		JSONObject payload = new JSONObject();
		
		try {
			DbList<LoginInfor> dbList = NdBufferData.getLoginInforAscend();
			List<LoginInfor> arr = dbList.list;			
			// A MaxId of -1 means nothing was read, so the method returns null; a MaxId with an
			// empty list returns "{}" and leaves mLoginInforMid unchanged.
			if(dbList.MaxId == -1) return null;
			if(arr != null && arr.size() > 0)  {
				// Kept so that consumeDownloadPayload deletes only rows up to this batch.
				mLoginInforMid = dbList.MaxId;
				
				JSONArray array = new JSONArray();	
				for(LoginInfor loginInfor: arr) {
					JSONObject loginInforObject = new JSONObject();			
						loginInforObject.put("Uid", loginInfor.Uid);
						loginInforObject.put("PlayerId", loginInfor.PlayerId);
						loginInforObject.put("UserLevel",loginInfor.UserLevel);
						loginInforObject.put("ServerName", loginInfor.ServerName);
						loginInforObject.put("IMEI", loginInfor.IMEI);
						loginInforObject.put("MAC", loginInfor.MAC);
						loginInforObject.put("AppVersion", loginInfor.AppVersion);
						loginInforObject.put("MobileModel", loginInfor.MobileModel);
						loginInforObject.put("ScreenX", loginInfor.ScreenX);
						loginInforObject.put("ScreenY", loginInfor.ScreenY);
						loginInforObject.put("MobileOsVersion", loginInfor.MobileOsVersion);
						loginInforObject.put("NetMode", loginInfor.NetMode);
						loginInforObject.put("ICCID", loginInfor.ICCID);
						loginInforObject.put("IMSI", loginInfor.IMSI);
						// Stored as an int; only 1 maps to true, and any other value, such as 0 or
						// 2, sends false.
						if(loginInfor.Jailbroken == 1)
							loginInforObject.put("Jailbroken", true);
						else
							loginInforObject.put("Jailbroken", false);
						loginInforObject.put("Lan", loginInfor.Lan);
						loginInforObject.put("Channel", loginInfor.Channel);
						
						loginInforObject.put("SendTime", loginInfor.SendTime);
						// CalcDate is the build time, not the stored CalcDate field.
						loginInforObject.put("CalcDate", System.currentTimeMillis());
						array.put(loginInforObject);			
				}
				payload.put("GameLoginInInfo", array);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return payload.toString();
	}
	
	@Override
	protected void consumeDownloadPayload(String encryptedString) {
		super.consumeDownloadPayload(encryptedString);
		
		// The delete runs before parsing, so buffered rows are dropped even when the reply is
		// empty or malformed.
		if(mLoginInforMid >= 0) {
			NdBufferData.deleteLoginInforLessEqual(mLoginInforMid);
		}
		
		// A null or empty reply leaves all preferences unchanged.
		if(TextUtils.isEmpty(encryptedString)) {
			return;
		}	
		try {			
			// If parsing fails partway, settings stored before the failure stay stored.
			JSONObject jsonObj = new JSONObject(encryptedString);
			int iRevisionr = jsonObj.optInt("Revision", 0);
			// A missing or non-positive Revision skips every setting below.
			if (iRevisionr <= 0)
				return;
			NdPreferenceFile.setRevision(iRevisionr);
			
			int iSendNetwork = jsonObj.optInt("SendNetwork", 0);
			// Any nonzero SendNetwork turns Wi-Fi-only reporting on.
			NdPreferenceFile.setReportOnlyWifi(iSendNetwork != 0);
			
			// a send policy of 0 means upload at startup
			int iSendPolicy = jsonObj.optInt("SendPolicy", 0);
			boolean launchFlag = iSendPolicy == 0;
			NdPreferenceFile.setUploadStartup(launchFlag);
			
			// The interval is stored only when SendPolicy is nonzero; for example, SendPolicy 1
			// with no SendInterval stores 1440.
			if (!launchFlag) {
				int uploadInterval = jsonObj.optInt("SendInterval", 1440);
				NdPreferenceFile.setUploadInterval(uploadInterval);
			}
			
			// CollectSwitch defaults to 0 when absent and is stored as given.
			int uploadSwitch = jsonObj.optInt("CollectSwitch", 0);
			NdPreferenceFile.setReportSwitch(uploadSwitch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
