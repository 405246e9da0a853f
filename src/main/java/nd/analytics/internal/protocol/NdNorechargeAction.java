/*
 * Uploads buffered virtual-currency grant records as action 8 under the key
 * GetVirtualCurrencyInformation, then deletes the sent rows once the server answers with a zero
 * action code. buildUploadPayload reads rows oldest first and stores the largest row id in
 * mNoRecharInforMid. consumeDownloadPayload, called from NdProtocol.decode, removes rows up to and
 * including that id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.NoRechargeInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdNorechargeAction extends NdProtocol {
	private static final int ACTION_ID = 8;
	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Highest NoRechargeInfor row id covered by the last build; -1 stops deletion.
	 */
	private long mNoRecharInforMid;

	public NdNorechargeAction(Context context) {
		super(context);
		this.mNoRecharInforMid = -1;
		this.mActionId = ACTION_ID;
		this.mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
		this.mUrl = "http://stats.example/api2.ashx";
		this.mContext = context.getApplicationContext();
	}

	@Override
	protected String buildUploadPayload() {
		JSONObject jbody = new JSONObject();
		try {
			DbList dblist = NdBufferData.getNoRechargeInforAscend();
			List<NoRechargeInfor> list = dblist.list;
			// Assigned before the -1 check. An empty buffer therefore resets the marker to -1, and
			// a later successful response deletes nothing.
			this.mNoRecharInforMid = dblist.MaxId;
			if (dblist.MaxId == -1) {
				// Null makes NdProtocol._encode return null, so nothing is sent.
				return null;
			}
			if ((list != null) && (list.size() > 0)) {
				this.mNoRecharInforMid = dblist.MaxId;
				JSONArray norechargeinforList = new JSONArray();
				for (NoRechargeInfor info : list) {
					JSONObject noRechInfor = new JSONObject();
					noRechInfor.put("Uid", info.Uid);
					noRechInfor.put("ServerName", info.ServerName);
					noRechInfor.put("PlayerId", info.PlayerId);
					noRechInfor.put("VirtualCurrencyAmount",
							info.VirtualCurrencyAmount);
					noRechInfor.put("Reason", info.Reason);
					noRechInfor.put("VirtualCurrencyType",
							info.VirtualCurrencyType);
					noRechInfor.put("GetTime", info.GetTime);
					norechargeinforList.put(noRechInfor);
				}
				jbody.put("GetVirtualCurrencyInformation", norechargeinforList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	@Override
	protected void consumeDownloadPayload(String response) {
		super.consumeDownloadPayload(response);
		// Deletion by id range leaves rows inserted after the read for a later upload.
		if (this.mNoRecharInforMid >= 0) {
			NdBufferData.deleteNorechargeinforLessEqual(this.mNoRecharInforMid);
		}
	}
}
