/*
 * Copies a prebuilt city database from the app assets into the app files directory and looks up a
 * city's code in it. createDataBase must run before queryCodeByCity so that the file exists at
 * DB_PATH + DB_NAME. The no-argument constructor opens that same absolute path, so the helper
 * reads the copied file rather than one it builds itself. The copy's streams are held in fields so
 * that createDataBase can close them in its finally block even when the copy fails partway
 * through.
 */
package io.xlink.home.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.xlink.home.model.SmartHomeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityCodeDBHelper extends SQLiteOpenHelper {
	/**
	 * Resolved when the class loads, so SmartHomeApplication.context must already be set by then.
	 */
	private static String DB_PATH = SmartHomeApplication.context.getFilesDir().getPath()
			+ "/databases/";
	private static String DB_NAME = "citycode.db";
	private static String ASSETS_NAME = "citycode.db";
	private static final int DB_VERSION = 1;
	private SQLiteDatabase myDataBase = null;
	private final Context myContext;

	InputStream myInput;
	OutputStream myOutput;

	public void createDataBase() {
		try {
			File file = new File(DB_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File ff = new File(DB_PATH + DB_NAME);
			if (!(ff.exists())) {
				// Creates an empty database file first; copyDataBase then overwrites its contents
				// with the asset bytes.
				SQLiteDatabase.openOrCreateDatabase(ff, null).close();
				 copyDataBase();
			}
		} catch (IOException ioEx) {
			Log.e("AddDb", "数据库创建失败");
			// Removes a partly written copy so the exists check lets the next call copy again.
			new File(DB_PATH + DB_NAME).delete();
			ioEx.printStackTrace();
		} finally {
			if (myOutput != null) {
				try {
					myOutput.close();
				} catch (IOException ioEx) {
				}
			}
			if (myInput != null) {
				try {
					myInput.close();
				} catch (IOException ioEx) {
				}
			}
		}
	}

	/**
	 * 复制CityCodeDB.db到系统数据中
	 * 
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException {

		myInput = myContext.getAssets().open(ASSETS_NAME);
		String outFileName = DB_PATH + DB_NAME;
		myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public CityCodeDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
		this.myContext = context;
	}

	public CityCodeDBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public CityCodeDBHelper(Context context, String name) {
		this(context, name, DB_VERSION);
	}

	public CityCodeDBHelper(Context context) {
		this(context, DB_PATH + DB_NAME);
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 如果是新安装的数据库，则调用这个方法创建数据库表

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 如果是更新的数据库，则执行该方法
	}

	public String queryCodeByCity(String cityName) {
		String code = "";
		String sql = "select  code_long from city where title = ?";
		Cursor mCursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(cityName) });
		// Only the first matching row is used; with no match the method returns the initial empty
		// code.
		if (mCursor != null && mCursor.moveToNext()) {
			code = mCursor.getString(mCursor.getColumnIndex("code_long"));
		}
		mCursor.close();
		return code;
	}
}
