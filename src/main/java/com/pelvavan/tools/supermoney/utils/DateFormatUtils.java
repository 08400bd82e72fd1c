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
		df.applyPattern(match);
		return df;
	}
}
