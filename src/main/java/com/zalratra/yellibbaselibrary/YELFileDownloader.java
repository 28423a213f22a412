/*
 * Downloads a URL to a file in a background task. The callbacks run on the UI thread: onPreExecute
 * before the request, onProgress while the body arrives (only when the reply gives its length),
 * then onDone or onError. On any failure, an HTTP error included, no file is left at the target.
 */
package com.zalratra.yellibbaselibrary;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YELFileDownloader {
    public interface OnDownload {
        void onPreExecute();
        void onProgress(int percentage);
        void onDone();
        void onError(String message);
    }

    public YELFileDownloader() {
    }

    /**
     * Must be called on the UI thread.
     */
    public void download(String url, File target, OnDownload onDownload) {
        new DownloadTask(url, target, onDownload).execute();
    }

    private static class DownloadTask extends AsyncTask<Void, Integer, String> {
        private String mUrl;
        private File mTarget;
        private OnDownload mOnDownload;

        DownloadTask(String url, File target, OnDownload onDownload) {
            mUrl = url;
            mTarget = target;
            mOnDownload = onDownload;
        }

        @Override
        protected void onPreExecute() {
            mOnDownload.onPreExecute();
        }

        /**
         * Returns null on success, otherwise the error text.
         */
        @Override
        protected String doInBackground(Void... params) {
            String error = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    error = "Server returned HTTP " + status;
                } else {
                    // -1 when the reply gives no length; no progress is reported then.
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(mTarget);
                    try {
                        byte[] buffer = new byte[8192];
                        long received = 0;
                        int lastPercentage = -1;
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            received += count;
                            if (length > 0) {
                                int percentage = (int) (received * 100 / length);
                                if (percentage != lastPercentage) {
                                    lastPercentage = percentage;
                                    publishProgress(percentage);
                                }
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            } catch (IOException e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            // A partial file, or one left from before, must not pass for a finished download.
            if (error != null && mTarget.exists())
                mTarget.delete();
            return error;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mOnDownload.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            if (error == null)
                mOnDownload.onDone();
            else
                mOnDownload.onError(error);
        }
    }
}
