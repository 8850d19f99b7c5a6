package cn.com.dorrario.UMOHN.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log输出
 *
 */
public class MyLog {
	/**
	 * log的开关
	 */
	public static boolean DEBUG = true;

	/**
	 * log的标签
	 */
	public static final String T = "umo";

	/**
	 * I级别的log输出
	 * 
	 * @param values
	 */
	public static void i(String values) {
		// DEBUG is public and mutable, so callers can turn both levels off at runtime. Each
		// message is prefixed with a timestamp.
		if (DEBUG) {
			Log.i(T, getSrcOfDate(new Date()) + ":" + values);
		}
	}

	/**
	 * E级别的log输出
	 * 
	 * @param values
	 */
	public static void e(String values) {
		if (DEBUG) {
			Log.e(T, getSrcOfDate(new Date()) + ":" + values);
		}
	}

	/**
	 * 以某种模式获取时间数据
	 * 
	 * @param date
	 *            被修改的时间
	 * @param reg
	 *            确定的模式
	 * @return 修改后的时间
	 */
	public static String getSrcOfDate(Date date, String reg) {
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// threads. An invalid pattern throws even when date is null.
		SimpleDateFormat formatter = new SimpleDateFormat(reg);
		return (date == null ? null : formatter.format(date));
	}

	/**
	 * 以yyyy-MM-dd HH:mm:ss的模式去修改给定的时间
	 * 
	 * @param date
	 *            被修改的时间
	 * @return 修改后的时间
	 */
	public static String getSrcOfDate(Date date) {
		return getSrcOfDate(date, "yyyy-MM-dd HH:mm:ss");
	}
}
