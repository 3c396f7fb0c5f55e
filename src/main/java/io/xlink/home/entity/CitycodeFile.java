/*
 * Loads city id/name pairs from the asset db1.properties into a static name-to-id map and a "city"
 * SQLite table. getIn creates the single instance on first use, and its constructor runs the whole
 * load.
 */
package io.xlink.home.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.SQLhelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CitycodeFile {
	private static CitycodeFile mincontext;
	/**
	 * Keyed by the text after '=', with the text before it as the value, so a line "7=X" maps "X"
	 * to "7".
	 */
	private static HashMap<String, String> map = new HashMap<String, String>();

	public static CitycodeFile getIn() {
		if (mincontext == null) {
			mincontext = new CitycodeFile();
		}
		return mincontext;
	}

	private CitycodeFile() {
		getSS();
	}

	public void getSS() {
		SQLhelper dbhuaHelper = new SQLhelper(SmartHomeApplication.context, "city", null, 1);

		InputStreamReader ss = null;
		SQLiteDatabase sqLiteDatabase = dbhuaHelper.getWritableDatabase();
		BufferedReader bufferedReader = null;
		try {
			ss = new InputStreamReader(SmartHomeApplication.context.getResources().getAssets().open("db1.properties"));
			bufferedReader = new BufferedReader(ss);
			int i = 0;
			ContentValues cv = new ContentValues();
			// Stops after exactly 2646 readLine calls, and a null read at end of file inserts
			// nothing. A line without '=' throws on temp[1]; the catch logs it and no further
			// lines are read.
			while (true) {
				i++;
				String str = bufferedReader.readLine();
				if (null != str) {
					String[] temp = str.split("=");
					map.put(temp[1], temp[0]);
					cv.put("id", temp[0]);
					cv.put("name", temp[1]);
					sqLiteDatabase.insert("city", null, cv);
					cv.clear();
				}

				if (i == 2646) {
					break;
				}
			}
			System.out.println(i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}

	}

	public String chinaToUnicode(String str) {
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			int chr1 = (char) str.charAt(i);
			if (chr1 >= 19968 && chr1 <= 40869) {
				result += "\\u" + Integer.toHexString(chr1);
			} else {
				result += str.charAt(i);
			}
		}
		return result;
	}

}
