/*
 * Builds the startup report sent as action 5 with a 3DES body. It holds device and app properties,
 * SIM identifiers, the Wi-Fi MAC, locale, send time and the buffered login records. The highest
 * login id is kept so consumeDownloadPayload can delete those rows once the reply arrives. When
 * the reply JSON has a positive Revision, consumeDownloadPayload also stores the server's
 * reporting policy. The MAC is read once per process and cached in a static field.
 */
package nd.analytics.internal.protocol;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nd.analytics.internal.Constant;
import nd.analytics.internal.LogUtil;
import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.NdPreferenceFile;
import nd.analytics.internal.PhoneProperty;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdStartupAction extends NdProtocol {
    private Context mContext;
    /**
     * Stays negative until a payload with logins is built, so consumeDownloadPayload deletes
     * nothing before then.
     */
    private long mLoginMId = -1;
    private static final int ACTION_ID = 5;
    /**
     * Null means the MAC has not been read yet; an empty string means there was no Wi-Fi service
     * or connection info, and the MAC field is left out.
     */
    private static String MAC;
    
    // 用于输出上报时间
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    public NdStartupAction(Context context) {
        super(context);
        mActionId = ACTION_ID;
        mEncryptType = NdRequestEncoder.ENCRYPT_3DES;
        mUrl = "http://users.example/api2.ashx";
        mContext = context.getApplicationContext();
    }
    
    
    @Override
    public String buildUploadPayload() {
        JSONObject json = new JSONObject();

        try {
            json.put("IMEI", PhoneProperty.getIMEI());
            json.put("AppVersion", PhoneProperty.getAppVersion());
            json.put("Revision", NdPreferenceFile.getRevision());
            appendSimInfo(json);

            json.put("OsVersion", PhoneProperty.getOsVersion());
            json.put("RomVersion", PhoneProperty.getRomVersion());

            // A non-empty Constant.model overrides the model read from the device.
            if (!TextUtils.isEmpty(Constant.model)) {
                json.put("Model", Constant.model);
            } else
                json.put("Model", PhoneProperty.getModel());
            int jailBroke = NdPreferenceFile.isRoot() ? 1 : 0;
            json.put("Jailbroken", jailBroke);

            // 上传渠道版本
            String channel = Constant.channel;
            if (!TextUtils.isEmpty(channel)) {
                json.put("Channel", channel);
                LogUtil.log("91Analytics", "Channel:" + channel);
            }

            // 上传uid
            long uid = Constant.uid;
            // Zero means no uid, and the field is left out.
            if (uid != 0) {
                json.put("Uid", uid);
            }
 
            if (MAC == null) {
                WifiManager wm = (WifiManager) Constant.appContext.getSystemService(Context.WIFI_SERVICE);
                if (wm == null) {
                    MAC = "";
                } else {
                    WifiInfo info = wm.getConnectionInfo();
                    if (info == null) {
                        MAC = "";
                    } else {
                        MAC = info.getMacAddress();
                    }
                }
            }
            if (!TextUtils.isEmpty(MAC)) {
                json.put("MAC", MAC);
            }

            json.put("Language", PhoneProperty.getLanguage());
            json.put("SendTime", System.currentTimeMillis());
            
            json.put("TimeZone", PhoneProperty.getTimeZone());
            
            DbList loginDbList = NdBufferData.getLoginAscend();
            
            List<Login> loginList = loginDbList.list;
            if (loginList != null && loginList.size() > 0) {
                mLoginMId = loginDbList.MaxId;
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObjData = null;
                Map<Long, Boolean> dayCountList = new HashMap<Long, Boolean>(loginList.size());
                long currentDayMillisecond = dayMillisecond(System.currentTimeMillis());
                for (Login login : loginList) {
                    // With once-a-day reporting, today's logins are held back, and only the first
                    // login in list order for each earlier day is sent; e.g. logins at 09:00 and
                    // 18:00 yesterday plus one today send only the 09:00 one.
                    if (Constant.reportStartupOnlyOnceADay) {
                        // The absolute value of the stored time is used to find its day.
                        long dayMillisecond = dayMillisecond(Math.abs(login.time));
                        if (dayMillisecond == currentDayMillisecond) {
                            //如果是当天的启动数据，则不上传
                            continue;
                        }
                        Boolean flag = dayCountList.get(dayMillisecond);
                        if (flag != null) {
                            //如果一天中有多个启动数据，则只上传一个
                            continue;
                        }
                        dayCountList.put(dayMillisecond, true);
                    }
                    jsonObjData = new JSONObject();
                    jsonObjData.put("Time", login.time);
                    if (login.uid != 0) {
                        jsonObjData.put("Uid", login.uid);
                    }
                    jsonObjData.put("NetMode", login.netType);

                    jsonArray.put(jsonObjData);
                }
                json.put("Logins", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("91Analytics", super.mUrl);
        Log.i("91Analytics", dateFormat.format(new Date()));
        return json.toString();
    }
    
    /**
     * Cuts a millisecond time back to local midnight by formatting and reparsing it as yyyy-MM-dd
     * in the default zone; e.g. 15:30 becomes 00:00 of the same day. If parsing fails, the input
     * is returned unchanged.
     */
    private static long dayMillisecond(long millisecond) {
        long dayMillisecond = millisecond;
        try {
            Date d = new Date(millisecond);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            dayFormat.setTimeZone(TimeZone.getDefault());
            Date day = dayFormat.parse(dayFormat.format(d));
            dayMillisecond = day.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dayMillisecond;
    }
    
    /**
     * Adds ICCID and IMSI only when they are non-empty; the broad catch drops any exception,
     * including a JSONException from put, so the method never throws.
     */
    private void appendSimInfo(JSONObject json) throws JSONException {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return;
            }
            String iccid = tm.getSimSerialNumber();
            String imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(iccid)) {
                json.put("ICCID", iccid);
            }
            if (!TextUtils.isEmpty(imsi)) {
                json.put("IMSI", imsi);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the sent logins first, even when the reply is empty, then reads the policy. With a
     * positive Revision it stores four settings: Wi-Fi-only reporting when SendNetwork is
     * non-zero, startup upload when SendPolicy is 0, and otherwise SendInterval (default 1440);
     * CollectSwitch is stored as it is.
     */
    protected void consumeDownloadPayload(String xml) {
        super.consumeDownloadPayload(xml);

        if (mLoginMId >= 0) {
            NdBufferData.deleteLoginLessEqual(mLoginMId);
        }
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(xml);
            int revision = jsonData.optInt("Revision", 0);
            if (revision > 0) {
                NdPreferenceFile.setRevision(revision);
                
                NdPreferenceFile.setReportOnlyWifi(jsonData.optInt("SendNetwork", 0) != 0);
                boolean uploadStartup = jsonData.optInt("SendPolicy", 0) == 0;
                NdPreferenceFile.setUploadStartup(uploadStartup);
                if (!uploadStartup) {
                    NdPreferenceFile.setUploadInterval(jsonData.optInt("SendInterval", 24 * 60));
                }
                NdPreferenceFile.setReportSwitch(jsonData.optInt("CollectSwitch", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
