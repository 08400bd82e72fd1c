/*
 * Builds paths under external storage, refusing when it is not mounted. Also creates directories
 * together with their parents, failing with an IOException when that cannot be done.
 */
package com.pelvavan.tools.supermoney.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡工具类
 */
public class SDCardUtils {

	public static class SDCardNotFoundExcetpion extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * 获得SD卡上的路径
	 * @param path 相对SD卡根目录的路径
	 * @return SD卡根目录加上path
	 * @throws SDCardNotFoundExcetpion SD卡未挂载时
	 */
	public static String getPath(String path) throws SDCardNotFoundExcetpion {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new SDCardNotFoundExcetpion();
		}
		// concat adds no separator, so path should begin with "/".
		return Environment.getExternalStorageDirectory().getPath().concat(path);
	}

	/**
	 * 确保目录存在，不存在时连同父目录一起创建
	 */
	public static void makeSureDirExist(String path) throws IOException {
		File dir = new File(path);
		// An existing directory passes. An existing plain file at path fails, since it is not a
		// directory and mkdirs returns false.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can not create " + path);
		}
	}
}
