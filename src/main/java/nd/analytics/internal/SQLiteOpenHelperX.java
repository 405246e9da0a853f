package nd.analytics.internal;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens a database either through a platform helper (the app's own database) or as a file at an
 * absolute path, where it runs onCreate or onUpgrade itself when the stored version differs.
 */
public abstract class SQLiteOpenHelperX {
	private final SQLiteOpenHelper mHelper;
	private final String mPath;
	private final int mVersion;

	public SQLiteOpenHelperX(SQLiteOpenHelper helper) {
		mHelper = helper;
		mPath = null;
		mVersion = 0;
	}

	public SQLiteOpenHelperX(String path, int version) {
		mHelper = null;
		mPath = path;
		mVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		return mHelper != null ? mHelper.getWritableDatabase() : openPath();
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return mHelper != null ? mHelper.getReadableDatabase() : openPath();
	}

	private SQLiteDatabase openPath() {
		new File(mPath).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, null);
		int version = db.getVersion();
		if (version != mVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mVersion);
				}
				db.setVersion(mVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
