/*
 * Uploads buffered virtual-goods consumption records as a flat JSON array, one object per record,
 * read in ascending order from NdBufferData. The highest row id read is kept so
 * consumeDownloadPayload can delete rows up to it once the base class has handled the response.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.Consumeinfor;
import nd.analytics.internal.entity.DbList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdVirtualAction extends NdProtocol {
	private final static int ACTION_ID = 9;
	private static String MAC;
	private Context mContext;
	/**
	 * Stays -1 until a non-empty batch is read; while it is -1, deletion is skipped.
	 */
	private long mVirtualMaxId = -1;

	public NdVirtualAction(Context appContext) {
		super(appContext);
		mActionId = ACTION_ID;
		mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
		this.mUrl = "http://stats.sdk.example/api2.ashx";
		mContext = appContext.getApplicationContext();
	}

	@Override
	protected String buildUploadPayload() {
		JSONObject jo = new JSONObject();
		try {
			DbList result = NdBufferData.getVirtualInforAscend();
			List<Consumeinfor> infors = result.list;
			if (infors != null && infors.size() > 0) {
				mVirtualMaxId = result.MaxId;
				JSONArray virtualArray = new JSONArray();
				for (Consumeinfor info : infors) {
					JSONObject joInfor = new JSONObject();
					joInfor.put("Uid",info.Uid);
					joInfor.put("ServerName",info.ServerName);
					joInfor.put("PlayerId",info.PlayerId);
					joInfor.put("ItemId",info.ItemId);
					joInfor.put("Number",info.Number);
					joInfor.put("Price",info.Price);
					joInfor.put("PriceType",info.PriceType);
					joInfor.put("PriceTime",info.PriceTime);
					virtualArray.put(joInfor);
				}
				jo.put("VirtualGoodsConsumptionInfo", virtualArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty buffer yields an empty JSON object rather than null.
		return jo.toString();
	}

	@Override
	protected void consumeDownloadPayload(String data) {
		super.consumeDownloadPayload(data);
		if (mVirtualMaxId >= 0) {
			NdBufferData.deleteVirtualLessEqual(mVirtualMaxId);
		}
	}
}
