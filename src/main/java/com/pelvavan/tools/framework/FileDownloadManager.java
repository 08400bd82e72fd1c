/*
 * Downloads a URL to a file on a background thread and reports progress, completion or an
 * IOException to a DownloadListener through a Handler. download starts the thread; downloadEx
 * copies the stream in 1024-byte reads, posts a progress message per read, and then posts a finish
 * or error message. The Handler forwards each message to the listener on the thread that created
 * the manager.
 */
package com.pelvavan.tools.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadManager {
	private static final int MSG_WHAT = 100;
	private static final int METHOD_DOWNLOADING = 0;
	private static final int METHOD_FINISH = 1;
	private static final int METHOD_ERROR = 2;
	private static final String METHOD_KEY = "method_key";
	private static final String MSG_KEY_FILE_SIZE = "msg_key_file_size";
	private static final String MSG_KEY_READ_SIZE = "msg_key_file_read_size";
	private static final String MSG_KEY_FILE_NAME = "msg_key_file_name";
	private static final String MSG_KEY_FILE_PATH = "msg_key_file_path";
	private static final String MSG_KEY_ERROR = "msg_key_error";

	/**
	 * Created with the manager, so it binds to the constructing thread's Looper and all listener
	 * calls run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			int method = data.getInt(METHOD_KEY);
			switch (method) {
			case METHOD_DOWNLOADING:
				if (listener != null)
					listener.onDownloading(data.getLong(MSG_KEY_FILE_SIZE), data.getLong(MSG_KEY_READ_SIZE));
				break;
			case METHOD_FINISH:
				if (listener != null)
					listener.onFinish(data.getString(MSG_KEY_FILE_PATH), data.getString(MSG_KEY_FILE_NAME));
				break;
			case METHOD_ERROR:
				if (listener != null)
					listener.onError((Exception) data.getSerializable(MSG_KEY_ERROR));
				break;
			default:
				break;
			}
		};
	};

	private DownloadListener listener;

	public FileDownloadManager(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 下载文件
	 * 
	 * @param fileUrl
	 *            文件的url
	 * @param fileSize
	 *            文件的大小
	 * @param filePath
	 *            文件的保存路径
	 * @param fileName
	 *            文件的保存名称
	 */
	public void download(final String fileUrl, final long fileSize, final String filePath, final String fileName) {
		new Thread() {
			public void run() {
				downloadEx(fileUrl, fileSize, filePath, fileName);
			}
		}.start();
	}

	public void download(final String fileUrl, final long fileSize, final File dir, final String fileName) {
		// A null directory starts no download and reports nothing to the listener.
		if (dir != null)
			download(fileUrl, fileSize, dir.getPath(), fileName);
	}

	/**
	 * 下载文件
	 * 
	 * @param fileUrl
	 * @param fileSize
	 * @param filePath
	 * @param fileName
	 */
	private void downloadEx(String fileUrl, long fileSize, String filePath, String fileName) {
		try {
			// 构造URL
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			// 输入流
			InputStream is = conn.getInputStream();
			// 文件保存路径
			File file = new File(filePath, fileName);
			// An existing file is overwritten from the start, since FileOutputStream opens it
			// without append.
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int size = 0;
			long readSize = 0;
			// fileSize is the caller's value passed through unchanged, while readSize grows by
			// each read; for example, a 3000-byte body read as 1024, 1024 and 952 bytes reports
			// 1024, 2048, then 3000.
			while ((size = is.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
				readSize += size;
				sendDownloadingMessage(fileSize, readSize);
			}
			// 完成
			fos.flush();
			fos.close();
			sendFinshMessage(fileName, filePath);
		} catch (IOException e) {
			sendErrorMessage(e);
		}
	}

	private void sendDownloadingMessage(long fileSize, long readSize) {
		Message msg = new Message();
		// Only progress messages carry MSG_WHAT, so the finish and error paths can purge them by
		// that tag.
		msg.what = MSG_WHAT;
		Bundle data = new Bundle();
		data.putInt(METHOD_KEY, METHOD_DOWNLOADING);
		data.putLong(MSG_KEY_FILE_SIZE, fileSize);
		data.putLong(MSG_KEY_READ_SIZE, readSize);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private void sendFinshMessage(String fileName, String filePath) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(METHOD_KEY, METHOD_FINISH);
		data.putString(MSG_KEY_FILE_NAME, fileName);
		data.putString(MSG_KEY_FILE_PATH, filePath);
		msg.setData(data);
		// Drops progress messages still queued, so the listener sees no progress after onFinish;
		// the finish message itself has what 0 and is not removed.
		mHandler.removeMessages(MSG_WHAT);
		mHandler.sendMessage(msg);
	}

	private void sendErrorMessage(Exception ex) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(METHOD_KEY, METHOD_ERROR);
		data.putSerializable(MSG_KEY_ERROR, ex);
		msg.setData(data);
		// Same purge as on finish, so onError is the last call the listener gets for this
		// download.
		mHandler.removeMessages(MSG_WHAT);
		mHandler.sendMessage(msg);
	}

	/**
	 * 下载文件的监听类
	 */
	public interface DownloadListener {
		/**
		 * 下载中
		 */
		public void onDownloading(long fileSize, long readSize);

		/**
		 * 完成下载
		 */
		public void onFinish(String filePath, String fileName);

		/**
		 * 下载错误
		 * 
		 * @param ex
		 */
		public void onError(Exception ex);
	}
}
