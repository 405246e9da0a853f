/*
 * Uploads buffered task-step records as action 10 with a 3DES body under the key TaskStepLogInfo.
 * It remembers the highest record id sent, and after the superclass has handled the reply,
 * consumeDownloadPayload deletes the records up to that id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.TaskInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdTaskAction extends NdProtocol {
    private Context mContext;
    /**
     * Stays -1 until a payload with records is built, which stops consumeDownloadPayload from
     * deleting anything.
     */
    private long mTaskInforMid = -1;
    private static final int ACTION_ID = 10;
    private static String MAC;

    public NdTaskAction(Context context) {
        super(context);
        mActionId = ACTION_ID;
        mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
        mUrl = "http://stats.example/api2.ashx";
        mContext = context.getApplicationContext();
    }

    protected void consumeDownloadPayload(String xml) {
        super.consumeDownloadPayload(xml);

        if (mTaskInforMid >= 0) {
            NdBufferData.deleteTaskLessEqual(mTaskInforMid);
        }
    }

    @Override
    protected String buildUploadPayload() {
        JSONObject json = new JSONObject();
        try {
            DbList dbList = NdBufferData.getTaskInforAscend();
            List<TaskInfor> list = dbList.list;
            // MaxId is not checked here, so an empty or null list gives "{}" rather than null.
            if (list != null && list.size() > 0) {
                mTaskInforMid = dbList.MaxId;
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObjData = null;
                for (TaskInfor infor : list) {
                    jsonObjData = new JSONObject();
                    jsonObjData.put("Uid", infor.Uid);
                    jsonObjData.put("ServerName", infor.ServerName);
                    jsonObjData.put("PlayerId", infor.PlayerId);
                    jsonObjData.put("Level", infor.Level);
                    jsonObjData.put("Process", infor.Process);
                    jsonObjData.put("MissionId", infor.MissionId);
                    jsonObjData.put("StatDate", infor.StatDate);

                    jsonArray.put(jsonObjData);
                }

                json.put("TaskStepLogInfo", jsonArray);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // After a JSONException the JSON text is still returned, holding whatever was added before
        // it.
        return json.toString();
    }
}
