/*
 * Uploads buffered account records in two steps that must run in order. buildUploadPayload reads
 * the rows in ascending order, writes each one as JSON under AccountInformation and stores the
 * batch MaxId. After the reply comes back, consumeDownloadPayload deletes the buffered rows with
 * ids up to that stored MaxId.
 */
package nd.analytics.internal.protocol;

import android.content.Context;

import java.util.List;

import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.entity.AccountInfor;
import nd.analytics.internal.entity.DbList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdAccountAction extends NdProtocol{
	
	private static final int ACTION_ID = 3;
	private long mAccountInforMId = -1;
	private Context mContext;

	public NdAccountAction(Context context) {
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
			
			DbList<AccountInfor> dbList = NdBufferData.getAccountInforAscend();
			List<AccountInfor> arr = dbList.list;		
			// A MaxId of -1 means nothing was read, so the method returns null; a batch with a
			// MaxId but an empty list yields "{}".
			if(dbList.MaxId == -1) return null;
			if(arr != null && arr.size() > 0)  {
				// Kept so the later delete removes the rows sent and any with smaller ids.
				mAccountInforMId = dbList.MaxId;
				JSONArray array = new JSONArray();
				for(AccountInfor ai : arr) {
					
					JSONObject v = new JSONObject();							
					
					v.put("AccountName", ai.AccountName);
					v.put("Age", ai.age);
					v.put("Sex", ai.sex);
					// The Uin field is sent under the key Uid.
					v.put("Uid", ai.Uin);
					v.put("UpdateTime", ai.UpdateTime);
					array.put(v);
									
				}
				payload.put("AccountInformation", array);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		// On JSONException, whatever part of the payload was already filled is still returned.
		return payload.toString();
	}
	
	@Override
	protected void consumeDownloadPayload(String encryptedString) {
		super.consumeDownloadPayload(encryptedString);
		
		// This stays -1 until a batch is built, so nothing is deleted before the first upload.
		if(mAccountInforMId >= 0) {
			NdBufferData.deleteAccountinforLessEqual(mAccountInforMId);
		}
	}

}
