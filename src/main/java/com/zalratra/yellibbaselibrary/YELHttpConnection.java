/*
 * Performs an HTTP request in a background task through YELAsyncTasks and reports the body text to
 * onResponse, or the failure to onError. execute2 sends the listener's parameters as request
 * headers over HTTPS, while execute appends them as a query string and issues a GET.
 * onAddParameters is called from inside onDoInBackground, during the request.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class YELHttpConnection {
    public interface OnHttpConnectionListener {
        void onResponse(String result);
        HashMap<String,String> onAddParameters();
        public abstract void onError(String result);
    }
    private String mHttpUrl;
    private OutputStream mOutputStream;
    private HttpURLConnection mConnection;
    private Context mContext;
    private OnHttpConnectionListener mOnHttpConnectionListener;

    public YELHttpConnection(Context context, String httpUrl, OnHttpConnectionListener onHttpConnectionListener) {
        mContext = context;
        mOnHttpConnectionListener = onHttpConnectionListener;
        mHttpUrl = httpUrl;
    }

    /**
     * The parameter map becomes request headers, not query arguments; the URL is used exactly as
     * stored.
     */
    public void execute2() {
        YELAsyncTasks.executeSimpleAsyncTask(mContext, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Lives on the anonymous task so that a message set in onDoInBackground is still
            // visible in onPostExecute.
            String errorMsg;
            @Override
            public void onPreExecute() {
                errorMsg = null;
            }
            @Override
            public String onDoInBackground(String... param) {
                try {
                    URL url = new URL(mHttpUrl);
                    // Only https URLs pass this cast; any other scheme throws, and the catch turns
                    // that into onError.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    HashMap<String, String> parameters = mOnHttpConnectionListener.onAddParameters();
                    if(parameters!=null) {
                        for (String key : parameters.keySet()) {
                            String value = parameters.get(key);
                            urlConnection.setRequestProperty(key, value);
                        }
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Every line gets a trailing newline, so a body "a\nb" comes back as
                        // "a\nb\n".
                        stringBuilder.append(line + "\n");
                    }

                    return(stringBuilder.toString());

                }
                catch(Exception e) {
                    errorMsg = e.toString();
                    return(null);
                }
            }

            @Override
            public void onPostExecute(String pResult) {
                // Here null marks failure; execute below uses the opposite convention.
                if(pResult!=null) {
                    mOnHttpConnectionListener.onResponse(pResult);
                } else {
                    mOnHttpConnectionListener.onError(errorMsg);
                }
            }
        });
    }

    public void execute() {
        YELAsyncTasks.executeSimpleAsyncTask(mContext, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Created in onPreExecute, filled in onDoInBackground and read in onPostExecute, so
            // all three steps share one instance per call.
            StringBuffer buffer;

            @Override
            public void onPreExecute() {
                buffer = new StringBuffer();
            }

            @Override
            public String onDoInBackground(String... param) {
                try {
                    HashMap<String,String>parameters = mOnHttpConnectionListener.onAddParameters();
                    // Built on a copy, so a later execute starts again from the stored URL.
                    String lHttpUrl = mHttpUrl;
                    if(parameters!=null) {
                        if (lHttpUrl.charAt(lHttpUrl.length() - 1) != '?')
                            lHttpUrl = lHttpUrl+ "?";

                        for (String key : parameters.keySet()) {
                            String value = parameters.get(key);
                            lHttpUrl = lHttpUrl + key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                        }
                        // Drop the trailing '&' (or '?' when there were no parameters)
                        lHttpUrl = lHttpUrl.substring(0,lHttpUrl.length()-1);
                    }
                    URL placeUrl = new URL(lHttpUrl);
                    HttpURLConnection placeConnection = (HttpURLConnection) placeUrl.openConnection();
                    placeConnection.setRequestMethod("GET");
                    placeConnection.connect();
                    // Any other status leaves the buffer empty, and the null return then leads to
                    // onResponse with an empty string.
                    if (placeConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = placeConnection.getInputStream();
                        if (inputStream == null) { return(null);}

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            buffer.append(line + "\n");
                        }
                    }
                    return(null);

                }
                catch(Exception e) {
                    // A non-null return marks failure, and the exception message becomes onError's
                    // argument.
                    return(e.getMessage());
                }
            }

            @Override
            public void onPostExecute(String pResult) {
                if(pResult==null) {
                    mOnHttpConnectionListener.onResponse(buffer.toString());
                } else {
                    mOnHttpConnectionListener.onError(pResult);
                }
            }
        });
    }
}
