/*
 * Caches remote files on local storage and hands back input streams to the local copies. getFile
 * downloads a URL once into the cache directory and reuses the file on later calls, while
 * getCachedFileStream only opens an existing copy. The SD card directory is preferred, and the
 * app's internal cache directory is used when the card is missing or unusable. The caller owns and
 * must close each returned stream.
 */
package com.pelvavan.tools.supermoney.utils;

import android.content.Context;

import com.pelvavan.tools.supermoney.utils.SDCardUtils.SDCardNotFoundExcetpion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheUtils {
    /** SDCARD的缓存目录 */
    private static final String SDCARD_CACHE_DIR = "/.supermoney/.cache/images/";    

	public static InputStream getFile(final Context context, final String remoteUrl,
			final String localFileName) {
		return getFileEx(context, remoteUrl, localFileName);
	}

	public static InputStream getFile(final Context context, final String remoteUrl) {
		// The local name is derived from the URL by FileUtils.getFileName, so two URLs mapping to
		// the same name share one cached file.
		final String fileName = FileUtils.getFileName(remoteUrl);
		return getFileEx(context, remoteUrl, fileName);
	}
	
	/**
	 * Looks on the SD card first, then in the internal cache, and returns null when neither holds
	 * the file; SD card errors are only printed, so the fallback still runs.
	 */
	public static InputStream getCachedFileStream(final Context context, final String localFileName) {
		try {
			final String cacheDir = getSDCardCacheDir(context);
			final File f = new File(cacheDir.concat(localFileName));
			if(f.exists() && f.isFile()) {
				return new FileInputStream(f);
			}
		} catch (SDCardNotFoundExcetpion e) {
			// user dont have sdcard currend
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		final String mobileCacheDir = getMobileCacheDir(context);
		
		final String file = mobileCacheDir.concat(localFileName);
		final File ff = new File(file);
		if(ff.exists() && ff.isFile()) {
			try {
				return new FileInputStream(ff);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private static String getSDCardCacheDir(final Context context) throws SDCardNotFoundExcetpion, IOException {
		// SDCardUtils resolves the relative directory against the card and creates it if needed,
		// throwing when no card is present.
		final String dir = SDCardUtils.getPath(SDCARD_CACHE_DIR);
		SDCardUtils.makeSureDirExist(dir);
		return dir;
	}
	
	private static String getMobileCacheDir(final Context context) {
		// The trailing slash lets callers append a file name directly with concat.
		return context.getCacheDir().getPath().concat("/");
	}
	
	/**
	 * Picks the directory downloads are written to, and it is the same order getCachedFileStream
	 * searches.
	 */
	private static String getCacheDir(final Context context) {
		try {
			return getSDCardCacheDir(context);
		} catch (SDCardNotFoundExcetpion e) {
			// user dont have sdcard currend
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return getMobileCacheDir(context);
	}
	/**
	 * A null URL returns null. When the file already exists no connection is made, so a cached
	 * file is reused however old it is.
	 */
	private static InputStream getFileEx(final Context context, final String remoteUrl, final String localFileName) {
		if(remoteUrl == null) return null;
		InputStream retStream = null;
		HttpURLConnection con = null;
		FileOutputStream fos = null;
		final String cacheDir = getCacheDir(context);
		final String path = cacheDir.concat(localFileName);
		final File file = new File(path);
		try {
			if(!file.exists()) {
				final URL url = new URL(remoteUrl);
				con = (HttpURLConnection)url.openConnection();
				final InputStream is = con.getInputStream();
				final byte[] buffer = new byte[2048];
				int len;
				fos = new FileOutputStream(file);
				// Copies in 2048-byte chunks until read returns 0 or less; the stream returned
				// afterwards reads the saved file, not the network.
				while((len = is.read(buffer)) > 0){
					fos.write(buffer, 0, len);
				}
				fos.flush();
				fos.close();
				is.close();
			}
			retStream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			retStream = null;
			if (fos != null) {
				// a download that broke off leaves no truncated file to be served later
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				file.delete();
			}
		} finally {
			if (con != null)
				con.disconnect();	
		}
		return retStream;		
	}
}
