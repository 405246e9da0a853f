/*
 * Builds one batched upload of all locally buffered analytics data. It starts with device fields,
 * then adds sessions, events, accumulated event counts and exception logs, each read in ascending
 * order from NdBufferData. For each non-empty section it records the highest row id sent, and
 * consumeDownloadPayload deletes each table's rows up to those ids after the base class handles
 * the response. When any table returned more rows than a threshold, completed() reports false so
 * the caller can run another round for the remainder.
 */
package nd.analytics.internal.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import nd.analytics.internal.Constant;
import nd.analytics.internal.NdBufferData;
import nd.analytics.internal.PhoneProperty;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.Event;
import nd.analytics.internal.entity.EventAcc;
import nd.analytics.internal.entity.ExceptionStack;
import nd.analytics.internal.entity.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdUploadBufferDataAction extends NdProtocol {
	private final static int ACTION_ID = 6;
	private long mSessionMId = -1;
	private long mExceptionMId = -1;
	private long mEventMId = -1;
	private long mEventAccMId = -1;
	private long mAccountInfoMId = -1;
	/**
	 * Set when a section reached its row threshold, signalling that more rows may still be
	 * buffered.
	 */
	private boolean mContinus = false;
	/**
	 * Row count above which a section counts as possibly partial: 300 * 3 = 900, so 901 sessions
	 * set mContinus while 900 do not.
	 */
	private final int MAX_COUNT = 300 * 3;

	public NdUploadBufferDataAction(Context appContext) {
		super(appContext);
		mActionId = ACTION_ID;
		mEncryptType = NdRequestEncoder.ENCRYPT_GZIP_3DES;
		this.mUrl = "http://stats.sdk.example/api2.ashx";
	}

	@Override
	protected String buildUploadPayload() {
		JSONObject jo = new JSONObject();
		// Set once a buffered section has been fully added; nothing to send otherwise
		boolean hasData = false;
		try {
			jo.put("IMEI", PhoneProperty.getIMEI());
			jo.put("AppVersion", PhoneProperty.getAppVersion());
			if (!TextUtils.isEmpty(Constant.channel)) {
				jo.put("Channel", Constant.channel);
			}
			jo.put("SendTime", System.currentTimeMillis());
			jo.put("TimeZone", PhoneProperty.getTimeZone());

			DbList result = NdBufferData.getSessionAscend();
			List<Session> sessions = result.list;
			if (sessions != null && sessions.size() > 0) {
				mSessionMId = result.MaxId;
				JSONArray array = new JSONArray();
				for (Session item : sessions) {
					JSONObject job = new JSONObject();
					if (item.uid != 0) {
						job.put("Uid", item.uid);
					}
					JSONArray times = new JSONArray();
					times.put(item.start);
					times.put(item.stop);
					job.put("Times", times);
					array.put(job);
				}
				jo.put("Sessions", array);

				if (sessions.size() > MAX_COUNT) {
					mContinus = true;
				}
				hasData = true;
			}

			result = NdBufferData.getEventAscend();
			List<Event> events = result.list;
			if (events != null && events.size() > 0) {
				mEventMId = result.MaxId;
				JSONArray array = new JSONArray();
				for (Event item : events) {
					JSONObject job = new JSONObject();
					job.put("EventID", item.eventId);
					if(item.moduleId>0)
						job.put("ModuleID", item.moduleId);
					if(item.uid != 0)
						job.put("Uid", item.uid);
					job.put("Time", item.time);
					// Sends the session value modulo the milliseconds in a day (86,400,000); for
					// example 90,000,000 becomes 3,600,000.
					job.put("Session",item.session%(24*60*60*1000));
					if (!TextUtils.isEmpty(item.label)) {
						// Labels are capped at 50 characters and extra data at 200 before sending.
						if (item.label.length() > 50) {
							job.put("Label", item.label.substring(0, 50));
						} else {
							job.put("Label", item.label);
						}
					}
					if (!TextUtils.isEmpty(item.params)) {
						// Params must hold JSON text. Malformed text throws JSONException, which
						// stops the remaining sections, and the payload built so far is still
						// returned if an earlier section set hasData.
						job.put("Params", new JSONObject(item.params));
					}
					if (!TextUtils.isEmpty(item.extra)) {
						if (item.extra.length() > 200) {
							job.put("ExtentData", item.extra.substring(0, 200));
						} else {
							job.put("ExtentData", item.extra);
						}
					}
					array.put(job);
				}
				jo.put("Events", array);

				if (events.size() > MAX_COUNT) {
					mContinus = true;
				}
				hasData = true;
			}

			result = NdBufferData.getEventAccAscend();
			List<EventAcc> eventAccs = result.list;
			if (eventAccs != null && eventAccs.size() > 0) {
				mEventAccMId = result.MaxId;
				JSONArray array = new JSONArray();
				for (EventAcc item : eventAccs) {
					JSONObject job = new JSONObject();
					job.put("EventID", item.eventId);
					if(item.moduleId>0)
						job.put("ModuleID", item.moduleId);
					job.put("Time", item.time);
					if (!TextUtils.isEmpty(item.label)) {
						if (item.label.length() > 50) {
							job.put("Label", item.label.substring(0, 50));
						} else {
							job.put("Label", item.label);
						}
					}
					job.put("Count", item.count);
					array.put(job);
				}
				jo.put("EventTotal", array);

				if (eventAccs.size() > MAX_COUNT) {
					mContinus = true;
				}
				hasData = true;
			}
			
			result = NdBufferData.getExceptionAscend();
			List<ExceptionStack> exceptions = result.list;
			if (exceptions != null && exceptions.size() > 0) {
				mExceptionMId = result.MaxId;
				JSONArray array = new JSONArray();
				for (ExceptionStack item : exceptions) {
					JSONObject job = new JSONObject();
					// Stack logs are cut to 2,000 characters.
					if (item.content.length() > 2000) {
						job.put("Log", item.content.substring(0, 2000));
					} else {
						job.put("Log", item.content);
					}
					job.put("Time", item.time);
					array.put(job);
				}
				jo.put("Exceptions", array);

				// Exceptions use a lower threshold of 100 rows, reached with >= rather than >.
				if (exceptions.size() >= 100) {
					mContinus = true;
				}
				hasData = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null when every section was empty, instead of an object holding only device
		// fields.
		return hasData ? jo.toString() : null;
	}

	@Override
	protected void consumeDownloadPayload(String data) {
		super.consumeDownloadPayload(data);
		// Each table is trimmed up to the id it sent; a table whose id is still -1 was empty and
		// is left alone.
		if (mSessionMId >= 0) {
			NdBufferData.deleteSessionLessEqual(mSessionMId);
		}
		if (mEventMId >= 0) {
			NdBufferData.deleteEventLessEqual(mEventMId);
		}
		if (mEventAccMId >= 0) {
			NdBufferData.deleteEventAccLessEqual(mEventAccMId);
		}
		if (mExceptionMId >= 0) {
			NdBufferData.deleteExceptionStackLessEqual(mExceptionMId);
		}
	}

	/**
	 * True unless some section reached its row threshold during buildUploadPayload.
	 */
	public boolean completed() {
		return !mContinus;
	}
}
