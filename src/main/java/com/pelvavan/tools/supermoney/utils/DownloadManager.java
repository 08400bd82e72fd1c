/*
 * Downloads one URL to a file on an AsyncTask's background thread and reports to a
 * DownloadListener through a Handler created with the instance. doInBackground opens the
 * connection with the nested HttpDownloader and posts the content length. saveFile then copies the
 * stream to disk, posting the running byte count after each read and the absolute path at the end.
 * The handler turns successive byte counts into a speed before calling the listener. cancel()
 * disconnects the shared HttpDownloader, drops queued progress and finish messages and posts a
 * cancel. The canceled flag then makes the background thread report a cancel instead of a failure
 * and skip the finish message.
 */
package com.pelvavan.tools.supermoney.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DownloadManager extends AsyncTask<String, Void, Void> {

    private static final String TAG = "DownloadManager";

    /**
     * Message codes passed from the background thread to mHandler; handleMessage maps each one to
     * a single listener callback.
     */
    private static final int WHAT_START = 0x00;

    private static final int WHAT_DOWNLOAD = 0x01;

    private static final int WHAT_FINISH = 0x02;

    private static final int WHAT_FAILED = 0x03;

    private static final int WHAT_CANCEL = 0x04;

    private Map<String, String> mHeader;

    private DownloadListener mListener;

    private HttpDownloader mDownloader;

    /**
     * These three fields are read and written only in handleMessage. They keep the previous
     * progress sample, so each new sample gives the speed over the interval since it.
     */
    private long mLastTimestamp;

    private int mLastDownloadedSize;

    private long mLastSpeed;

    /**
     * The callbacks run on the handler's thread, not on the download thread.
     */
    public interface DownloadListener {
        void onDownloading(long speed, long downloadedSize);

        void onDownloadFinish(String filePath);

        void onDownloadFailed(Exception e);

        void onStartDownload(long downloadSize);

        void onCanceled();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mListener != null) {
                switch (msg.what) {
                case WHAT_DOWNLOAD: {
                    int downloadedSize = msg.arg1;
                    long duration = System.currentTimeMillis() - mLastTimestamp;
                    if (duration != 0) {
                        // The speed is in bytes per second between two progress messages. For
                        // example, 8192 more bytes arriving 250 ms after the previous message
                        // gives 1000*8192/250 = 32768. When no time has passed, the previous speed
                        // is reported again instead of dividing by zero.
                        mLastSpeed = 1000
                                * (msg.arg1 - mLastDownloadedSize) / duration;
                    }
                    mListener.onDownloading(mLastSpeed, downloadedSize);
                    mLastTimestamp = System.currentTimeMillis();
                    mLastDownloadedSize = downloadedSize;
                    break;
                }
                case WHAT_START:
                    // msg.obj holds the boxed long content length, parsed back through its string
                    // form; HttpURLConnection gives -1 when the length is unknown.
                    mListener.onStartDownload(Long.valueOf(msg.obj.toString()));
                    break;
                case WHAT_FINISH:
                    mListener.onDownloadFinish(msg.obj.toString());
                    break;
                case WHAT_FAILED:
                    mListener.onDownloadFailed((Exception) msg.obj);
                    break;
                case WHAT_CANCEL:
                    mListener.onCanceled();
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * getInstance returns a new object on every call, so each download has its own handler,
     * listener and speed state.
     */
    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return new DownloadManager();
    }

    public void setHeader(Map<String, String> header) {
        this.mHeader = header;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // params are the URL, the directory and the file name, in that order, as passed by
            // download.
            mDownloader = new HttpDownloader(mHeader);
            InputStream is = mDownloader.downloadFile(params[0]);
            if (mListener != null) {
                Message msg = mHandler.obtainMessage(WHAT_START);
                msg.obj = mDownloader.getContentLength();
                mHandler.sendMessage(msg);
            }
            saveFile(params[1], params[2], is);
        } catch (Exception e) {
            Message msg;
            // A failure that follows a cancel() disconnect is reported as a cancel, not as an
            // error.
            if (mDownloader.isCanceled()) {
                msg = mHandler.obtainMessage(WHAT_CANCEL);
            } else {
                msg = mHandler.obtainMessage(WHAT_FAILED);
                msg.obj = e;
            }
            mHandler.sendMessage(msg);
        }
        return null;
    }

    /**
     * Does nothing until doInBackground has created the downloader.
     */
    public void cancel() {
        if (mDownloader != null) {
            mDownloader.disconnect();
            mHandler.removeMessages(WHAT_DOWNLOAD);
            mHandler.removeMessages(WHAT_FINISH);
            mHandler.sendEmptyMessage(WHAT_CANCEL);
        }
    }

    public void download(String url, String fileDir, String fileName,
            DownloadListener l) {
        // The listener is stored before execute because the background thread checks it. AsyncTask
        // allows execute only once per instance.
        this.mListener = l;
        this.execute(url, fileDir, fileName);
    }

    /** 保存文件 */
    private void saveFile(String fileDir, String fileName, InputStream is)
            throws Exception {
        // A null stream is reported as a failure carrying a NullPointerException, and no file is
        // created.
        if (is == null) {
            if (mListener != null) {
                Message msg = mHandler.obtainMessage(WHAT_FAILED);
                msg.obj = new NullPointerException();
                mHandler.sendMessage(msg);
            }
            return;
        } else {
            File file = new File(fileDir, fileName);
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(file);
            } catch (IOException e) {
                // The input stream is closed before the open failure goes on to doInBackground's
                // catch.
                is.close();
                throw e;
            }
            byte[] buf = new byte[1024];
            int totalLength = 0;
            int l = 0;
            try {
                // read returns -1 only at the end of the stream. Each chunk of up to 1024 bytes
                // posts one message with the cumulative count.
                while ((l = is.read(buf)) >= 0) {
                    stream.write(buf, 0, l);
                    totalLength += l;
                    Message msg = mHandler.obtainMessage(WHAT_DOWNLOAD);
                    msg.arg1 = totalLength;
                    mHandler.sendMessage(msg);
                }
            } finally {
                // Both streams are closed whether the loop ends normally or throws; an exception
                // then goes on to doInBackground's catch.
                stream.close();
                is.close();
            }
            // A stream that cancel() closed may just end; cancel() has told the listener already.
            if (mDownloader.isCanceled()) {
                return;
            }
            // Drops a start message the handler has not yet handled before posting the finish.
            mHandler.removeMessages(WHAT_START);
            Message finishMsg = mHandler.obtainMessage(WHAT_FINISH);
            finishMsg.obj = file.getAbsolutePath();
            mHandler.sendMessage(finishMsg);
        }
    }

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
            .getDefaultHostnameVerifier();

    /**
     * Delegates every hostname check to the platform default verifier captured when the class
     * loads.
     */
    static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * Wraps one HTTP connection. downloadFile must run before getContentLength or disconnect have
     * anything to act on.
     */
    private static class HttpDownloader {

        private Map<String, String> mHeader;

        private HttpURLConnection conn;

        private long contentLength;

        /**
         * volatile because disconnect runs on the caller's thread while the download thread reads
         * the flag.
         */
        private volatile boolean isCanceled;

        HttpDownloader(Map<String, String> header) {
            this.mHeader = header;
        }

        public InputStream downloadFile(String urlString) throws IOException {
            // 构造URL
            URL url = new URL(urlString);
            // 打开连接
            conn = (HttpURLConnection) url.openConnection();
            if (mHeader != null) {
                Object[] keys = mHeader.keySet().toArray();
                for (Object key : keys) {
                    // Entries are added rather than set, so they sit alongside any existing value
                    // with the same name.
                    conn.addRequestProperty(key.toString(), mHeader.get(key));
                }
            }
            // Only a connect timeout of 10000 ms is set.
            conn.setConnectTimeout(10000);
            conn.connect();
            // For HttpURLConnection, an error status makes getInputStream throw, which
            // doInBackground reports as a failure.
            InputStream is = conn.getInputStream();
            contentLength = conn.getContentLength();
            return is;
        }

        public long getContentLength() {
            return this.contentLength;
        }

        public void disconnect() {
            if (conn != null) {
                // set first, so the reading thread sees it once the stream ends or fails
                this.isCanceled = true;
                conn.disconnect();
            }
        }

        public boolean isCanceled() {
            return isCanceled;
        }
    }
}
