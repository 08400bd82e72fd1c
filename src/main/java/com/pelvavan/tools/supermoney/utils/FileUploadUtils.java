/*
 * Uploads one file as a multipart/form-data POST with a single file part and returns the server's
 * reply text. upload writes the part header, then streams the file in 1024-byte chunks while
 * posting the running byte count to an optional Handler. It then writes the closing boundary,
 * reads the response and posts an end message carrying it. uploadAsync runs upload on an AsyncTask
 * and supplies a Handler that turns those messages into OnUploadListener callbacks, with any
 * exception becoming an unsuccessful end. The path-and-header overload uploads synchronously with
 * the part name "myfile" and no handler.
 */
package com.pelvavan.tools.supermoney.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FileUploadUtils {

    /**
     * Used both in the request's Content-Type and to open and close the part. The two must match
     * for the server to find the part.
     */
    private static final String BOUNDARY = "---------------------------7d4a6d158c9";

    private static final int WHAT_UPLOADING = 1;

    private static final int WHAT_UPLOAD_END = 2;

    private static final String EXTRA_KEY_SUCCESS = "success";

    private static final int BUFFER_SIZE = 1024;

    public static String upload(String urlStr, InputStream fileInputStream,
            String fileName, Map<String, String> headers, String fileParamName,
            Handler handler) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        /**
         * 把文件包装并且上传
         */
        OutputStream outputSteam = null;
        // The part header ends with a blank line, so the file bytes follow it directly. For
        // example, filename "photo.jpg" yields "Content-Type: image/jpeg".
        StringBuffer partHeader = new StringBuffer();
        partHeader.append("--").append(BOUNDARY).append("\r\n");
        partHeader
                .append("Content-Disposition: form-data; name=\"")
                .append(fileParamName).append("\"; filename=\"").append(
                        fileName).append("\"\r\n");
        partHeader.append("Content-Type: "
                + FileUtils.getContentType(fileName) + "\r\n\r\n");
        // Caller headers are set before Content-Type, so a Content-Type entry among them is
        // replaced by the multipart one.
        if (headers != null) {
            Object[] keys = headers.keySet().toArray();
            for (Object key : keys) {
                conn.setRequestProperty(key.toString(), headers.get(key));
            }
        }
        // getBytes uses the platform default charset, which also applies to the file name in the
        // header.
        byte[] fileBegin = partHeader.toString().getBytes();
        // The CRLF ends the file data, and the boundary followed by "--" marks the last part.
        byte[] fileEnd = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
        conn.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + BOUNDARY);
        outputSteam = conn.getOutputStream();
        outputSteam.write(fileBegin);
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        long fileLength = 0L;
        // The loop stops only when read returns -1. Each chunk posts the cumulative count, so
        // after three full chunks the handler sees 3072.
        while ((len = fileInputStream.read(buffer, 0, BUFFER_SIZE)) > -1) {
            outputSteam.write(buffer, 0, len);
            fileLength += len;
            sendUploadingMessage(fileLength, handler);
        }
        outputSteam.write(fileEnd);
        outputSteam.flush();
        outputSteam.close();
        fileInputStream.close();

        // Reading the response is what completes the request; for HttpURLConnection, an error
        // status throws IOException here.
        InputStream is = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String tempLine = null;
        StringBuilder resp = new StringBuilder();
        try {
            while ((tempLine = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty reply always ends with "\n".
                resp.append(tempLine + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            conn.disconnect();
        }
        // success is true on this path. Failures reach the listener only through uploadAsync's
        // catch.
        sendEndMessage(true, resp.toString(), handler);
        return resp.toString();
    }

    /**
     * A pending uploading message is removed first, so a slow handler sees only the latest count,
     * not a backlog.
     */
    private static void sendUploadingMessage(long fileLength, Handler handler) {
        if (handler != null) {
            Message msg = handler.obtainMessage(WHAT_UPLOADING);
            // The count is boxed as a Long, which uploadAsync's handler casts back.
            msg.obj = fileLength;
            handler.removeMessages(WHAT_UPLOADING);
            handler.sendMessage(msg);
        }
    }

    /**
     * The success flag goes in the Bundle and the reply or error text goes in obj.
     */
    private static void sendEndMessage(boolean success, String json,
            Handler handler) {
        if (handler != null) {
            Message msg = handler.obtainMessage(WHAT_UPLOAD_END);
            Bundle data = new Bundle();
            data.putBoolean(EXTRA_KEY_SUCCESS, success);
            msg.setData(data);
            msg.obj = json;
            handler.sendMessage(msg);
        }
    }

    public static interface OnUploadListener {
        public void onStartUpload(long uploadFileSize);

        public void onUploading(long uploadedByte);

        public void onEndUpload(boolean success, String output);
    }

    public static void uploadAsync(final String urlStr,
            final String filePath, final String fileParamName,
            final OnUploadListener listener) {
        // Nothing happens when listener is null. onStartUpload runs on the calling thread with
        // file.length(), which is 0 for a missing file. The Handler is bound to the calling
        // thread's looper, so later callbacks return to that thread.
        if (listener != null) {
            final File file = new File(filePath);
            listener.onStartUpload(file.length());
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                    case WHAT_UPLOADING:
                        listener.onUploading((Long) msg.obj);
                        break;
                    case WHAT_UPLOAD_END:
                        // After an exception the exception text arrives as output.
                        listener.onEndUpload(msg.getData().getBoolean(EXTRA_KEY_SUCCESS), msg.obj.toString());
                        break;
                    default:
                        break;
                    }
                };
            };
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // The part's file name comes from getFileName, so it has no directory and
                        // no final extension; no extra headers are sent.
                        upload(urlStr, new FileInputStream(file), FileUtils
                                .getFileName(filePath), null, fileParamName,
                                handler);
                    } catch (Exception e) {
                        // Any exception, including a missing file, ends the upload with success
                        // false and the exception's text.
                        FileUploadUtils.sendEndMessage(false, e.toString(),
                                handler);
                    }
                    return null;
                }
            }.execute();
        }
    }

    public static String upload(String urlStr, String filePath,
            Map<String, String> header) throws IOException {
        // The Content-Type is derived from the name returned by getFileName.
        return upload(urlStr, new FileInputStream(new File(filePath)), FileUtils
                .getFileName(filePath), header, "myfile", null);
    }

}
