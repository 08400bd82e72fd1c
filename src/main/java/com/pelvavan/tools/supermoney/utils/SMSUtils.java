/*
 * Walks the SMS inbox newest first and hands each message's body, sender and time to a listener,
 * between start and finish calls that carry the row count.
 */
package com.pelvavan.tools.supermoney.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

/**
 * 短信工具类
 */
public class SMSUtils {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	public interface OnScanSmsListener {
		void onStart(int count);

		void onScan(String content, String sendNum, Date date);

		void onFinish(int count);
	}

	/**
	 * 逐条扫描收件箱中的短信
	 */
	public static void scan(Context context, OnScanSmsListener listener) {
		// The projection order fixes the column indexes 0 to 2 read below.
		Cursor cursor = context.getContentResolver().query(SMS_INBOX,
				new String[] { "body", "address", "date" }, null, null, "date desc");
		// With no cursor, the listener is not called at all.
		if (cursor == null) {
			return;
		}
		try {
			int count = cursor.getCount();
			listener.onStart(count);
			while (cursor.moveToNext()) {
				// The stored date is passed to Date as epoch milliseconds.
				listener.onScan(cursor.getString(0), cursor.getString(1), new Date(cursor.getLong(2)));
			}
			listener.onFinish(count);
		} finally {
			// Runs even when a listener call throws.
			cursor.close();
		}
	}
}
