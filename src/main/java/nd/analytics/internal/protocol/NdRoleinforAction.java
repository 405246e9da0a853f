/*
 * Uploads buffered role records as action 4 with a 3DES body. buildUploadPayload reads the records
 * in ascending order and remembers the highest id it sends. After the superclass has handled the
 * reply, consumeDownloadPayload deletes the records up to that id.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.RoleInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdRoleinforAction extends NdProtocol {
    private Context mContext;
    /**
     * Stays -1 until a payload with records is built, and nothing is deleted while it is negative.
     */
    private long mRoleInforMid = -1;
    private static final int ACTION_ID = 4;

    public NdRoleinforAction(Context context) {
        super(context);
        mActionId = ACTION_ID;
        mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
        mUrl = "http://stats.example/api2.ashx";
        mContext = context.getApplicationContext();
    }

    protected void consumeDownloadPayload(String xml) {
        super.consumeDownloadPayload(xml);

        if (mRoleInforMid >= 0) {
            NdBufferData.deleteRoleInforLessEqual(mRoleInforMid);
        }
    }

    @Override
    protected String buildUploadPayload() {
        JSONObject json = new JSONObject();
        try {
            DbList dbList = NdBufferData.getRoleInforAscend();
            List<RoleInfor> list = dbList.list;
            // A MaxId of -1 returns null instead of JSON, while an empty or null list with another
            // MaxId gives "{}".
            if (dbList.MaxId == -1) {
                return null;
            }
            
            if (list != null && list.size() > 0) {
                mRoleInforMid = dbList.MaxId;
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObjData = null;
                for (RoleInfor infor : list) {
                    jsonObjData = new JSONObject();
                    // Fields go out under the server's key names; e.g. Level is sent as UserLevel
                    // and Uin as Uid.
                    jsonObjData.put("AppID", infor.appid);
                    jsonObjData.put("AccountName", infor.AccountName);
                    jsonObjData.put("UserLevel", infor.Level);
                    jsonObjData.put("ServerName", infor.ServerName);
                    jsonObjData.put("ServerId", infor.ServerID);
                    jsonObjData.put("Uid", infor.Uin);
                    jsonObjData.put("UpdateTime", infor.UpdateTime);
                    jsonObjData.put("PlayerId", infor.UserPlayerId);

                    jsonArray.put(jsonObjData);
                }

                json.put("PlayerInformation", jsonArray);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // After a JSONException the JSON built so far is still returned.
        return json.toString();
    }
}
