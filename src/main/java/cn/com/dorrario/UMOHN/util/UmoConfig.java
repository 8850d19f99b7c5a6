/*
 * Holds shared constants for a cache directory layout, date patterns and a preference key, plus
 * static helpers for string preferences and date text. Preferences go to a private store named
 * after the app's package, so getStringPref and setStringPref read and write the same file. The
 * date helpers chain together: getDateOfSrc parses text with a pattern, getSrcOfDate formats a
 * date back, and getYMd, getTime and getWeek parse DEF_DATE_FORMAT input before reformatting or
 * indexing it.
 */
package cn.com.dorrario.UMOHN.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UmoConfig {

	public static final String APPROVE_HTTP_SERVICE = "http://203.0.113.10:5001/news/v1/xzspList";
	public static final String FILE_DIR = "/UMO/Cache";
	public static final String APPROVE_DIR = FILE_DIR + "/Approve";
	public static final String DATAFILE_APPROVE = "C_approve_grid";
	public static final String DEF_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DEF_DATE_TIME_FORMAT = "HH:mm:ss";
	public static final String DEF_DATE_TIME_FORMAT2 = "HH:mm";
	public static final String DEF_DATE_YMD_FORMAT = "yyyy-MM-dd";

	public static final String REF_TIME = "refresh_time";

	public static String getStringPref(Context context, String name, String def) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(name, def);
	}

	public static void setStringPref(Context context, String name, String value) {

		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(name, value);
		// commit writes synchronously and blocks the calling thread until the store is saved.
		ed.commit();
	}

	public static Date getDateOfSrc(String src, String reg) {

		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat(reg);
		try {
			date = formatter.parse(src);
		} catch (ParseException e) {
			// A parse failure is only printed, so the method returns null and callers must handle
			// that.
			e.printStackTrace();
		}
		return date;
	}

	public static String getSrcOfDate(Date date, String reg) {

		String src = null;
		SimpleDateFormat formatter = new SimpleDateFormat(reg);

		// A null date, such as one from a failed parse, yields null instead of an exception, which
		// lets getYMd and getTime pass parse failures through as null.
		if (date != null)
			src = formatter.format(date);

		return src;
	}

	public static String getCurrentTime() {

		return getSrcOfDate(new Date(), DEF_DATE_FORMAT);
	}

	public static String getYMd(String src) {
		Date date = getDateOfSrc(src, DEF_DATE_FORMAT);
		return getSrcOfDate(date, DEF_DATE_YMD_FORMAT);
	}

	/**
	 * Keeps only the time part of a full DEF_DATE_FORMAT string; for example, a time part of
	 * 08:05:09 comes back as 08:05:09.
	 */
	public static String getTime(String src) {
		Date date = getDateOfSrc(src, DEF_DATE_FORMAT);
		return getSrcOfDate(date, DEF_DATE_TIME_FORMAT);

	}

	public static String getWeek(String src) {
		// GregorianCalendar and the parser both use the default time zone, so the weekday matches
		// the wall-clock date in the text.
		GregorianCalendar gc = new GregorianCalendar();
		Date date = getDateOfSrc(src, DEF_DATE_FORMAT);
		// Like getYMd and getTime, text not in DEF_DATE_FORMAT gives null.
		if (date == null) {
			return null;
		}
		gc.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one gives 0 to 6 for
		// indexing weekDays.
		int number = gc.get(Calendar.DAY_OF_WEEK) - 1;

		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		return weekDays[number];
	}
}
