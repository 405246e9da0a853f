/*
 * Uploads buffered payment records as action 7 under RechargeInformation, encrypted with 3DES.
 * buildUploadPayload reads rows oldest first and keeps the largest row id in mPayInforMid.
 * NdProtocol.decode calls consumeDownloadPayload on a zero action code, and it deletes buffered
 * rows up to that id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.PayInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdRechargeInforAction extends NdProtocol {
	private static final int ACTION_ID = 7;
	private static String MAC;

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Highest PayInfor row id in the last payload; -1 blocks deletion.
	 */
	private long mPayInforMid;

	public NdRechargeInforAction(Context context) {
		super(context);
		this.mPayInforMid = -1;
		this.mActionId = ACTION_ID;
		this.mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
		this.mUrl = "http://stats.example/api2.ashx";
		this.mContext = context.getApplicationContext();
	}

	protected String buildUploadPayload() {
		JSONObject jbody = new JSONObject();
		try {
			DbList dblist = NdBufferData.getPayInforAscend();
			List<PayInfor> list = dblist.list;
			// An empty buffer returns null, so encode produces no request.
			if (dblist.MaxId == -1) {
				return null;
			}
			if ((list != null) && (list.size() > 0)) {
				// Set only when the list is non-empty; otherwise the body is {} and the marker
				// keeps its value.
				this.mPayInforMid = dblist.MaxId;
				JSONArray infors = new JSONArray();
				for (PayInfor info : list) {
					JSONObject infor = new JSONObject();
					infor.put("PayUid", info.PayUid);
					infor.put("OrderId", info.OrderId);
					infor.put("Uid", info.Uid);
					infor.put("ServerName", info.ServerName);
					// PayTime is the clock at build time, not a field read from the buffered row.
					infor.put("PayTime", System.currentTimeMillis());
					infor.put("IapId", info.IapId);
					infor.put("CurrencyAmount", info.CurrencyAmount);
					infor.put("VirtualCurrencyAmount",
							info.VirtualCurrencyAmount);
					infor.put("PaymentType", info.PaymentType);
					infor.put("CurrencyType", info.CurrencyType);
					infors.put(infor);
				}
				jbody.put("RechargeInformation", infors);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	protected void consumeDownloadPayload(String response) {
		super.consumeDownloadPayload(response);
		// if server return OK
		if (this.mPayInforMid >= 0) {
			// Range delete by id; payments buffered after the read survive for the next upload.
			NdBufferData.deletePayInforLessEqual(this.mPayInforMid);
		}
	}
}
