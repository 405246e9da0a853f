/*
 * Stores analytics events in a local SQLite database and returns them in batches of up to 20. It
 * creates two tables with the same columns: one for finished events and one for unfinished events.
 * Writes flatten each entity into fixed columns plus a JSON extra string. Reads rebuild the typed
 * entity from its event id and then delete rows from the table. Each public operation runs on a
 * worker thread through ThreadUtils, locks the shared instance from getInstance, and reports to
 * its callback on the UI thread.
 */
package com.nd.analytics.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.FirstOpenEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.analytics.model.entity.SessionEndEntity;
import com.nd.common.utils.AnaLogUtil;
import com.nd.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件分析 数据库操作类
 */
public class AnalyticsDataHelper extends SQLiteOpenHelper {

	/**
	 * Codes passed to QueryCallback.onFailure: SQL_ERR when a database call throws, EMPTY_DATA
	 * when a read finds no rows, and DATA_ERR when addSingleEntity meets an event id it does not
	 * handle.
	 */
	public interface ErrorCode {
		/**
		 * 成功
		 */
		final int SUCCESS = 0;

		/**
		 * sqlite异常
		 */
		final int SQL_ERR = 1;

		/**
		 * 数据为空
		 */
		final int EMPTY_DATA = 2;

		/**
		 * 数据异常
		 */
		final int DATA_ERR = 3;
	}

	/**
	 * Results are posted to the UI thread, and a null callback is skipped. Write and delete
	 * operations pass null to onSuccess.
	 */
	public interface QueryCallback<T> {
		public void onSuccess(T object);

		public void onFailure(int errorCode, String reason);
	}

	/**
	 * Lazily created by getInstance and used as the lock object by every insert, read and delete.
	 */
	private static AnalyticsDataHelper mInstance;
	/**
	 * Kept only for the AnaLogUtil logging calls.
	 */
	private Context ctx;
	/**
	 * 根据列索引对应索引数组columns
	 */
	private static final int COLUMN_SESSIONID = 0;
	private static final int COLUMN_EVENTID = 1;
	private static final int COLUMN_IDENTIFYCODE = 2;
	private static final int COLUMN_TARGET = 3;
	private static final int COLUMN_EXTRA = 4;
	private static final int COLUMN_TIMESTAMP_START = 5;
	private static final int COLUMN_TIMESTAMP_END = 6;
    private static final int COLUMN_CATEGORY = 7;
    
	/**
	 * analytics表列名
	 */
	private static final List<String> columns = new ArrayList<String>();
	static {
		// Each name's position must match its COLUMN_ constant, because table creation, the insert
		// and the read all fetch names by those indices.
		columns.add("session_id");
		columns.add("event_id");
		columns.add("identity_code");
		columns.add("target");
		columns.add("extra");
		columns.add("begin_time");
		columns.add("end_time");
		columns.add("category");
	}

	/**
	 * onUpgrade only logs, so raising this number keeps the existing tables and rows unchanged.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Also passed to SQLiteOpenHelper as the database name.
	 */
	private static final String TAG = "AnalyticsDB";
	/**
	 * Caps both the select and the following delete in getAnalyticsRecord.
	 */
	private static final int BATCH_UPLOAD_LIMIT_COUNT = 20;

	/**
	 * Double-checked creation: the first caller's Context is kept, and later calls return the same
	 * instance whatever Context they pass.
	 */
	public static AnalyticsDataHelper getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (AnalyticsDataHelper.class) {
				if (mInstance == null) {
					mInstance = new AnalyticsDataHelper(ctx);
				}
			}
		}

		return mInstance;
	}

	private AnalyticsDataHelper(Context ctx, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, name, factory, version);
		this.ctx = ctx;
	}

	private AnalyticsDataHelper(Context ctx) {
		// Opens the database named by TAG at DATABASE_VERSION, with the default cursor factory.
		this(ctx, TAG, null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Makes no schema change, so tables from an older version stay as they are.
		AnaLogUtil.d(ctx, TAG, "数据库版本更新:" + oldVersion + "->" + newVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file is first created, so both tables
		// appear together.
		createAnalyticsDataTable(db);
	}

	/**
	 * 创建analytics数据表
	 * 
	 * @param db
	 */
	private void createAnalyticsDataTable(SQLiteDatabase db) {
		// Every data column is not null with a default. The autoincrement id keeps a row in
		// sqlite_sequence, which getAnalyticsRecord resets after each read.
		StringBuffer sql = new StringBuffer(
				"create table table_analytics(id integer primary key autoincrement,");
		sql.append(columns.get(COLUMN_SESSIONID))
				.append(" varchar(50) not null default '',")
				.append(columns.get(COLUMN_EVENTID))
				.append(" varchar(36) not null default '',")
				.append(columns.get(COLUMN_IDENTIFYCODE))
				.append(" varchar(50) not null default '',")
				.append(columns.get(COLUMN_TARGET))
				.append(" varchar(255) not null default '',")
				.append(columns.get(COLUMN_EXTRA))
				.append(" varchar(255) not null default '',")
				.append(columns.get(COLUMN_TIMESTAMP_START))
				.append(" integer not null default '0',")
				.append(columns.get(COLUMN_TIMESTAMP_END))
				.append(" integer not null default '0',")
                .append(columns.get(COLUMN_CATEGORY))
                .append(" varchar(32) not null default '');");
		db.execSQL(sql.toString());
		
		//未完事件对象
		StringBuffer sql1 = new StringBuffer(
				"create table table_analytics_unfinish(id integer primary key autoincrement,");
		sql1.append(columns.get(COLUMN_SESSIONID))
		.append(" varchar(50) not null default '',")
		.append(columns.get(COLUMN_EVENTID))
		.append(" varchar(36) not null default '',")
		.append(columns.get(COLUMN_IDENTIFYCODE))
		.append(" varchar(50) not null default '',")
		.append(columns.get(COLUMN_TARGET))
		.append(" varchar(255) not null default '',")
		.append(columns.get(COLUMN_EXTRA))
		.append(" varchar(255) not null default '',")
		.append(columns.get(COLUMN_TIMESTAMP_START))
		.append(" integer not null default '0',")
		.append(columns.get(COLUMN_TIMESTAMP_END))
		.append(" integer not null default '0',")
		.append(columns.get(COLUMN_CATEGORY))
		.append(" varchar(32) not null default '');");
		// Uses the same schema as table_analytics, so the same insert and read code can serve
		// either table by name alone.
		db.execSQL(sql1.toString());
	}

	/**
	 * 添加一个事件: 如果为批量事件，那么获取其子事件并添加到数据库
	 * 
	 * @param entity
	 */
	public void addEvent(BaseEntity entity, QueryCallback<Void> callback) {
		// Returns at once; the insert happens on a worker thread and the callback runs later on
		// the UI thread.
		addAnalyticsRecord("table_analytics", entity, callback);
	}
	
	/**
	 * 添加一个未完事件对象: 如果为批量事件，那么获取其子事件并添加到数据库
	 * 
	 * @param entity
	 */
	public void addUnFinishEvent(BaseEntity entity, QueryCallback<Void> callback) {
		addAnalyticsRecord("table_analytics_unfinish", entity, callback);
	}

	private void addAnalyticsRecord(final String tableName,
			final BaseEntity entity, final QueryCallback<Void> callback) {

		// All work below runs off the calling thread. The two helper methods only post the outcome
		// to the UI thread.
		ThreadUtils.runOnSubThread(new Runnable() {
			private void onSuccess() {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				});
			}

			private void onFailure(final int code, final String reason) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(code, reason);
						}
					}
				});
			}

			// Returns an ErrorCode instead of throwing, so the batch loop can go on after a bad
			// child. Example: a page_view for page "Home" with end time 1500 and duration 300
			// stores target "Home", end_time 1500, and an extra JSON object with the keys extra
			// and duration.
			private int addSingleEntity(BaseSingleEntity singleEntity) {
				String category = singleEntity.getCategory();
				final String eventId = singleEntity.getEventId();
				AnaLogUtil.d(ctx, TAG, "add event with type:" + eventId);
				Map<String, Object> extraMap = new HashMap<String, Object>();
				extraMap.put("extra", singleEntity.getExtra());
				String target = "";
				// Only page_view sets timestamp, so end_time is 0 for every other type.
				long timestamp = 0;

				// Each known type puts one field into target and the rest into the extra JSON; any
				// other event id returns DATA_ERR before anything is written.
				switch (eventId) {
				case "page_view":
					PageViewEntity pageviewEntity = (PageViewEntity) singleEntity;
					target = pageviewEntity.getPageName();
					timestamp = pageviewEntity.getTimeStampEnd();
					extraMap.put("duration", pageviewEntity.getDuration());
					break;
                case "error":
                    ExceptionEntity error = (ExceptionEntity) singleEntity;
                    target = error.getFile();
                    extraMap.put("errorType", error.getErrorType());
                    extraMap.put("externalSdkVersion",
                            error.getExternalSdkVersion());
                    break;
				case "login_user":
					LoginEntity loginEntity = (LoginEntity) singleEntity;
					target = loginEntity.getUserId();
					break;
				case "reg_user":
					RegisterEntity regEntity = (RegisterEntity) singleEntity;
					target = regEntity.getUserId();
					extraMap.put("source", regEntity.getSource());
					break;
				case "in_app_purchase":
					PurchaseEntity purchaseEntity = (PurchaseEntity) singleEntity;
					target = purchaseEntity.getOrderId();
					extraMap.put("userId", purchaseEntity.getUserId());
					extraMap.put("purchaseType", purchaseEntity.getPurchaseType());
					extraMap.put("amount", purchaseEntity.getAmount());
					break;
				case "session_end":
					break;
				case "first_open":
					break;
				case "advanced_event":
					CustomEntity customEntity = (CustomEntity) singleEntity;
					target = customEntity.getEventCode();
					extraMap.put("eventName", customEntity.getEventName());
					break;
				default:
					return ErrorCode.DATA_ERR;
				}

				String extra = new JSONObject(extraMap).toString();

				String sessionid = singleEntity.getSessionId();
				String identityCode = singleEntity.getIdentityCode();
				long timestamp_start = singleEntity.getTimestamp();
				
				// A null category is stored as the text "null" rather than "", which
				// formatNullToEmpty would produce. The reader turns "null" back into null, so a
				// null category and an empty category stay distinct.
				String cat = category == null ? "null" : category;

				// 向数据库插入数据
				
				try {
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("insert into ").append(tableName);
					sqlBuilder.append(" (").append(columns.get(COLUMN_SESSIONID)).append(",")
							.append(columns.get(COLUMN_EVENTID)).append(",").append(columns.get(COLUMN_IDENTIFYCODE))
							.append(",").append(columns.get(COLUMN_TARGET)).append(",")
							.append(columns.get(COLUMN_EXTRA)).append(",").append(columns.get(COLUMN_TIMESTAMP_START))
							.append(",").append(columns.get(COLUMN_TIMESTAMP_END)).append(",").append(columns.get(COLUMN_CATEGORY))
							.append(")");
					// The eight placeholders are bound in the column order listed above, so the
					// values array must follow the same order.
					sqlBuilder.append(" values(?,?,?,?,?,?,?,?);");
					
					
					// formatNullToEmpty turns null or empty strings into "", matching the not-null
					// columns' default. The two timestamps are bound as longs.
					getWritableDatabase().execSQL(sqlBuilder.toString(),
							new Object[] 
							{ 
							formatNullToEmpty(sessionid),
							formatNullToEmpty(eventId), 
							formatNullToEmpty(identityCode),
							formatNullToEmpty(target), 
							formatNullToEmpty(extra), 
							timestamp_start, 
							timestamp, 
							formatNullToEmpty(cat)
							});

				} catch (Exception e) {
					// The exception is dropped, and the caller gets SQL_ERR with an empty reason.
					return ErrorCode.SQL_ERR;
				}
				return ErrorCode.SUCCESS;
			}

			@Override
			public void run() {
				// Locking the helper serializes this insert with the reads and deletes run by the
				// other methods.
				synchronized (AnalyticsDataHelper.this) {
					// An entity that is neither a single nor a batch entity writes nothing, and no
					// callback is called.
					if (entity instanceof BaseSingleEntity) {
						int reason = addSingleEntity((BaseSingleEntity) entity);
						if (reason == ErrorCode.SUCCESS) {
							onSuccess();
						} else {
							onFailure(reason, "");
						}
					} else if (entity instanceof BatchEntity) {
						// Batch children are inserted one by one under the same lock; the last
						// child that fails decides the failure code, and the rest are still stored.
						List<BaseSingleEntity> childs = ((BatchEntity) entity)
								.getEvents();// 如果是BatchEvent,则读取子Event,并存到数据库
						int reason = ErrorCode.SUCCESS;
						// A null or empty batch counts as success with nothing written.
						if (childs != null && childs.size() > 0) {
							for (BaseSingleEntity temp : childs) {
								int childReason = addSingleEntity(temp);
								if (childReason != ErrorCode.SUCCESS) {
									reason = childReason;
								}
							}
						}
						if (reason == ErrorCode.SUCCESS) {
							onSuccess();
						} else {
							onFailure(reason, "");
						}
					}
				}
			}
		});

	}
	
	private String formatNullToEmpty(String str)
	{
		// TextUtils.isEmpty is true for both null and "", so both become "".
		return TextUtils.isEmpty(str) ? "" : str;
	}

	/**
	 * 删除未完事件
	 * @param eventType 事件类型
	 * @param callback 回调
	 */
	public void deleteUnFinishEventByEventType(final String eventType, final QueryCallback<Void> callback)
	{
		// Runs on a worker thread under the same instance lock as the inserts and reads.
		ThreadUtils.runOnSubThread(new Runnable() {
			private void onSuccess() {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				});
			}

			private void onFailure(final int code, final String reason) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(code, reason);
						}
					}
				});
			}

			@Override
			public void run() {
				synchronized (AnalyticsDataHelper.this) {
					AnaLogUtil.d(ctx, TAG, "deleteUnFinishEventByEventType with type:" + eventType);

					// 从数据库删除数据
					
					try {
						
						// Removes every unfinished row whose event_id equals eventType. Matching
						// no rows still ends in onSuccess.
						String sql = "delete from table_analytics_unfinish where event_id=?;";
						
						getWritableDatabase().execSQL(sql, new Object[] { eventType });

					} catch (Exception e) {
						// Unlike the insert path, the exception message is passed on as the
						// failure reason.
						onFailure(ErrorCode.SQL_ERR, e.getMessage());
						return;
					}
					
					onSuccess();
				}
			}
		});

	}
	
	/**
	 * perform query to table analytics.读取后删除已读的记录,回调在主线程中返回
	 * 
	 * @param tableName
	 */
	private void getAnalyticsRecord(final String tableName,
			final QueryCallback<List<BaseSingleEntity>> callback) {

		// Reading, building entities and deleting all happen on one worker thread, and the results
		// are posted to the UI thread.
		ThreadUtils.runOnSubThread(new Runnable() {

			private void onFailure(final int code, final String reason) {
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(code, reason);
						}
					}
				});

			}

			private void onSuccess(final List<BaseSingleEntity> result) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSuccess(result);
						}
					}
				});
			}

			@Override
			public void run() {
				// Every read, insert and delete locks this helper instance on its worker thread,
				// so this read and the delete of the rows read cannot interleave with an insert
				// made through addAnalyticsRecord.
				synchronized (AnalyticsDataHelper.this) {
					// Returns at most BATCH_UPLOAD_LIMIT_COUNT (20) rows per call, and with no
					// order by clause the row order is not fixed.
					String sql = new StringBuilder().append("select * from ")
							.append(tableName).append(" limit ")
							.append(BATCH_UPLOAD_LIMIT_COUNT).append(" ;")
							.toString();
					Cursor cursor = null;
					try {
						cursor = getReadableDatabase().rawQuery(sql,
								new String[] {});
						// An empty table is reported through onFailure with EMPTY_DATA, never as
						// an empty list through onSuccess.
						if (cursor == null || cursor.getCount() <= 0) {
							// 数据为空
							onFailure(ErrorCode.EMPTY_DATA, "empty data");
							return;
						}

						// 列的索引
						int indexSessionId = cursor
								.getColumnIndex(columns.get(COLUMN_SESSIONID));

						int indexEventID = cursor
								.getColumnIndex(columns.get(COLUMN_EVENTID));

						int indexIdentityCode = cursor
								.getColumnIndex(columns.get(COLUMN_IDENTIFYCODE));

						int indexTarget = cursor.getColumnIndex(columns.get(COLUMN_TARGET));

						int indexExtra = cursor.getColumnIndex(columns.get(COLUMN_EXTRA));

						int indexBegin = cursor.getColumnIndex(columns.get(COLUMN_TIMESTAMP_START));

						int indexEnd = cursor.getColumnIndex(columns.get(COLUMN_TIMESTAMP_END));
						
						int indexCategory = cursor.getColumnIndex(columns.get(COLUMN_CATEGORY));

						// entity is reassigned for each handled row, and each new object is added
						// to events.
						List<BaseSingleEntity> events = new ArrayList<BaseSingleEntity>();
						BaseSingleEntity entity = null;
						while (cursor.moveToNext()) {
							// 如果有记录 ，读取并处理
							try {
								String sessionid = cursor.getString(indexSessionId);
								String eventid = cursor.getString(indexEventID);
								String target = cursor.getString(indexTarget);
								String extra = cursor.getString(indexExtra);
								String identifyCode = cursor.getString(indexIdentityCode);
								String category = cursor.getString(indexCategory);
								long begin = cursor.getLong(indexBegin);
								

								// Reverses the "null" text that addSingleEntity writes for a
								// missing category.
								if (TextUtils.equals("null", category)) {
									category = null;
								}

								// Rows stored with an empty session id or identity code get the
								// current ConstantParam values at read time, not values from when
								// the row was written.
								if (TextUtils.isEmpty(sessionid)) {
									sessionid = ConstantParam.sessionId;
								}

								if (TextUtils.isEmpty(identifyCode)) {
									identifyCode = ConstantParam.identityCode;
								}

								// Extra text that does not parse as JSON becomes an empty object,
								// so every optX call below falls back to its default.
								JSONObject extraObj = null;
								try {
									extraObj = new JSONObject(extra);
								} catch (JSONException je) {
									extraObj = new JSONObject();
								}

								// Rows whose event id matches no case are not added to the
								// returned list.
								boolean handled = true;
								switch (eventid) {
								case "session_end":
									entity = new SessionEndEntity();
									break;
								case "first_open":
									entity = new FirstOpenEntity();
									break;
								case "reg_user":
									entity = new RegisterEntity();
									((RegisterEntity) entity).setUserId(
											target);
									((RegisterEntity) entity)
											.setSource(extraObj.optString(
													"source", ""));
									break;
								case "login_user":
									entity = new LoginEntity();
									((LoginEntity) entity).setUserId(
											target);
									break;
								case "in_app_purchase":
									entity = new PurchaseEntity();
									((PurchaseEntity) entity).setOrderId(target);
									((PurchaseEntity) entity).setUserId(extraObj
											.optString("userId", ""));
									((PurchaseEntity) entity)
											.setPurchaseType(extraObj.optString(
													"purchaseType", ""));
									((PurchaseEntity) entity)
											.setAmount(extraObj.optString(
													"amount", "0"));
									break;
								case "advanced_event":
									entity = new CustomEntity();
									((CustomEntity) entity)
											.setEventCode(target);
									((CustomEntity) entity)
											.setEventName(extraObj.optString(
													"eventName", ""));
									break;
								case "page_view":
									long end = cursor.getLong(indexEnd);
									entity = new PageViewEntity();
									((PageViewEntity) entity).setPageName(target);
									((PageViewEntity) entity).setTimeStampEnd(end);
									long duration = extraObj.optLong("duration", 0L);
									((PageViewEntity) entity).setDuration(duration);
									break;
								case "error":
								    entity = new ExceptionEntity();
								    ((ExceptionEntity)entity).setFile(target);
									((ExceptionEntity)entity).setErrorType(extraObj.optInt("errorType", 2));
									((ExceptionEntity)entity).setExternalSdkVersion(extraObj.optString("externalSdkVersion"));
								    break;
								default:
									handled = false;
									break;
								}

								// Fields common to every type are set here once, after the switch
								// has chosen the concrete class. appId comes from ConstantParam,
								// not from the row.
								if (handled) {
									entity.setEventId(eventid);
									entity.setSessionId(sessionid);
									entity.setIdentityCode(identifyCode);
									entity.setTimestamp(begin);
									entity.setAppId(ConstantParam.app_id);
									entity.setCategory(category);
									// Restores the caller's original extra string, which
									// addSingleEntity nested under the key extra. It falls back to
									// "{}" when that key is absent.
									entity.setExtra(extraObj.optString("extra", "{}"));
									events.add(entity);
								}
							} catch (Exception e) {
								// A row that throws is logged and skipped, and the loop goes on
								// with the next row.
								e.printStackTrace();
							}
							
						}

						// The delete runs before the callback is posted. If it throws, the catch
						// below reports SQL_ERR and the events read are not delivered.
						getReadableDatabase().execSQL(
								"delete from " + tableName + " where id in (select id from "
										+ tableName + " limit " + BATCH_UPLOAD_LIMIT_COUNT + ");");

						// Resets the autoincrement counter: the next id follows the highest id still
						// stored, or is 1 when the read left the table empty.
						getReadableDatabase().execSQL(
								"update sqlite_sequence SET seq = 0 where name ='"
										+ tableName + "';");
						// 返回读取的事件
						onSuccess(events);
					} catch (Exception e) {
						// 数据库错误
						onFailure(ErrorCode.SQL_ERR, e.getMessage());
					} finally {
						// The cursor is closed on every path, including the early return for an
						// empty table.
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		});

	}

	/**
	 * 获取用户行为数据
	 * 
	 * @param callback
	 */
	public void getEvents(QueryCallback<List<BaseSingleEntity>> callback) {
		// Reads and deletes up to 20 finished events; the result arrives on the UI thread.
		getAnalyticsRecord("table_analytics", callback);
	}
	
	/**
	 * 获取未完事件
	 * @param callback
	 */
	public void getUnFinishEvents(QueryCallback<List<BaseSingleEntity>> callback) {
		// Same as getEvents, but reads the unfinished-events table.
		getAnalyticsRecord("table_analytics_unfinish", callback);
	}
}
