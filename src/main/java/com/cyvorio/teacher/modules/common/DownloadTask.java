/*
 * Streams one URL into a local file on AsyncTask's background thread, while the listener callbacks
 * run on the UI thread in the order start, progress, then complete or failed. doInBackground
 * records the target path. onPostExecute and onCancelled later use that path to delete the file
 * when the download did not succeed. Progress is published only when it reaches a new whole
 * percent.
 */
package com.cyvorio.teacher.modules.common;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file: execute(url, filePath). The listener hears the start, the percentage as it
 * changes (only when the server gives a length), and then either completion or failure. A failed
 * download leaves no partial file behind.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    private DownloadListener downloadListener;
    /**
     * It is written on the background thread and read on the UI thread in cleanUp, hence volatile.
     */
    private volatile String targetPath;

    public DownloadTask() {
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (downloadListener != null) {
            downloadListener.onDownloadStart();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the URL and params[1] the target path. The path is stored before any
        // network work, so cleanUp can find the file whatever fails afterwards.
        targetPath = params[1];
        File file = new File(targetPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status outside 200–299 counts as failure, which is reported through
            // onPostExecute.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length, and that turns off
            // progress below.
            long total = connection.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Once cancel() has been called, the loop stops at the next chunk. AsyncTask
                    // then calls onCancelled instead of onPostExecute, and onCancelled deletes the
                    // partial file.
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // For example, 4096 of 8192 bytes gives 50. done*100 is computed as a
                        // long, so large files do not overflow.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Any URL or I/O error ends as a false result instead of escaping the task.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (downloadListener != null) {
            downloadListener.onDownloadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!Boolean.TRUE.equals(success)) {
            cleanUp();
        }
        if (downloadListener != null) {
            if (Boolean.TRUE.equals(success)) {
                downloadListener.onDownloadComplete();
            } else {
                downloadListener.onDownloadFailed();
            }
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        cleanUp();
        if (downloadListener != null) {
            downloadListener.onDownloadFailed();
        }
    }

    private void cleanUp() {
        if (targetPath != null) {
            new File(targetPath).delete();
        }
    }

    public interface DownloadListener {

        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadComplete();

        void onDownloadFailed();
    }
}
