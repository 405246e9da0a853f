/*
 * Uploads buffered task-reward records. buildUploadPayload reads them from NdBufferData in
 * ascending order and groups them by their shared basic fields. Each group becomes one JSON object
 * that carries a list of reward items. The highest row id read is remembered, and
 * consumeDownloadPayload, after the base class handles the response, deletes buffered rows up to
 * that id. Because that id field links the two calls, a payload must be built before its response
 * is consumed on the same instance.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.TaskRewardInfor;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdTaskRewardAction extends NdProtocol {
	private final static int ACTION_ID = 11;
	private static String MAC;
	private Context mContext;
	/**
	 * Highest buffered row id included in the last payload; -1 means nothing was read, so nothing
	 * is deleted.
	 */
	private long mTaskRewardInforMid = -1;

	public NdTaskRewardAction(Context appContext) {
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
			DbList result = NdBufferData.getTaskRewardInforAscend();
			List<TaskRewardInfor> infors = result.list;
			// Keyed by the record itself, so grouping follows TaskRewardInfor's equals and
			// hashCode. The first record seen becomes the key that supplies Uid, ServerName,
			// PlayerId and MissionId for the whole group.
			HashMap<TaskRewardInfor, ArrayList<TaskRewardInfor>> basicMaps =
				new HashMap<TaskRewardInfor, ArrayList<TaskRewardInfor>>();
			TaskRewardInfor temp = null;
			if (infors != null && infors.size() > 0) {
				mTaskRewardInforMid = result.MaxId;
				for (TaskRewardInfor info1 : infors) {
					// Group records sharing the same basic info
					temp = info1;
					boolean isBasicSame = basicMaps.containsKey(temp);
					if (!isBasicSame) {
						basicMaps.put(temp, new ArrayList<TaskRewardInfor>());
					}
					ArrayList<TaskRewardInfor> tempPay = basicMaps.get(temp);
					tempPay.add(info1);
				}
				
				JSONArray infoArray = new JSONArray();
				// HashMap iteration order is unspecified, so groups need not appear in ascending
				// id order. For example, records A1 and A2 sharing basic fields plus a record B
				// give two AwardInfoList entries: the A entry holds two AwardInfo items and the B
				// entry holds one.
				Set<Entry<TaskRewardInfor, ArrayList<TaskRewardInfor>>> entrys = basicMaps.entrySet();
				Iterator<Entry<TaskRewardInfor, ArrayList<TaskRewardInfor>>> it = entrys.iterator();
				while (it.hasNext()) {
					Entry<TaskRewardInfor, ArrayList<TaskRewardInfor>> entry = it.next();
					TaskRewardInfor info = entry.getKey();

					JSONObject basicInfo = new JSONObject();
					if (info != null) {
						basicInfo.put("Uid", info.Uid);
						basicInfo.put("ServerName", info.ServerName);
						basicInfo.put("PlayerId", info.PlayerId);
						basicInfo.put("MissionId",info.MissionId);

						ArrayList<TaskRewardInfor> temps = entry.getValue();
						JSONArray rewardArray = new JSONArray();
						for (TaskRewardInfor obj : temps) {
							JSONObject job = new JSONObject();
							job.put("ItemId", obj.ItemId);
							job.put("Count", obj.Count);
							job.put("Price", obj.Price);
							job.put("StatDate", obj.StatDate);
							rewardArray.put(job);
						}
						basicInfo.put("AwardInfo", rewardArray);
					}
					infoArray.put(basicInfo);
				}
				jo.put("AwardInfoList", infoArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no buffered records this is an empty JSON object rather than null.
		return jo.toString();
	}

	@Override
	protected void consumeDownloadPayload(String data) {
		super.consumeDownloadPayload(data);
		if (mTaskRewardInforMid >= 0) {
			NdBufferData.deleteTaskRewardLessEqual(mTaskRewardInforMid);
		}
	}
}
