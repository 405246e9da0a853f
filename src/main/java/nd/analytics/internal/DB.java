/*
 * Opens the local SQLite store for the analytics code and defines its schema of sixteen tables for
 * errors, events, sessions, logins, account and role info, recharges, virtual consumption and
 * tasks. The constructor picks a DataStorageHelperX built either from an external-storage path or
 * from a Context that wraps the platform helper DataStorageHelper. Both helper classes send
 * onCreate to createTable, and send onUpgrade to deleteTable followed by createTable. A version
 * change therefore discards every stored row and rebuilds empty tables instead of migrating them.
 */
package nd.analytics.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DB 
{
    private static final String DBNAME  = "91analytics_v2.db";
    /**
     * Appended to the external storage root, so the file sits in an ndcommplatform folder there;
     * only the external-storage branch of createDB uses it.
     */
    private static final String DBPATH  = "/ndcommplatform/" + DBNAME;
    /**
     * For the Context-based helper, SQLiteOpenHelper calls onUpgrade when the stored version is
     * lower than this, so moving from 3 to 4 would empty all sixteen tables.
     */
    private static final int    VERSION = 3;

    public DataStorageHelperX storeHelper;
    /**
     * Initialized false; it must be true, and external storage must be mounted, for createDB to
     * place the database file on external storage.
     */
    private boolean sPrioritySDCard = false;
    
    public DB(Context context)
    {
        createDB(context);
    }

    /**
     * Uses external storage only when sPrioritySDCard is set and getExternalStorageState reports
     * MEDIA_MOUNTED. Otherwise the Context constructor opens the file by DBNAME in the app's
     * private database directory.
     */
    private void createDB(Context context) 
    {
        String state = Environment.getExternalStorageState();
        if (sPrioritySDCard && Environment.MEDIA_MOUNTED.equals(state))
        {
            File file = Environment.getExternalStorageDirectory();
        	        	storeHelper = new DataStorageHelperX(file.getAbsolutePath() + DBPATH);
            
        }
        else
        {
        	        	storeHelper = new DataStorageHelperX(context);
        }
        
    }
    
    /**
     * Platform open helper named DBNAME at VERSION; within this class it is built only by
     * DataStorageHelperX's Context constructor, which hands it to SQLiteOpenHelperX.
     */
    public static class DataStorageHelper extends SQLiteOpenHelper 
    {
        DataStorageHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // The drop must come first because createTable issues plain CREATE TABLE statements,
            // which fail on tables that already exist.
            deleteTable(db);
            createTable(db);
        }
    }
    
    /**
     * This is the type held in storeHelper; its two constructors match the two createDB branches.
     */
    public static class DataStorageHelperX extends SQLiteOpenHelperX
    {
    	DataStorageHelperX(Context context){
    		super(new DataStorageHelper(context));
    	}
    	
    	DataStorageHelperX(String dbPath){
    		super(dbPath,VERSION);
    	}
    	
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            deleteTable(db);
            createTable(db);
        }
    }

    /**
     * Each DROP uses IF EXISTS, so a database missing any of these tables still upgrades without
     * error; this list must stay in step with createTable.
     */
    private static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS tab_error");
        db.execSQL("DROP TABLE IF EXISTS tab_event");
        db.execSQL("DROP TABLE IF EXISTS tab_eventacc");
        db.execSQL("DROP TABLE IF EXISTS tab_session");
        db.execSQL("DROP TABLE IF EXISTS tab_login");
        db.execSQL("DROP TABLE IF EXISTS tab_accountinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_roleinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_outinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_logininfor");
        db.execSQL("DROP TABLE IF EXISTS tab_loginExinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_outExinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_rechargeinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_virtualconsume");
        db.execSQL("DROP TABLE IF EXISTS tab_Notrechargeinfor");
        db.execSQL("DROP TABLE IF EXISTS tab_taskInfor");
        db.execSQL("DROP TABLE IF EXISTS tab_taskreward");
    }
    
    /**
     * A new table needs both a create call here and a matching DROP in deleteTable, or the next
     * upgrade fails on the table that is already there.
     */
    private static void createTable(SQLiteDatabase db)
    {
        createError(db);
        createEvent(db);
        createEventAcc(db);
        createSession(db);
        createLoginfail(db);
        createAccountinfor(db);
        createRoleinfor(db);
        createOutinfor(db);
        createLogininfor(db);
        createLoginExinfor(db);
        createOutExinfor(db);
        createrechargeinfor(db);
        createVirtualconsumeinfor(db);
        createNorechargeinfor(db);
        createTaskinfor(db);
        createTaskReward(db);
    }
    
    private static void createError(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_error (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL, millis INTEGER NOT NULL, versionname TEXT)");
        
    }
    
    private static void createEvent(SQLiteDatabase db)
    {
        // millis and session are NOT NULL, so an insert lacking either fails; label, params and
        // extentdata may be null.
        db.execSQL("CREATE TABLE tab_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, module INTEGER NOT NULL, uid TEXT, netmode INTEGER, millis INTEGER NOT NULL, session INTEGER NOT NULL, label TEXT, params TEXT, extentdata TEXT)");
    }

    private static void createAccountinfor(SQLiteDatabase db)
    {
        // SQLite assigns affinity from the type names: Bigint contains INT and gets INTEGER
        // affinity, VCHAR contains CHAR and gets TEXT, and dateTime matches no rule and gets
        // NUMERIC.
        db.execSQL("CREATE TABLE tab_accountinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountName TEXT, Age INTEGER, Sex VCHAR, Uid Bigint, UpdataTime dateTime)");
    }
    
    private static void createLogininfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_logininfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, PlayerId Bigint, UserLevel INTEGER, ServerName TEXT, IMEI TEXT, MAC TEXT, AppVersion TEXT, MobileModel TEXT, ScreenX DOUBLE, ScreenY DOUBLE, MobileOsVersion TEXT, "
        		+ "NetMode INTEGER, ICCID TEXT, IMSI TEXT, Jailbroken Bigint, Lan TEXT, Channel TEXT, SendTime dateTime)");
    }

    private static void createLoginExinfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_loginExinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, AppId Bigint, IP TEXT, Platform Bigint, IMEI TEXT, MAC TEXT, AppVersion TEXT, MobileModel TEXT, ScreenX DOUBLE, ScreenY DOUBLE, MobileOsVersion TEXT, "
        		+ "NetMode INTEGER, ICCID TEXT, IMSI TEXT, Jailbroken Bigint, Lan TEXT, Channel TEXT, SendTime dateTime)");
    }

    private static void createOutExinfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_outExinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, AppId Bigint, IP TEXT, Platform Bigint, IMEI TEXT, MAC TEXT, AppVersion TEXT, MobileModel TEXT, ScreenX DOUBLE, ScreenY DOUBLE, MobileOsVersion TEXT, "
        		+ "NetMode INTEGER, ICCID TEXT, IMSI TEXT, Jailbroken Bigint, Lan TEXT, Channel TEXT, OutTime dateTime)");
    }

    private static void createrechargeinfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_rechargeinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, OrderId TEXT, PayUid Bigint, Uid Bigint, ServerName TEXT, PayTime dateTime, "
        		+ "IapId TEXT, CurrencyAmount DOUBLE, CurrencyType TEXT, VirtualCurrencyAmount DOUBLE, PaymentType TEXT)");
    }
    
    private static void createNorechargeinfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_Notrechargeinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, ServerName TEXT, PlayerId Bigint, "
        		+ "VirtualCurrencyAmount DOUBLE, Reason TEXT, VirtualCurrencyType Bigint, GetTime dateTime)");
    }
    
    private static void createTaskinfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_taskInfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, ServerName TEXT, PlayerId Bigint, "
        		+ "Level Bigint, missionId Bigint, Process Bigint, StatDate dateTime)");
    }
    
    private static void createTaskReward(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_taskreward (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, ServerName TEXT, PlayerId Bigint, "
        		+ "missionId Bigint, ItemId Bigint, Count Bigint, Price Double, StatDate dateTime)");
    }
    private static void createVirtualconsumeinfor(SQLiteDatabase db)
    {
        // DataTime matches none of the INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB patterns,
        // so like dateTime it gets NUMERIC affinity.
        db.execSQL("CREATE TABLE tab_virtualconsume (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, ServerName TEXT, PlayerId Bigint, ItemId Bigint, Number INTEGER, "
        		+ "Price DOUBLE, PriceType INTEGER, PriceTime DataTime)");
    }
    
    private static void createRoleinfor(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_roleinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Appid Bigint, AccountName TEXT, Level INTEGER, ServerName TEXT, ServerID Bigint, "
        		+ "Uid Bigint, UserPlayerId Bigint, UpdataTime dateTime)");
    }

    private static void createOutinfor(SQLiteDatabase db)
    {
        // Unlike tab_outExinfor, which has only OutTime, and tab_logininfor, which has only
        // SendTime, this table keeps both timestamps.
        db.execSQL("CREATE TABLE tab_outinfor (_id INTEGER PRIMARY KEY AUTOINCREMENT, Uid Bigint, PlayerId Bigint, UserLevel INTEGER, ServerName TEXT, IMEI TEXT, MAC TEXT, Platform Bigint, AppId Bigint,"
        		+" AppVersion TEXT, MobileModel TEXT, ScreenX DOUBLE, ScreenY DOUBLE, MobileOsVersion TEXT, NetMode INTEGER, ICCID TEXT, IMSI TEXT, Jailbroken Bigint, Lan TEXT, Channel TEXT, OutTime dateTime, SendTime dateTime)");
    }

    private static void createEventAcc(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_eventacc (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, module INTEGER NOT NULL, label TEXT, millis INTEGER NOT NULL, daymillis INTEGER NOT NULL, acc INTEGER NOT NULL)");
    }

    private static void createSession(SQLiteDatabase db)
    {
        // uid is TEXT here, as in tab_event and tab_login, unlike the Bigint Uid columns of the
        // info tables.
        db.execSQL("CREATE TABLE tab_session (_id INTEGER PRIMARY KEY AUTOINCREMENT, begintime INTEGER NOT NULL, endtime INTEGER NOT NULL,millis INTEGER NOT NULL,uid TEXT)");
    }
    
    private static void createLoginfail(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tab_login (_id INTEGER PRIMARY KEY AUTOINCREMENT, millis INTEGER NOT NULL, uid TEXT,netmode INTEGER)");
    }
}
