/*
 * Buffers analytics records in local SQLite tables until they can be posted, then lets the caller
 * drain them in batches. Each write method turns one entity into a ContentValues row and inserts
 * it, most of them only while the matching NdPreferenceFile switch returns true; the EventAcc
 * writer instead raises a per-day counter row. Each get…Ascend method reads the oldest rows by
 * _id, stops at a fixed cap and returns them in a DbList whose MaxId holds the _id of the last,
 * and so largest, row read; the caller passes that value to the matching delete…LessEqual method
 * to remove what it read. init must run first to build the helper in mDb, and verifyDb trims five
 * tables by size and age. Every public method is static synchronized, so calls from different
 * threads run one at a time.
 */
package nd.analytics.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nd.analytics.internal.entity.AccountInfor;
import nd.analytics.internal.entity.Consumeinfor;
import nd.analytics.internal.entity.DbList;
import nd.analytics.internal.entity.Event;
import nd.analytics.internal.entity.EventAcc;
import nd.analytics.internal.entity.ExceptionStack;
import nd.analytics.internal.entity.Login;
import nd.analytics.internal.entity.LoginExInfor;
import nd.analytics.internal.entity.LoginInfor;
import nd.analytics.internal.entity.NoRechargeInfor;
import nd.analytics.internal.entity.OutExInfor;
import nd.analytics.internal.entity.OutInfor;
import nd.analytics.internal.entity.PayInfor;
import nd.analytics.internal.entity.RoleInfor;
import nd.analytics.internal.entity.Session;
import nd.analytics.internal.entity.TaskInfor;
import nd.analytics.internal.entity.TaskRewardInfor;

/**
 * All state is static and every public method locks on the class object, so a read and the delete
 * that follows it cannot interleave with a write from another thread. Each database call still
 * opens and closes its own handle, so the class holds no open connection between calls.
 */
public class NdBufferData {
	/**
	 * Set only by init and read by every database method through its storeHelper. Before init runs
	 * it is null: the dereference then throws inside each method's try block, the exception is
	 * printed, and the method returns without touching storage.
	 */
	private static DB mDb;
	/**
	 * Exception rows can be large text, so a read of tab_error returns at most 200 rows per call
	 * instead of the 1000 allowed for the other tables.
	 */
	private static final int MAX_EXCEPTION_POST_COUNT = 200;
	/**
	 * Upper bound on how many rows a single get…Ascend call returns; rows past it stay in the
	 * table and come back on a later call once the earlier batch has been deleted.
	 */
	private static final int MAX_POST_COUNT = 1000;
	/**
	 * Used twice: verifyTable empties any table holding more than this many rows, and the EventAcc
	 * writer stops raising a day's counter once it reaches this value.
	 */
	private static final int MAX_ACCUMULATED_COUNT = 10000;
	/**
	 * 30 days in milliseconds, 2,592,000,000. The 1000L operand makes the final multiplication run
	 * in long arithmetic; the int part before it, 2,592,000, fits in an int.
	 */
	private static final long MONTH_IN_MILLIS = 30 * 24 * 60 * 60 * 1000L;

	/**
	 * Builds the database helper from the application context stored in Constant. It must run
	 * before any other method here, and a second call replaces the helper that later calls will
	 * use.
	 */
	public static synchronized void init() {
		mDb = new DB(Constant.appContext);
	}

	/**
	 * Runs the same size and age trimming as verifyDb, using the application context from
	 * Constant.
	 */
	public static synchronized void verifyBufferData() {
		verifyDb(Constant.appContext);
	}

	/**
	 * Opens one writable handle and trims tab_event, tab_eventacc, tab_error, tab_session and
	 * tab_login in that order. The tables written by the other writers are not checked here. All
	 * five checks share one try block, so an exception on one table skips every table after it,
	 * though the handle is still closed.
	 */
	public static synchronized void verifyDb(Context context) {
		SQLiteDatabase db = null;
		try {
			// A single writable handle is passed to every verifyTable call so the five trims need
			// only one open and one close.
			db = mDb.storeHelper.getWritableDatabase();
			verifyTable("tab_event", db);
			verifyTable("tab_eventacc", db);
			verifyTable("tab_error", db);
			verifyTable("tab_session", db);
			verifyTable("tab_login", db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Keeps a table within bounds. It counts the rows first. Above 10000 it deletes all of them;
	 * otherwise it deletes only rows whose millis value is more than 30 days before now. The
	 * caller owns the handle, and nothing here closes it.
	 */
	private static void verifyTable(String table, SQLiteDatabase db) {
		LogUtil.log("91Analytics", "Verify Table:" + table);
		// The table name is joined into the SQL text because identifiers cannot be bound as
		// parameters; the only callers pass fixed table names.
		SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM " + table);
		long count = statement.simpleQueryForLong();
		statement.close();
		// Strictly greater: a table with exactly 10000 rows is not emptied and falls through to
		// the age check instead.
		if (count > MAX_ACCUMULATED_COUNT) {
			LogUtil.log("91Analytics", "Table :" + count + ", Clean.");
			// Passing a null where clause to delete removes every row in the table, recent ones
			// included.
			db.delete(table, null, null);
		} else {
			// Cutoff for old rows. With now at 3,000,000,000 ms the cutoff is 3,000,000,000 −
			// 2,592,000,000 = 408,000,000, so rows whose millis is below 408,000,000 go.
			long time = System.currentTimeMillis() - MONTH_IN_MILLIS;
			// Only a clock reading under 30 days past the epoch makes this negative; clamping to
			// zero turns the delete into a no-op rather than comparing against a negative time.
			if (time < 0) {
				time = 0;
			}
			// Strict less-than keeps a row whose millis equals the cutoff. A row whose millis is
			// NULL never matches an SQL comparison, so it is never aged out here.
			long c = db.delete(table, "millis<?", new String[] { String.valueOf(time) });
			LogUtil.log("91Analytics", "Table delete time out row " + c);
		}

	}

	/**
	 * 缓存运行时的异常信息
	 * 
	 * @param exception
	 */
	public static synchronized void writeException(ExceptionStack exception) {
		// The switch is checked before the database is opened, so a closed switch costs no I/O and
		// drops the exception record for good.
		if (!NdPreferenceFile.swtichException()) {
			LogUtil.log("91Analytics", "Switch Exception: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("log", exception.content);
			// Stores the time carried by the exception itself, so verifyTable ages the row by when
			// the exception happened rather than when it was buffered.
			cv.put("millis", exception.time);
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed insert
			// shows up only as "id:-1" in the log line.
			long id = db.insert("tab_error", null, cv);
			LogUtil.log("91Analytics", "Insert Exception id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * 缓存一次session的信息
	 * 
	 * @param session
	 */
	public static synchronized void writeSession(Session session) {
		// When the session switch is closed the session is dropped, not queued for later.
		if (!NdPreferenceFile.switchSession()) {
			LogUtil.log("91Analytics", "Switch Session: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("begintime", session.start);
			cv.put("endtime", session.stop);
			// millis is the moment of writing, not the session start or stop, so verifyTable's
			// 30-day rule counts from when the row was buffered.
			cv.put("millis", System.currentTimeMillis());
			// A uid of 0 is left out of the row, so the column takes its table default instead of
			// an explicit 0.
			if (session.uid != 0) {
				cv.put("uid", session.uid);
			}
			long id = db.insert("tab_session", null, cv);
			LogUtil.log("91Analytics", "Insert Session id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Has no switch check, so login rows are buffered whenever this is called.
	 */
	public static synchronized void writeLogin(Login login) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("millis", login.time);
			// As with sessions, a zero uid is not stored, and the column falls back to its
			// default.
			if (login.uid != 0) {
				cv.put("uid", login.uid);
			}
			cv.put("netmode", login.netType);
			long id = db.insert("tab_login", null, cv);
			LogUtil.log("91Analytics", "Insert login id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 缓存一次event的信息
	 * 
	 * @param event
	 */
	public static synchronized void writeEvent(Event event) {
		// Shares the event switch with the EventAcc writer, so closing it stops both plain and
		// accumulated events.
		if (!NdPreferenceFile.switchEvent()) {
			LogUtil.log("91Analytics", "Switch Event: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("id", event.eventId);
			cv.put("module", event.moduleId);
			if (event.uid != 0) {
				cv.put("uid", event.uid);
			}
			cv.put("netmode", event.netType);
			cv.put("millis", event.time);
			// The session value is copied as it stands; nothing here checks that it matches a row
			// in tab_session.
			cv.put("session", event.session);
			// The three optional text fields are put only when non-null and non-empty, so an empty
			// string and null both leave the column unset and the reader gets back whatever the
			// column holds by default.
			if(!TextUtils.isEmpty(event.label)){
				cv.put("label", event.label);
			}
			if(!TextUtils.isEmpty(event.params))
			{
				cv.put("params", event.params);
			}
			if(!TextUtils.isEmpty(event.extra))
			{
				cv.put("extentdata", event.extra);
			}
			long id = db.insert("tab_event", null, cv);
			LogUtil.log("91Analytics", "Insert event id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 缓存即平台的信息 
	 * @param account
	 */
	public static synchronized void writeAccountInfo(AccountInfor account) {
		// Gated by the account-info switch; when it is off the record is discarded.
		if (!NdPreferenceFile.switchAccountInfor()) {
			LogUtil.log("91Analytics", "Switch Event: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// The if has no braces, so it guards only the AccountName put; Age, Sex, Uid and
			// UpdataTime are always written.
			if(!TextUtils.isEmpty(account.AccountName))
			cv.put("AccountName", account.AccountName);
			cv.put("Age", account.age);
			cv.put("Sex", account.sex);
			// The entity's Uin field goes into the column named Uid, and the reader maps it back
			// the same way.
			cv.put("Uid", account.Uin);
			cv.put("UpdataTime", account.UpdateTime);
			long id = db.insert("tab_accountinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 缓存角色信息 
	 * @param role
	 */
	public static synchronized void writeRoleInfor(RoleInfor role) {
		// Every field is put unconditionally here, so empty strings and zero ids are stored as
		// given, unlike the uid handling in the session and event writers.
		if (!NdPreferenceFile.switchRoleInfor()) {
			LogUtil.log("91Analytics", "Switch role: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Appid", role.appid);
			cv.put("AccountName", role.AccountName);
			cv.put("Level", role.Level);
			cv.put("ServerName", role.ServerName);
			cv.put("ServerID", role.ServerID);
			cv.put("Uid", role.Uin);
			cv.put("UserPlayerId", role.UserPlayerId);
			cv.put("UpdataTime", role.UpdateTime);
			long id = db.insert("tab_roleinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 缓存退出信息 
	 * @param outInfor
	 */
	public static synchronized void writeOutInfor(OutInfor outInfor) {
		// Copies every device and player field into tab_outinfor with no empty or zero checks, so
		// the row mirrors the entity exactly.
		if (!NdPreferenceFile.switchOutinfor()) {
			LogUtil.log("91Analytics", "Switch Event: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", outInfor.Uid);
			cv.put("PlayerId", outInfor.PlayerId);
			cv.put("UserLevel", outInfor.UserLevel);
			cv.put("ServerName", outInfor.ServerName);
			cv.put("IMEI", outInfor.IMEI);
			cv.put("MAC", outInfor.MAC);
			cv.put("AppVersion", outInfor.AppVersion);
			cv.put("MobileModel", outInfor.MobileModel);
			cv.put("ScreenX", outInfor.ScreenX);
			cv.put("ScreenY", outInfor.ScreenY);
			cv.put("MobileOsVersion", outInfor.MobileOsVersion);
			cv.put("NetMode", outInfor.NetMode);
			cv.put("ICCID", outInfor.ICCID);
			cv.put("IMSI", outInfor.IMSI);
			cv.put("Jailbroken", outInfor.Jailbroken);
			cv.put("Lan", outInfor.Lan);
			cv.put("Channel", outInfor.Channel);
			cv.put("OutTime", outInfor.OutTime);
			long id = db.insert("tab_outinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 缓存登陆信息 
	 * @param loginInfor
	 */
	public static synchronized void writeLoginInfor(LoginInfor loginInfor) {
		// Has no switch check. PlayerId and ServerName are the only fields left out when empty: a
		// zero PlayerId or an empty ServerName lets the column default stand.
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", loginInfor.Uid);
			// Zero is treated as "no player" and not stored.
			if (loginInfor.PlayerId != 0) {
				cv.put("PlayerId", loginInfor.PlayerId);
			}
			cv.put("UserLevel", loginInfor.UserLevel);
			// TextUtils.isEmpty covers both null and "", so neither reaches the ServerName column.
			if (!TextUtils.isEmpty(loginInfor.ServerName)) {
				cv.put("ServerName", loginInfor.ServerName);
			}
			cv.put("IMEI", loginInfor.IMEI);
			cv.put("MAC", loginInfor.MAC);
			cv.put("AppVersion", loginInfor.AppVersion);
			cv.put("MobileModel", loginInfor.MobileModel);
			cv.put("ScreenX", loginInfor.ScreenX);
			cv.put("ScreenY", loginInfor.ScreenY);
			cv.put("MobileOsVersion", loginInfor.MobileOsVersion);
			cv.put("NetMode", loginInfor.NetMode);
			cv.put("ICCID", loginInfor.ICCID);
			cv.put("IMSI", loginInfor.IMSI);
			cv.put("Jailbroken", loginInfor.Jailbroken);
			cv.put("Lan", loginInfor.Lan);
			cv.put("Channel", loginInfor.Channel);
			cv.put("SendTime", loginInfor.SendTime);
			long id = db.insert("tab_logininfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 缓存登陆异常信息 
	 * @param loginExinfor
	 */
	public static synchronized void writeLoginExInfor(LoginExInfor loginExinfor) {
		// Has no switch check. AppId is the only field left out, and only when it is 0.
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", loginExinfor.Uid);
			// The brace-less if guards just the AppId put; the IP put below always runs.
			if(loginExinfor.AppId!=0)
			cv.put("AppId", loginExinfor.AppId);
			cv.put("IP", loginExinfor.Ip);
			cv.put("Platform", loginExinfor.Platform);
			cv.put("IMEI", loginExinfor.IMEI);
			cv.put("MAC", loginExinfor.MAC);
			cv.put("AppVersion", loginExinfor.AppVersion);
			cv.put("MobileModel", loginExinfor.MobileModel);
			cv.put("ScreenX", loginExinfor.ScreenX);
			cv.put("ScreenY", loginExinfor.ScreenY);
			cv.put("MobileOsVersion", loginExinfor.MobileOsVersion);
			cv.put("NetMode", loginExinfor.NetMode);
			cv.put("ICCID", loginExinfor.ICCID);
			cv.put("IMSI", loginExinfor.IMSI);
			cv.put("Jailbroken", loginExinfor.Jailbroken);
			cv.put("Lan", loginExinfor.Lan);
			cv.put("Channel", loginExinfor.Channel);
			cv.put("SendTime", loginExinfor.SendTime);
			long id = db.insert("tab_loginExinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountExinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 缓存退出异常信息 
	 * @param outExinfor
	 */
	public static synchronized void writeOutExInfor(OutExInfor outExinfor) {
		// Mirrors the login-exception writer field for field, except that the timestamp is OutTime
		// and the row goes to tab_outExinfor.
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", outExinfor.Uid);
			if(outExinfor.AppId!=0)
			cv.put("AppId", outExinfor.AppId);
			cv.put("IP", outExinfor.Ip);
			cv.put("Platform", outExinfor.Platform);
			cv.put("IMEI", outExinfor.IMEI);
			cv.put("MAC", outExinfor.MAC);
			cv.put("AppVersion", outExinfor.AppVersion);
			cv.put("MobileModel", outExinfor.MobileModel);
			cv.put("ScreenX", outExinfor.ScreenX);
			cv.put("ScreenY", outExinfor.ScreenY);
			cv.put("MobileOsVersion", outExinfor.MobileOsVersion);
			cv.put("NetMode", outExinfor.NetMode);
			cv.put("ICCID", outExinfor.ICCID);
			cv.put("IMSI", outExinfor.IMSI);
			cv.put("Jailbroken", outExinfor.Jailbroken);
			cv.put("Lan", outExinfor.Lan);
			cv.put("Channel", outExinfor.Channel);
			cv.put("OutTime", outExinfor.OutTime);
			long id = db.insert("tab_outExinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountExinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 缓存虚拟币消费信息
	 * @param consume
	 */
	public static synchronized void writeConsumeInfor(Consumeinfor consume) {
		// Gated by the virtual-consume switch; every field of the record is then stored as given.
		if (!NdPreferenceFile.switchVirtualConsume()) {
			LogUtil.log("91Analytics", "Switch VirtualConsume: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", consume.Uid);
			cv.put("ServerName", consume.ServerName);
			cv.put("PlayerId", consume.PlayerId);
			cv.put("ItemId", consume.ItemId);
			cv.put("Number", consume.Number);
			cv.put("Price", consume.Price);
			cv.put("PriceType", consume.PriceType);
			cv.put("PriceTime", consume.PriceTime);
			long id = db.insert("tab_virtualconsume", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Gated by the task switch; the seven task fields are stored without empty or zero checks.
	 */
	public static synchronized void writeTaskInfor(TaskInfor task) {
		if (!NdPreferenceFile.switchTaskInfor()) {
			LogUtil.log("91Analytics", "Switch VirtualConsume: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", task.Uid);
			cv.put("ServerName", task.ServerName);
			cv.put("PlayerId", task.PlayerId);
			cv.put("Level", task.Level);
			cv.put("MissionId", task.MissionId);
			cv.put("Process", task.Process);
			cv.put("StatDate", task.StatDate);

			long id = db.insert("tab_taskInfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
			Log.d("analy8", cv.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Gated by its own reward switch; the row keeps the mission and item together with the count
	 * and price.
	 */
	public static synchronized void writeTaskRewardInfor(TaskRewardInfor task) {
		if (!NdPreferenceFile.switchTaskReawardTInfor()) {
			LogUtil.log("91Analytics", "Switch VirtualConsume: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", task.Uid);
			cv.put("ServerName", task.ServerName);
			cv.put("PlayerId", task.PlayerId);
			cv.put("MissionId", task.MissionId);
			cv.put("ItemId", task.ItemId);
			cv.put("Count", task.Count);
			cv.put("Price", task.Price);
			cv.put("StatDate", task.StatDate);
			long id = db.insert("tab_taskreward", null, cv);
			LogUtil.log("NDAnalytics", "Insert taskrewardinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 缓存充值信息
	 * @param payInfor
	 */
	public static synchronized void writePayInfor(PayInfor payInfor) {
		// Gated by the recharge switch; Uid is a string here, unlike the long Uid of most other
		// records, and the reader reads it back with getString.
		if (!NdPreferenceFile.switchRechargeInfor()) {
			LogUtil.log("91Analytics", "Switch Event: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("OrderId", payInfor.OrderId);
			cv.put("PayUid", payInfor.PayUid);
			cv.put("Uid", payInfor.Uid);
			cv.put("ServerName", payInfor.ServerName);
			cv.put("PayTime", payInfor.PayTime);
			cv.put("IapId", payInfor.IapId);
			cv.put(" CurrencyAmount ", payInfor.CurrencyAmount);
			cv.put("CurrencyType", payInfor.CurrencyType);
			cv.put("VirtualCurrencyAmount", payInfor.VirtualCurrencyAmount);
			cv.put("PaymentType", payInfor.PaymentType);
			long id = db.insert("tab_rechargeinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 缓存未充值信息
	 * @param noRecharge
	 */
	public static synchronized void writeNorechargeInfor(NoRechargeInfor noRecharge) {
		// Gated by the no-recharge switch; each record becomes one row in tab_Notrechargeinfor.
		if (!NdPreferenceFile.switchNoRechargeInfor()) {
			LogUtil.log("91Analytics", "Switch Event: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Uid", noRecharge.Uid);
			cv.put("ServerName", noRecharge.ServerName);
			cv.put("PlayerId", noRecharge.PlayerId);
			cv.put("VirtualCurrencyAmount", noRecharge.VirtualCurrencyAmount);
			cv.put("Reason", noRecharge.Reason);
			cv.put("VirtualCurrencyType", noRecharge.VirtualCurrencyType);
			cv.put(" GetTime ", noRecharge.GetTime);
			long id = db.insert("tab_Notrechargeinfor", null, cv);
			LogUtil.log("NDAnalytics", "Insert accountinfor id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 缓存一次累计event的信息
	 * 
	 * @param eventAcc
	 */
	public static synchronized void writeEvent(EventAcc eventAcc) {
		// Counts repeats of the same event per day instead of storing each one. It looks for the
		// newest row with the same id, module, label and day bucket. If found, it raises acc by
		// one, capped at 10000; otherwise it inserts a new row with acc 1. The event switch is
		// checked first, as for plain events.
		if (!NdPreferenceFile.switchEvent()) {
			LogUtil.log("91Analytics", "Switch Accumulated Event: Close.");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long time = System.currentTimeMillis();
			// truncate to the start of the current day
			long et = time % 86400000L;
			long daymillis = time - et;
			// Ordered by _id descending so that, if duplicates of a key ever exist, the newest row
			// is the one updated.
			Cursor c = db.query("tab_eventacc", null, "id=? and module=? and label=? and daymillis =?", new String[] { String.valueOf(eventAcc.eventId), String.valueOf(eventAcc.moduleId), eventAcc.label, String.valueOf(daymillis) }, null, null, "_id DESC");
			if (c.moveToFirst()) {
				// Column 0 is taken as _id and column 6 as acc; this relies on the table's column
				// order, the same order getEventAccAscend reads.
				long rowid = c.getLong(0);
				int count = c.getInt(6) + 1;
				// The cap keeps acc at 10000 on repeated calls; further events that day are
				// counted but no longer change the row.
				if (count > MAX_ACCUMULATED_COUNT) {
					count = MAX_ACCUMULATED_COUNT;
				}
				ContentValues cv = new ContentValues();
				cv.put("acc", count);
				db.update("tab_eventacc", cv, "_id=?", new String[] { String.valueOf(rowid) });
				LogUtil.log("91Analytics", "Update accumulated event id:" + rowid + ", count " + count);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("id", eventAcc.eventId);
				cv.put("module", eventAcc.moduleId);
				cv.put("label", eventAcc.label);
				// millis is set only on insert, so it records the first occurrence of the day and
				// the 30-day age rule counts from that.
				cv.put("millis", eventAcc.time);
				cv.put("acc", 1);
				cv.put("daymillis", daymillis);
				long id = db.insert("tab_eventacc", null, cv);
				LogUtil.log("91Analytics", "Insert accumulated event id:" + id);
			}
			// Closed on both branches before the handle is closed in the finally block.
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Reads up to 1000 of the oldest sessions by _id and returns them with the last _id read in
	 * MaxId. On an empty table the loop never runs, the list is empty and MaxId is left as DbList
	 * starts it.
	 */
	public static synchronized DbList<Session> getSessionAscend() {
		DbList<Session> dbs = new DbList<Session>();
		List<Session> sessions = new ArrayList<Session>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			// Ascending _id order is what makes "the last row read" also "the largest _id read",
			// which the matching delete relies on.
			Cursor c = db.query("tab_session", null, null, null, null, null, "_id ASC");
			int i = 0;
			// On an empty cursor moveToFirst leaves it after the last row, so the isAfterLast test
			// below ends the loop at once.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				// i is raised before the check, so rows 1 to 1000 are read and the 1001st ends the
				// loop. With ids 1 to 1500 the list holds 1000 sessions and MaxId is 1000.
				if (i > MAX_POST_COUNT) {
					break;
				}
				Session session = new Session();
				session.start = c.getLong(1);
				session.stop = c.getLong(2);
				session.uid = c.getLong(4);
				// Overwritten on every row; after the loop it names the last row put into the
				// list.
				dbs.MaxId = c.getLong(0);
				sessions.add(session);
				c.moveToNext();
			}
			c.close();
			// The list is attached only after the loop finishes; if an exception is thrown
			// earlier, the returned DbList carries no list from this call.
			dbs.list = sessions;
			LogUtil.log("91Analytics", "Get Session list:" + sessions.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}

	/**
	 * Removes every session whose _id is at or below maxid. Passing the MaxId from
	 * getSessionAscend removes exactly the rows that were read, as long as rows written since then
	 * received larger _id values.
	 */
	public static synchronized void deleteSessionLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_session", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Session " + count);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Reads up to 1000 events in _id order, mapping columns 1 to 9 to the event fields by
	 * position, so the table's column order must match.
	 */
	public static synchronized DbList<Event> getEventAscend() {
		DbList<Event> dbs = new DbList<Event>();
		List<Event> events = new ArrayList<Event>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_event", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				Event event = new Event();
				event.eventId = c.getInt(1);
				event.moduleId = c.getInt(2);
				event.uid = c.getLong(3);
				event.netType = c.getInt(4);
				event.time = c.getLong(5);
				event.session = c.getLong(6);
				// label, params and extra may come back null, because the writer leaves those
				// columns out when the value is empty.
				event.label = c.getString(7);
				event.params = c.getString(8);
				event.extra = c.getString(9);
				// Holds the last row's _id, which the caller hands to deleteEventLessEqual after
				// posting.
				dbs.MaxId = c.getLong(0);
				events.add(event);
				c.moveToNext();
			}
			c.close();
			dbs.list = events;
			LogUtil.log("91Analytics", "Get Event list:" + events.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads buffered account rows oldest first, up to 1000, and reverses the writer's mapping,
	 * with the Uid column going back into Uin.
	 */
	public static synchronized DbList<AccountInfor> getAccountInforAscend() {
		DbList<AccountInfor> dbs = new DbList<AccountInfor>();
		List<AccountInfor> accountInfors = new ArrayList<AccountInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_accountinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				AccountInfor accountInfor = new AccountInfor();
				accountInfor.AccountName = c.getString(1);
				accountInfor.age = c.getInt(2);
				accountInfor.sex = c.getString(3);
				accountInfor.Uin = c.getLong(4);
				accountInfor.UpdateTime = c.getLong(5);
				dbs.MaxId = c.getLong(0);
				accountInfors.add(accountInfor);
				c.moveToNext();
			}
			c.close();
			dbs.list = accountInfors;
			LogUtil.log("NDAnalytics", "Get AccountInfor list:" + accountInfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads buffered exit records oldest first, up to 1000, by fixed column position; MaxId feeds
	 * deleteOutinforLessEqual.
	 */
	public static synchronized DbList<OutInfor> getOutInforAscend() {
		DbList<OutInfor> dbs = new DbList<OutInfor>();
		List<OutInfor> list = new ArrayList<OutInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_outinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				OutInfor infor = new OutInfor();
				infor.Uid = c.getLong(1);
				infor.PlayerId = c.getLong(2);
				infor.UserLevel = c.getInt(3);
				infor.ServerName = c.getString(4);
				infor.IMEI = c.getString(5);
				infor.MAC = c.getString(6);
				infor.AppVersion = c.getString(9);
				infor.MobileModel = c.getString(10);
				infor.ScreenX = c.getDouble(11);
				infor.ScreenY = c.getDouble(12);
				infor.MobileOsVersion = c.getString(13);
				infor.NetMode = c.getInt(14);
				infor.ICCID = c.getString(15);
				infor.IMSI = c.getString(16);
				infor.Jailbroken = c.getInt(17);
				infor.Lan = c.getString(18);
				infor.Channel = c.getString(19);
				infor.OutTime = c.getLong(20);
				dbs.MaxId = c.getLong(0);
				list.add(infor);
				c.moveToNext();
			}
			c.close();
			dbs.list = list;
			LogUtil.log("NDAnalytics", "Get AccountInfor list:" + list.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}

	/**
	 * Deletes account rows up to and including maxid, normally the MaxId from
	 * getAccountInforAscend.
	 */
	public static synchronized void deleteAccountinforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_accountinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Login " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes no-recharge rows up to and including maxid, normally the MaxId from
	 * getNoRechargeInforAscend.
	 */
	public static synchronized void deleteNorechargeinforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_Notrechargeinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Notrechargeinfor " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes virtual-consume rows up to and including maxid, normally the MaxId from
	 * getVirtualInforAscend.
	 */
	public static synchronized void deleteVirtualLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_virtualconsume", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Virtual " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes task rows up to and including maxid, normally the MaxId from getTaskInforAscend.
	 */
	public static synchronized void deleteTaskLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_taskInfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Virtual " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes task-reward rows up to and including maxid, normally the MaxId from
	 * getTaskRewardInforAscend.
	 */
	public static synchronized void deleteTaskRewardLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_taskreward", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Virtual " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes exit rows up to and including maxid, normally the MaxId from getOutInforAscend.
	 */
	public static synchronized void deleteOutinforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_outinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Login " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * Reads role rows oldest first, up to 1000; Uid goes back into Uin, and columns 7 and 8 go
	 * into UserPlayerId and UpdateTime, in the order the writer put them.
	 */
	public static synchronized DbList<RoleInfor> getRoleInforAscend() {
		DbList<RoleInfor> dbs = new DbList<RoleInfor>();
		List<RoleInfor> roles = new ArrayList<RoleInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_roleinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				RoleInfor role = new RoleInfor();
				role.appid = c.getString(1);
				role.AccountName = c.getString(2);
				role.Level = c.getInt(3);
				role.ServerName = c.getString(4);
				role.ServerID = c.getLong(5);
				role.Uin = c.getLong(6);
				role.UpdateTime = c.getLong(8);
				role.UserPlayerId = c.getLong(7);
				dbs.MaxId = c.getLong(0);
				roles.add(role);
				c.moveToNext();
			}
			c.close();
			dbs.list = roles;
			LogUtil.log("NDAnalytics", "Get AccountInfor list:" + roles.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}

	/**
	 * Reads virtual-consume rows oldest first, up to 1000; Price is read as a double and PriceTime
	 * as a long, by position.
	 */
	public static synchronized DbList<Consumeinfor> getVirtualInforAscend() {
		DbList<Consumeinfor> dbs = new DbList<Consumeinfor>();
		List<Consumeinfor> consumeinfors = new ArrayList<Consumeinfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_virtualconsume", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				Consumeinfor ci = new Consumeinfor();
				ci.Uid = c.getLong(1);
				ci.ServerName = c.getString(2);
				ci.PlayerId = c.getLong(3);
				ci.ItemId = c.getLong(4);
				ci.Number = c.getInt(5);
				ci.Price = c.getDouble(6);
				ci.PriceType = c.getInt(7);
				ci.PriceTime = c.getLong(8);
				dbs.MaxId = c.getLong(0);
				consumeinfors.add(ci);
				c.moveToNext();
			}
			c.close();
			dbs.list = consumeinfors;
			LogUtil.log("NDAnalytics", "Get VirtualConsumeInfor list:" + consumeinfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads task rows oldest first, up to 1000; every numeric field, Level included, is read as a
	 * long.
	 */
	public static synchronized DbList<TaskInfor> getTaskInforAscend() {
		DbList<TaskInfor> dbs = new DbList<TaskInfor>();
		List<TaskInfor> taskInforcos = new ArrayList<TaskInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_taskInfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				TaskInfor ci = new TaskInfor();
				ci.Uid = c.getLong(1);
				ci.ServerName = c.getString(2);
				ci.PlayerId = c.getLong(3);
				ci.Level = c.getLong(4);
				ci.MissionId = c.getLong(5);
				ci.Process = c.getLong(6);
				ci.StatDate = c.getLong(7);
				
				dbs.MaxId = c.getLong(0);
				taskInforcos.add(ci);
				c.moveToNext();
			}
			c.close();
			dbs.list = taskInforcos;
			LogUtil.log("NDAnalytics", "Get TaskInfor list:" + taskInforcos.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	/**
	 * Reads task-reward rows oldest first, up to 1000, with Price as a double and the other
	 * numbers as longs.
	 */
	public static synchronized DbList<TaskRewardInfor> getTaskRewardInforAscend() {
		DbList<TaskRewardInfor> dbs = new DbList<TaskRewardInfor>();
		List<TaskRewardInfor> taskRewardInforcos = new ArrayList<TaskRewardInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_taskreward", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				TaskRewardInfor taskReward = new TaskRewardInfor();
				taskReward.Uid = c.getLong(1);
				taskReward.ServerName = c.getString(2);
				taskReward.PlayerId = c.getLong(3);
				taskReward.MissionId = c.getLong(4);
				taskReward.ItemId = c.getLong(5);
				taskReward.Count = c.getLong(6);
				taskReward.Price = c.getDouble(7);
				taskReward.StatDate = c.getLong(8);
				dbs.MaxId = c.getLong(0);
				taskRewardInforcos.add(taskReward);
				c.moveToNext();
			}
			c.close();
			dbs.list = taskRewardInforcos;
			LogUtil.log("NDAnalytics", "Get TaskRewardInfor list:" + taskRewardInforcos.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads login-info rows oldest first, up to 1000, by position; PlayerId and ServerName may
	 * hold the column defaults where the writer skipped them.
	 */
	public static synchronized DbList<LoginInfor> getLoginInforAscend() {
		DbList<LoginInfor> dbs = new DbList<LoginInfor>();
		List<LoginInfor> logininfors = new ArrayList<LoginInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_logininfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				LoginInfor infor = new LoginInfor();
				infor.Uid = c.getLong(1);
				infor.PlayerId = c.getLong(2);
				infor.UserLevel = c.getInt(3);
				infor.ServerName = c.getString(4);
				infor.IMEI = c.getString(5);
				infor.MAC = c.getString(6);
				infor.AppVersion = c.getString(7);
				infor.MobileModel = c.getString(8);
				infor.ScreenX = c.getDouble(9);
				infor.ScreenY = c.getDouble(10);
				infor.MobileOsVersion = c.getString(11);
				infor.NetMode = c.getInt(12);
				infor.ICCID = c.getString(13);
				infor.IMSI = c.getString(14);
				infor.Jailbroken = c.getInt(15);
				infor.Lan = c.getString(16);
				infor.Channel = c.getString(17);
				infor.SendTime = c.getLong(18);
				dbs.MaxId = c.getLong(0);
				logininfors.add(infor);
				c.moveToNext();
			}
			c.close();
			dbs.list = logininfors;
			LogUtil.log("NDAnalytics", "Get AccountInfor list:" + logininfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads login-exception rows oldest first, up to 1000; AppId falls back to the column default
	 * for rows written with AppId 0.
	 */
	public static synchronized DbList<LoginExInfor> getLoginExInforAscend() {
		DbList<LoginExInfor> dbs = new DbList<LoginExInfor>();
		List<LoginExInfor> loginExInfors = new ArrayList<LoginExInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_loginExinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				LoginExInfor infor = new LoginExInfor();
				infor.Uid = c.getLong(1);
				infor.AppId = c.getLong(2);
				infor.Ip = c.getString(3);
				infor.Platform = c.getInt(4);
				infor.IMEI = c.getString(5);
				infor.MAC = c.getString(6);
				infor.AppVersion = c.getString(7);
				infor.MobileModel = c.getString(8);
				infor.ScreenX = c.getDouble(9);
				infor.ScreenY = c.getDouble(10);
				infor.MobileOsVersion = c.getString(11);
				infor.NetMode = c.getInt(12);
				infor.ICCID = c.getString(13);
				infor.IMSI = c.getString(14);
				infor.Jailbroken = c.getInt(15);
				infor.Lan = c.getString(16);
				infor.Channel = c.getString(17);
				infor.SendTime = c.getLong(18);
				dbs.MaxId = c.getLong(0);
				loginExInfors.add(infor);
				c.moveToNext();
			}
			c.close();
			dbs.list = loginExInfors;
			LogUtil.log("NDAnalytics", "Get AccountExInfor list:" + loginExInfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads exit-exception rows oldest first, up to 1000, with the same column layout as the
	 * login-exception reader except OutTime at column 18.
	 */
	public static synchronized DbList<OutExInfor> getOutExInforAscend() {
		DbList<OutExInfor> dbs = new DbList<OutExInfor>();
		List<OutExInfor> outExInfors = new ArrayList<OutExInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_outExinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				OutExInfor infor = new OutExInfor();
				infor.Uid = c.getLong(1);
				infor.AppId = c.getLong(2);
				infor.Ip = c.getString(3);
				infor.Platform = c.getInt(4);
				infor.IMEI = c.getString(5);
				infor.MAC = c.getString(6);
				infor.AppVersion = c.getString(7);
				infor.MobileModel = c.getString(8);
				infor.ScreenX = c.getDouble(9);
				infor.ScreenY = c.getDouble(10);
				infor.MobileOsVersion = c.getString(11);
				infor.NetMode = c.getInt(12);
				infor.ICCID = c.getString(13);
				infor.IMSI = c.getString(14);
				infor.Jailbroken = c.getInt(15);
				infor.Lan = c.getString(16);
				infor.Channel = c.getString(17);
				infor.OutTime = c.getLong(18);
				dbs.MaxId = c.getLong(0);
				outExInfors.add(infor);
				c.moveToNext();
			}
			c.close();
			dbs.list = outExInfors;
			LogUtil.log("NDAnalytics", "Get AccountExInfor list:" + outExInfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads recharge rows oldest first, up to 1000; OrderId, Uid, IapId, CurrencyType and
	 * PaymentType are read as strings.
	 */
	public static synchronized DbList<PayInfor> getPayInforAscend() {
		DbList<PayInfor> dbs = new DbList<PayInfor>();
		List<PayInfor> payInfors = new ArrayList<PayInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_rechargeinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				PayInfor infor = new PayInfor();
				infor.OrderId = c.getString(1);
				infor.PayUid = c.getLong(2);
				infor.Uid = c.getString(3);
				infor.ServerName = c.getString(4);
				infor.PayTime = c.getLong(5);
				infor.IapId = c.getString(6);
				infor.CurrencyAmount = c.getDouble(7);
				infor.CurrencyType = c.getString(8);
				infor.VirtualCurrencyAmount = c.getDouble(9);
				infor.PaymentType = c.getString(10);
				dbs.MaxId = c.getLong(0);
				payInfors.add(infor);
				c.moveToNext();
			}
			c.close();
			dbs.list = payInfors;
			LogUtil.log("NDAnalytics", "Get AccountInfor list:" + payInfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Reads no-recharge rows oldest first, up to 1000; VirtualCurrencyType is read back as a long.
	 */
	public static synchronized DbList<NoRechargeInfor> getNoRechargeInforAscend() {
		DbList<NoRechargeInfor> dbs = new DbList<NoRechargeInfor>();
		List<NoRechargeInfor> noRechargeInfors = new ArrayList<NoRechargeInfor>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_Notrechargeinfor", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				NoRechargeInfor infor = new NoRechargeInfor();
				infor.Uid = c.getLong(1);
				infor.ServerName = c.getString(2);
				infor.PlayerId = c.getLong(3);
				infor.VirtualCurrencyAmount = c.getDouble(4);
				infor.Reason = c.getString(5);
				infor.VirtualCurrencyType = c.getLong(6);
				infor.GetTime = c.getLong(7);
				dbs.MaxId = c.getLong(0);
				noRechargeInfors.add(infor);
				c.moveToNext();
			}
			c.close();
			dbs.list = noRechargeInfors;
			LogUtil.log("NDAnalytics", "Get AccountInfor list:" + noRechargeInfors.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}
	
	/**
	 * Deletes login-info rows up to and including maxid, normally the MaxId from
	 * getLoginInforAscend.
	 */
	public static synchronized void deleteLoginInforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_logininfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Login " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes login-exception rows up to and including maxid, normally the MaxId from
	 * getLoginExInforAscend.
	 */
	public static synchronized void deleteLoginExInforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_loginExinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete LoginEx " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes exit-exception rows up to and including maxid, normally the MaxId from
	 * getOutExInforAscend.
	 */
	public static synchronized void deleteOutExInforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_outExinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete outEx " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes recharge rows up to and including maxid, normally the MaxId from getPayInforAscend.
	 */
	public static synchronized void deletePayInforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_rechargeinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Login " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes role rows up to and including maxid, normally the MaxId from getRoleInforAscend.
	 */
	public static synchronized void deleteRoleInforLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_roleinfor", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Login " + count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Reads accumulated-event rows oldest first, up to 1000, returning each day's counter. time is
	 * the first occurrence stored on insert, count is acc at column 6, and the day bucket at
	 * column 5 is not read back.
	 */
	public static synchronized DbList<EventAcc> getEventAccAscend() {
		DbList<EventAcc> dbs = new DbList<EventAcc>();
		List<EventAcc> events = new ArrayList<EventAcc>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_eventacc", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				EventAcc event = new EventAcc();
				event.eventId = c.getInt(1);
				event.moduleId = c.getInt(2);
				event.label = c.getString(3);
				event.time = c.getLong(4);
				event.count = c.getInt(6);
				dbs.MaxId = c.getLong(0);
				events.add(event);
				c.moveToNext();
			}
			c.close();
			dbs.list = events;
			LogUtil.log("91Analytics", "Get Accumulated Event list:" + events.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}

	/**
	 * Deletes plain event rows up to and including maxid, normally the MaxId from getEventAscend.
	 */
	public static synchronized void deleteEventLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_event", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Event " + count);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Deletes counter rows up to and including maxid. A counter still being raised today is
	 * removed too, so the next matching event starts a new row at acc 1.
	 */
	public static synchronized void deleteEventAccLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_eventacc", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Accumulated Event " + count);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Reads up to 200 exception rows in _id order: log text, time and a version string from column
	 * 3. The writer does not set that column, so it holds whatever the table supplies.
	 */
	public static synchronized DbList<ExceptionStack> getExceptionAscend() {
		DbList<ExceptionStack> dbs = new DbList<ExceptionStack>();
		List<ExceptionStack> exceptions = new ArrayList<ExceptionStack>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_error", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				// Same count-then-break pattern as the other readers, but bounded by the smaller
				// exception cap: with 350 rows, ids 1 to 350, one call returns 200 rows and MaxId
				// 200.
				if (i > MAX_EXCEPTION_POST_COUNT) {
					break;
				}
				ExceptionStack e = new ExceptionStack();
				e.content = c.getString(1);
				e.time = c.getLong(2);
				e.version = c.getString(3);
				dbs.MaxId = c.getLong(0);
				exceptions.add(e);
				c.moveToNext();
			}
			c.close();
			dbs.list = exceptions;
			LogUtil.log("91Analytics", "Get Exception list:" + exceptions.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}

	/**
	 * Deletes exception rows up to and including maxid, normally the MaxId from
	 * getExceptionAscend.
	 */
	public static synchronized void deleteExceptionStackLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_error", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Exception " + count);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}
	
	/**
	 * Reads up to 1000 login rows in _id order; the uid column reads back as stored, including any
	 * default left where the writer skipped a zero uid.
	 */
	public static synchronized DbList<Login> getLoginAscend() {
		DbList<Login> dbs = new DbList<Login>();
		List<Login> logins = new ArrayList<Login>();
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getReadableDatabase();
			Cursor c = db.query("tab_login", null, null, null, null, null, "_id ASC");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i > MAX_POST_COUNT) {
					break;
				}
				Login l = new Login();
				l.time = c.getLong(1);
				l.uid = c.getLong(2);
				l.netType = c.getInt(3);
				long tempId = c.getLong(0);
				// Keeps the largest _id seen instead of simply the last one; with ascending order
				// both are the same row, provided MaxId starts at or below the smallest _id.
				if (tempId > dbs.MaxId) {
					dbs.MaxId = tempId;
				}
				logins.add(l);
				c.moveToNext();
			}
			c.close();
			dbs.list = logins;
			LogUtil.log("91Analytics", "Get Login list:" + logins.size());
			return dbs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dbs;
	}

	/**
	 * Deletes login rows up to and including maxid, normally the MaxId from getLoginAscend, so
	 * rows buffered after that read stay for the next batch.
	 */
	public static synchronized void deleteLoginLessEqual(long maxid) {
		SQLiteDatabase db = null;
		try {
			db = mDb.storeHelper.getWritableDatabase();
			long count = db.delete("tab_login", "_id<=?", new String[] { String.valueOf(maxid) });
			LogUtil.log("91Analytics", "Delete Login " + count);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}
}
