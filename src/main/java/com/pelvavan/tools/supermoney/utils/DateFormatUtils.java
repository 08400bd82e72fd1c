package com.pelvavan.tools.supermoney.utils;

import java.text.SimpleDateFormat;

/**
 * 一个对SimpleDateFormat的简单封装
 */
public class DateFormatUtils {

	private static SimpleDateFormat df;
	
	static {
		df = new SimpleDateFormat("yyyy/MM/dd");
	}
	public static SimpleDateFormat getFormater(String match) {
		// Each caller gets its own copy, so patterns and threads do not share one formatter.
		SimpleDateFormat format = (SimpleDateFormat) df.clone();
		format.applyPattern(match);
		return format;
	}
}
