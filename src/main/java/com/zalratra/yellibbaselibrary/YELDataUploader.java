/*
 * Sends form fields and files to a URL as one multipart/form-data POST over HttpURLConnection and
 * returns the reply as lines. addFormField and addFilePart only queue the parts; finish sends them
 * with the exact body length, reporting the share of the body sent through OnUpload on the calling
 * thread, so it must run off the UI thread. One instance sends one request.
 */
package com.zalratra.yellibbaselibrary;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class YELDataUploader {
    /**
     * percentage goes from 0 to 100 over the whole body, files included.
     */
    public interface OnUpload {
        void onProgress(int percentage);
    }

    private static final String LINE_FEED = "\r\n";

    private String mBoundary;
    private String mCharset;
    private HttpURLConnection mConnection;
    private OnUpload mOnUpload;
    /**
     * The body in order: byte[] for the text of boundaries, headers and field values, File for the
     * contents of a file part.
     */
    private ArrayList<Object> mParts = new ArrayList<>();

    public YELDataUploader(String requestURL, String charset, OnUpload onUpload) throws IOException {
        mCharset = charset;
        mOnUpload = onUpload;
        mBoundary = "----YELDataUploader" + System.currentTimeMillis();

        URL url = new URL(requestURL);
        mConnection = (HttpURLConnection) url.openConnection();
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setRequestMethod("POST");
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    /**
     * A null value is sent as an empty field.
     */
    public void addFormField(String name, String value) throws IOException {
        addText("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED);
    }

    /**
     * The part's filename is the file's name. A missing file fails here, before anything is sent.
     */
    public void addFilePart(String fieldName, File file) throws IOException {
        if (!file.isFile())
            throw new FileNotFoundException(file.getAbsolutePath());

        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null)
            contentType = "application/octet-stream";

        addText("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_FEED
                + "Content-Type: " + contentType + LINE_FEED
                + LINE_FEED);
        mParts.add(file);
        addText(LINE_FEED);
    }

    /**
     * Sends the request and returns the reply body line by line. A reply other than HTTP 200 is
     * an IOException; every IOException thrown from here carries a message.
     */
    public List<String> finish() throws IOException {
        try {
            addText("--" + mBoundary + "--" + LINE_FEED);
            send();

            int status = mConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned HTTP " + status);

            List<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), mCharset));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
            return lines;
        } catch (IOException e) {
            if (e.getMessage() == null)
                throw new IOException(e.toString(), e);
            throw e;
        } finally {
            mConnection.disconnect();
        }
    }

    private void addText(String text) throws IOException {
        mParts.add(text.getBytes(mCharset));
    }

    private void send() throws IOException {
        long total = 0;
        for (int i = 0; i < mParts.size(); i++) {
            Object part = mParts.get(i);
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        // The body is streamed with its length, so the progress follows what is really sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mConnection.setFixedLengthStreamingMode(total);
        else
            mConnection.setFixedLengthStreamingMode((int) total);

        long sent = 0;
        int lastPercentage = -1;
        byte[] buffer = new byte[8192];
        OutputStream out = mConnection.getOutputStream();
        try {
            for (int i = 0; i < mParts.size(); i++) {
                Object part = mParts.get(i);
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            sent += count;
                            lastPercentage = reportProgress(sent, total, lastPercentage);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                    sent += ((byte[]) part).length;
                    lastPercentage = reportProgress(sent, total, lastPercentage);
                }
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Calls onProgress only when the whole percentage changes; returns the percentage reported.
     */
    private int reportProgress(long sent, long total, int lastPercentage) {
        int percentage = (int) (sent * 100 / total);
        if (percentage != lastPercentage)
            mOnUpload.onProgress(percentage);
        return percentage;
    }
}
