/*
 * Packs buffered exit records into a JSON upload for action 2 and removes them from the local
 * buffer once the server accepts it. buildUploadPayload reads the rows oldest first and remembers
 * the highest row id it serialized in mOutInforMid. NdProtocol.encode then sends that body through
 * the 3DES request encoder. After NdProtocol.decode sees a zero action code it calls
 * consumeDownloadPayload, which deletes buffered rows up to and including that id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.OutInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdExitAction extends NdProtocol {
	private static final int ACTION_ID = 2;
	private static String MAC;

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Highest buffered row id put into the last payload; -1 means no rows were serialized and
	 * stops any deletion.
	 */
	private long mOutInforMid;

	public NdExitAction(Context context) {
		super(context);
		this.mOutInforMid = -1;
		this.mActionId = ACTION_ID;
		this.mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
		this.mUrl = "http://stats.example/api2.ashx";
		this.mContext = context.getApplicationContext();
	}

	protected String buildUploadPayload() {
		// The lock on this action covers the buffer read and the id assignment together.
		synchronized (this) {
			JSONObject jbody = new JSONObject();
			try {
				DbList dblist = NdBufferData.getOutInforAscend();
				List<OutInfor> list = dblist.list;
				// A MaxId of -1 returns null, which makes _encode return null so nothing is sent
				// for this round.
				if (dblist.MaxId == -1) {
					return null;
				}
				if ((list != null) && (list.size() > 0)) {
					// Set only when at least one row is serialized; an empty list with a valid
					// MaxId still yields the body {} and leaves the marker as it was.
					this.mOutInforMid = dblist.MaxId;
					JSONArray outInforList = new JSONArray();
					for (OutInfor info : list) {
						JSONObject outInfo = new JSONObject();
						outInfo.put("Uid", info.Uid);
						outInfo.put("PlayerId", info.PlayerId);
						outInfo.put("UserLevel", info.UserLevel);
						outInfo.put("ServerName", info.ServerName);
						outInfo.put("IMEI", info.IMEI);
						outInfo.put("MAC", info.MAC);
						outInfo.put("AppVersion", info.AppVersion);
						outInfo.put("MobileModel", info.MobileModel);
						outInfo.put("ScreenX", info.ScreenX);
						outInfo.put("ScreenY", info.ScreenY);
						outInfo.put("MobileOsVersion", info.MobileOsVersion);
						outInfo.put("NetMode", info.NetMode);
						outInfo.put("ICCID", info.ICCID);
						outInfo.put("IMSI", info.IMSI);
						// The flag is stored as an int: only 1 becomes true, any other value
						// becomes false.
						if (info.Jailbroken == 1) {
							outInfo.put("Jailbroken", true);
						} else {
							outInfo.put("Jailbroken", false);
						}
						outInfo.put("Lan", info.Lan);
						outInfo.put("Channel", info.Channel);
						outInfo.put("OutTime", info.OutTime);
						outInforList.put(outInfo);
					}
					jbody.put("GameLoginOutInfo", outInforList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jbody.toString();
		}
	}

	protected void consumeDownloadPayload(String response) {
		super.consumeDownloadPayload(response);
		// if server return OK
		if (this.mOutInforMid >= 0) {
			// Deletes by id range, so rows buffered after the payload was built have higher ids
			// and survive for the next upload.
			NdBufferData.deleteOutinforLessEqual(this.mOutInforMid);
		}
	}
}
