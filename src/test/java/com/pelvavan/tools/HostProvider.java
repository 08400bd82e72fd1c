/*
 * Content provider for tests. Every query, whatever its uri, projection, selection or order,
 * returns the rows in the shared ROWS list under the columns body, address and date, and records
 * the uri in queried. call ignores its method and extras and returns a Bundle whose EXTRA_STREAM
 * is a file uri for the given path. The other operations change nothing. ROWS and queried are
 * static, so tests fill and read them across instances, and nothing here clears them.
 */
package com.pelvavan.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's providers: the SMS inbox answers ROWS (body, address, date), and the media
 * scanner's scan_file call answers with the file it was given.
 */
public class HostProvider extends ContentProvider {
	public static final List<Object[]> ROWS = new ArrayList<Object[]>();
	public static Uri queried;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		queried = uri;
		// Rows come back in list order and the sort argument is ignored, so tests add rows in the
		// order they expect to read them.
		MatrixCursor cursor = new MatrixCursor(new String[] { "body", "address", "date" });
		for (Object[] row : ROWS) {
			// Each row needs exactly three values in column order; MatrixCursor rejects any other
			// length.
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Bundle scanned = new Bundle();
		scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return scanned;
	}

	@Override
	public boolean onCreate() {
		// Reports a successful start; nothing needs preparing.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
