/*
 * Static logger that sends each message to Android's Log at a chosen level and, separately,
 * appends it as a timestamped line to a per-day file. Every public w/e/d/i/v overload funnels into
 * log, which picks the Log call and then hands the line to writeLogtoFile. init fixes which file
 * is written, and delFile prunes the older log files beside it.
 */
package io.xlink.net;

import android.util.Log;

import io.xlink.net.network.NetRuntime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {

	/**
	 * Gates only the Android Log output; the file write in log depends on MYLOG_WRITE_TO_FILE
	 * alone.
	 */
	public static Boolean MYLOG_SWITCH = true;
	public static Boolean MYLOG_WRITE_TO_FILE = true;
	/**
	 * With the value 'v', every level is admitted to its own Log method; any level not admitted
	 * falls through to Log.v.
	 */
	private static char MYLOG_TYPE = 'v';
	private static String cachePath;
	private static int SDCARD_LOG_FILE_SAVE_DAYS = 3;
	private static String MYLOGFILEName = "Log.txt";
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
	private static SimpleDateFormat logfile = new SimpleDateFormat("MM-dd");
	private static File file ;
	private static String needWriteFiel;
	
	/**
	 * The name is the MM-dd date at call time followed by Log.txt, so a process running past
	 * midnight keeps writing to the file named for the day init ran.
	 */
	public static void init(String cacheDir){
		Date nowtime2 = new Date();
		needWriteFiel = logfile.format(nowtime2);
		try{
			file = new File(cacheDir,needWriteFiel + MYLOGFILEName);
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * The Object overloads call toString, so a null object throws before anything is logged.
	 */
	public   static void  w(String tag ,Object object){
		log(tag, object.toString(), 'w');
	}
	public   static void  e(String tag ,Object object){
		log(tag, object.toString(), 'e');
	}
	public   static void  d(String tag ,Object object){
		log(tag, object.toString(), 'd');
	}
	public   static void  i(String tag ,Object object){
		log(tag, object.toString(), 'i');
	}
	public   static void  v(String tag ,Object object){
		log(tag, object.toString(), 'v');
	}
	public   static void  w(String tag ,String object){
		log(tag, object, 'w');
	}
	public   static void  e(String tag ,String object){
		log(tag, object, 'e');
	}
	public   static void  d(String tag ,String object){
		log(tag, object, 'd');
	}
	public   static void  i(String tag ,String object){
		log(tag, object, 'i');
	}
	public   static void  v(String tag ,String object){
		log(tag, object, 'v');
	}

	 private synchronized static void log(String tag, String msg, char level) {
		if (MYLOG_SWITCH) {
			if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.e(tag, msg);
			} else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.w(tag, msg);
			} else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.d(tag, msg);
			} else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.i(tag, msg);
			} else {
				Log.v(tag, msg);
			}
		}

		if (MYLOG_WRITE_TO_FILE)
			writeLogtoFile(String.valueOf(level), tag, msg);
	}


	/**
	 * Without an earlier init, NetRuntime.logDir is used as the log directory. Each line
	 * reopens the file in append mode and closes it again, and a failed write is dropped.
	 */
	private synchronized static void writeLogtoFile(String mylogtype, String tag, String text) {
		if(file == null){
			init(NetRuntime.logDir);
		}
		Date nowtime = new Date();
		StringBuffer logtext = new StringBuffer();
		logtext.append(myLogSdf.format(nowtime)).append(" ").append(tag).append(" ").append(text);
		FileWriter filerWriter = null;
		BufferedWriter bufWriter = null;
		if(file != null){
			try {
				filerWriter = new FileWriter(file, true);
				bufWriter = new BufferedWriter(filerWriter);
				bufWriter.write(logtext.toString());
				bufWriter.newLine();
			} catch (IOException e) {
				
			} finally {
				if (bufWriter != null) {
					try {
						bufWriter.close();
					} catch (IOException e) {
					}
				}
				if (filerWriter != null) {
					try {
						filerWriter.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Deletes every file in NetRuntime.logDir whose name ends in Log.txt except the one named by
	 * the last init; call it after init or a first write so that needWriteFiel holds that name.
	 */
	public static void delFile() {
		File[] files = new File(NetRuntime.logDir).listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String filename = file.getName();
			if(filename.endsWith(MYLOGFILEName) && !filename.endsWith(needWriteFiel + MYLOGFILEName)){
				file.delete();
			}
		}
	}
}
