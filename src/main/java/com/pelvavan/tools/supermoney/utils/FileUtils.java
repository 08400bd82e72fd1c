/*
 * Static helpers for files and paths. They copy a file or stream to a path and split names and
 * extensions out of path strings. They also map an extension to a MIME type, join path segments,
 * format a byte count with units and read a text file. getContentType builds on getFileExt and
 * getFileSizeString builds on round; the other helpers stand alone.
 */
package com.pelvavan.tools.supermoney.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class FileUtils {

    /**
     * 复制单个文件
     * 
     * @param file
     *            File 原文件
     * @param newFilePath
     *            String 复制后路径
     * @return boolean
     */
    public static boolean copy(File file, String newFilePath) throws IOException {
        // Returns false only when file is null. Otherwise it returns true after every byte is
        // copied, and I/O errors propagate as exceptions.
        boolean bRet = false;
        if (file != null) {
            int bytesum = 0;
            InputStream inStream = null;
            // Opened before the try, so a failure here leaves nothing open; once it is open,
            // finally closes it.
            inStream = new FileInputStream(file); // 读入原文件
            FileOutputStream fs = null;
            try {
                // FileOutputStream replaces the contents of an existing file at that path.
                fs = new FileOutputStream(newFilePath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
            } finally {
                inStream.close();
                if (fs != null) {
                    fs.close();
                }
            }
            bRet = true;
        }
        return bRet;
    }

    /**
     * The stream is closed in finally whether or not the copy succeeds. A null stream returns
     * false without creating the target file.
     */
    public static boolean copy(InputStream is, String newFilePath)
            throws IOException {
        boolean bRet = false;
        if (is != null) {
            int bytesum = 0;
            FileOutputStream fs = null;
            try {
                fs = new FileOutputStream(newFilePath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ((byteread = is.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                bRet = true;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (fs != null) {
                    fs.close();
                }
            }
        }
        return bRet;
    }

    /**
     * Uses the platform separator, so a backslash path on a '/' system is kept whole apart from
     * the extension cut. Null input gives null.
     */
    public static String getFileName(String filePath) {
        String ret = null;
        if (filePath != null) {
            String sep = System.getProperty("file.separator");
            // lastIndexOf returns -1 when there is no separator, so the +1 starts at 0. For
            // example, "/a/b.tar.gz" gives "b.tar", since only the last dot is cut; a dot before
            // the last separator ("/my.dir/file") is not an extension, so "file" is kept whole.
            int sepIdx = filePath.lastIndexOf(sep) + 1;
            int dotIdx = filePath.lastIndexOf(".");
            int endIdx = filePath.length();
            // Using >= means a leading dot counts as the extension: for "/a/.profile", sepIdx and
            // dotIdx are both 3, giving "".
            if (dotIdx >= sepIdx) {
                endIdx = dotIdx;
            }
            ret = filePath.substring(sepIdx, endIdx);
        }
        return ret;
    }

    /**
     * Keeps the extension: "/a/b.txt" gives "b.txt", and a path with no separator is returned
     * whole.
     */
    public static String getFileNameWithExt(String filePath) {
        String ret = null;
        if (filePath != null) {
            String sep = System.getProperty("file.separator");
            int sepIdx = filePath.lastIndexOf(sep) + 1;
            ret = filePath.substring(sepIdx, filePath.length());
        }
        return ret;
    }

    public static String getFileNameExt(String filePath) {
        String ret = null;
        if (filePath != null) {
            // The regex replaces each single backslash with '/', so both "C:\x\y.png" and
            // "/x/y.png" give "y.png" on any platform.
            filePath = filePath.replaceAll("\\\\", "/");
            int sepIdx = filePath.lastIndexOf("/") + 1;
            ret = filePath.substring(sepIdx, filePath.length());
        }
        return ret;
    }

    public static String getFileExt(String filePath) {
        if (filePath != null) {
            // Everything after the last dot is returned lowercased: "a.JPG" gives "jpg" and "x."
            // gives "". A path with no dot gives null.
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex > -1) {
                return filePath.substring(dotIndex + 1, filePath.length())
                        .toLowerCase();
            }
        }
        return null;
    }

    /**
     * 判断文件是否存在
     * 
     * @param path
     * @return
     */
    public static boolean isFileExist(String path) {
        File f = new File(path);
        // Also false for a directory at the path.
        return f.exists() && f.isFile();
    }

    /**
     * 根据文件系统的不同，拼接直接的目录 如windows系统是paths[0]+”\”paths[1]+”\”
     * 
     * @param paths
     * @return
     */
    public static String buildPath(String... paths) {
        String ret = null;
        // Each segment gets a separator unless it already ends with one, so the result always ends
        // with one. On a '/' system, ("a", "b/") gives "a/b/". No arguments gives "", and a null
        // array gives null.
        if (paths == null) {
            ret = null;
        } else {
            ret = "";
            String separator = File.separator;
            String p = null;
            for (String path : paths) {
                if (!path.endsWith(separator)) {
                    p = path + separator;
                } else {
                    p = path;
                }
                ret += p;
            }
        }
        return ret;
    }

    public static String getContentType(String filePath) {
        // Matching is on the lowercased extension, so "PHOTO.JPG" gives image/jpeg. Unlisted
        // extensions and names without a dot fall back to application/octet-stream.
        String ext = getFileExt(filePath);
        if (ext == null) {
            return "application/octet-stream";
        } else {
            if ("zip".equals(ext)) {
                return "application/zip";
            } else if ("jpg".equals(ext) || "jpe".equals(ext)) {
                return "image/jpeg";
            } else if ("png".equals(ext)) {
                return "image/png";
            } else if ("gif".equals(ext)) {
                return "image/gif";
            } else {
                return "application/octet-stream";
            }
        }
    }

    public static boolean delete(String filePath) {
        File file = new File(filePath);
        // False when the file is missing or cannot be removed; File.delete removes a directory
        // only when it is empty.
        return file.delete();
    }

    public static String getFileSizeString(long byteSize) {
        String ret = null;
        // Thresholds are powers of 1024 and values are rounded to two places. For example, 1536
        // gives "1.5KB", 1048576 gives "1.0MB" and 1023 gives "1023B".
        if (byteSize < 1024) {
            ret = byteSize + "B";
        } else if (byteSize < 1024 * 1024) {
            double kbSize = round(byteSize / 1024d, 2);
            ret = kbSize + "KB";
        } else if (byteSize < 1024 * 1024 * 1024) {
            double mbSize = round(byteSize / 1024d / 1024d, 2);
            ret = mbSize + "MB";
        } else {
            double gbSize = round(byteSize / 1024d / 1024d / 1024d, 2);
            ret = gbSize + "GB";
        }
        return ret;
    }

    public static double round(double value, int scale) {
        // Building from Double.toString keeps the short decimal form, so 2.675 rounds half-up to
        // 2.68. Dividing by one with a scale is how the rounding is applied.
        BigDecimal b = new BigDecimal(Double.toString(value));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 读取一个文件，并返回文件内容
     * 
     * @param path
     * @return
     */
    public static String readFile(String path) {
        // Lines are joined without separators, so "a\nb" reads as "ab". On an I/O error the stack
        // trace is printed and the text read so far is returned, which is "" for a missing file.
        File file = new File(path);
        FileReader fr = null;
        BufferedReader reader = null;
        StringBuilder ret = new StringBuilder();
        try {
            try {
                fr = new FileReader(file);
                reader = new BufferedReader(fr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    ret.append(line);
                }
                System.out.println(ret);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return ret.toString();
    }
}
