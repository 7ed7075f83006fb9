/*
 * Sends debug messages to Logcat at info, debug, error or warning level under one shared tag. In
 * the same call it appends each message as a timestamped line to a log file on external storage.
 * Nothing happens while the static debug flag is false, but writeToFile itself does not check the
 * flag.
 */
package com.britevel.dadangjia.net;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DDebug {
	// 文件调试控制
	public static boolean debug = true;

	/**
	 * debug模操作日志 只要是设置TAG为此 就可以得到日志信息
	 */
	public static final String logFileTag = "AndroidFramework";

	public static void logi(String loginfo) {
		if (debug) {
			// Appending "" turns a null message into the text "null".
			Log.i(logFileTag, loginfo + "");
			writeToFile(loginfo);
		}
	}

	public static void logd(String loginfo) {
		if (debug) {
			Log.d(logFileTag, loginfo + "");
			writeToFile(loginfo);
		}
	}

	public static void loge(String loginfo) {
		if (debug) {
			Log.e(logFileTag, loginfo + "");
			writeToFile(loginfo);
		}
	}

	public static void logw(String loginfo) {
		if (debug) {
			Log.w(logFileTag, loginfo + "");
			writeToFile(loginfo);
		}
	}

	/**
	 * This formatter is shared by all calls; because writeToFile is synchronized, only one thread
	 * at a time uses it and appends to the file.
	 */
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static synchronized void writeToFile(String writeStr) {
		// When external storage is not mounted, the line is dropped without notice.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// time 输入一些必要的时间信息
				String time = formatter.format(new Date());
				writeStr = time + ": " + writeStr + "\n";
				// filePaht log输入地址
				String fileStoragePath = "/sdcard/AndroidFramework/"; // SD卡地址
				String logPath = "log.txt"; // log文件名

				File file = new File(fileStoragePath + logPath);
				// The first write creates the directory and the file; later writes open it in
				// append mode, and nothing here trims it.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();

				}
				BufferedWriter output = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(
								fileStoragePath + logPath, true)));
				output.write(writeStr.toCharArray());
				output.flush();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
