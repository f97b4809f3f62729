/*
 * Reformats server timestamps: the input is parsed with the fixed server pattern and printed with
 * the given one, so a trailing ".5" means 5 ms and prints as "005" under SSS. Input that fails to
 * parse comes back unchanged.
 */
package com.sellatec.paipai.mobile.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 服务器时间（yyyy-MM-dd HH:mm:ss.S）的格式转换
 */
public class DateUtils {

	/**
	 * @return 分页用的开始时间，如 "20140420123005000"
	 */
	public static String getFormatTime(String time) {
		return getFormatTime(time, "yyyyMMddHHmmssSSS");
	}

	/**
	 * @return 按pattern格式化的时间，不能解析时原样返回
	 */
	public static String getFormatTime(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
