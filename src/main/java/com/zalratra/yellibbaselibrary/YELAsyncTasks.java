/*
 * Runs a caller's OnSimpleAysncTask callbacks through an AsyncTask. First an optional
 * ProgressDialog appears and onPreExecute runs on the UI thread. Then onDoInBackground runs either
 * on the worker thread or posted back to the UI thread. Last, onPostExecute receives the returned
 * string before the dialog is dismissed. The three static overloads differ only in defaults: the
 * shortest shows the dialog and stays on the worker thread, the next lets the caller turn the
 * dialog off, and the longest sets both flags.
 */
package com.zalratra.yellibbaselibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.FutureTask;

public class YELAsyncTasks {

    /**
     * Each call creates a fresh task and starts it with execute(). AsyncTask requires execute to
     * be called on the main thread, and a task instance cannot be executed twice.
     */
    public static void executeSimpleAsyncTask(Context pContext, String pTitle, String pMessage,boolean pShowProgressBar,OnSimpleAysncTask pOnSimpleAysncTask) {
        SimpleAsyncTask lSimpleAsyncTask= new SimpleAsyncTask(pContext,pTitle,pMessage,pShowProgressBar,pOnSimpleAysncTask);
        lSimpleAsyncTask.execute();

    }
    public static void executeSimpleAsyncTask(Context pContext, String pTitle, String pMessage,OnSimpleAysncTask pOnSimpleAysncTask) {
        SimpleAsyncTask lSimpleAsyncTask= new SimpleAsyncTask(pContext,pTitle,pMessage,pOnSimpleAysncTask);
        lSimpleAsyncTask.execute();
    }
    public static void executeSimpleAsyncTask(Context pContext, String pTitle, String pMessage,boolean pRunOnUIThread,boolean pShowProgressBar,OnSimpleAysncTask pOnSimpleAysncTask) {
        SimpleAsyncTask lSimpleAsyncTask= new SimpleAsyncTask(pContext,pTitle,pMessage,pRunOnUIThread,pShowProgressBar,pOnSimpleAysncTask);
        lSimpleAsyncTask.execute();
    }

    /**
     * Callbacks in call order. onDoInBackground always receives an empty argument array here, and
     * the string it returns is passed to onPostExecute.
     */
    public interface OnSimpleAysncTask {
        void onPreExecute();

        String onDoInBackground(String... params) ;

        void onPostExecute(String result);
    }

    public static class SimpleAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Created only when mShowProgressBar is true; otherwise it stays null.
         */
        ProgressDialog progressDialog;
        Context mContext;
        String mTitle;
        String mMessage;
        /**
         * When true, the background callback runs on the UI thread while the worker thread waits,
         * and mContext must then be an Activity.
         */
        boolean mRunOnUIThread;
        boolean mShowProgressBar;
        /**
         * Holds the callback's result. It is written on the UI thread when mRunOnUIThread is set,
         * and doInBackground returns it.
         */
        String mValue;
        OnSimpleAysncTask mOnSimpleAysncTask;

        public SimpleAsyncTask(Context pContext, String pTitle, String pMessage, boolean pRunOnUIThread,boolean pShowProgressBar,OnSimpleAysncTask pOnSimpleAysncTask) {
            this.mContext = pContext;
            this.mTitle = pTitle;
            this.mMessage = pMessage;
            this.mOnSimpleAysncTask=pOnSimpleAysncTask;
            this.mShowProgressBar=pShowProgressBar;
            this.mRunOnUIThread=pRunOnUIThread;
        }
        public SimpleAsyncTask(Context pContext, String pTitle, String pMessage,  boolean pShowProgressBar,OnSimpleAysncTask pOnSimpleAysncTask) {
            this.mContext = pContext;
            this.mTitle = pTitle;
            this.mMessage = pMessage;
            this.mOnSimpleAysncTask=pOnSimpleAysncTask;
            this.mShowProgressBar=pShowProgressBar;
            this.mRunOnUIThread=false;
        }
        public SimpleAsyncTask(Context pContext, String pTitle, String pMessage, OnSimpleAysncTask pOnSimpleAysncTask) {
            this.mContext = pContext;
            this.mTitle = pTitle;
            this.mMessage = pMessage;
            this.mOnSimpleAysncTask=pOnSimpleAysncTask;
            this.mShowProgressBar=true;
            this.mRunOnUIThread=false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears before the caller's onPreExecute; both run on the UI thread
            // before doInBackground starts.
            if (this.mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, mTitle, mMessage);
                progressDialog.show();
            }
            mOnSimpleAysncTask.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            mValue = "";
            // runOnUiThread only queues the Runnable when called from a background thread, so
            // doInBackground waits for the task to finish; get() also makes mValue, set on the UI
            // thread, visible here.
            if (mRunOnUIThread) {
                // The FutureTask has a null result: the value comes back through mValue, and get()
                // only signals completion or failure.
                FutureTask<String> lTask = new FutureTask<String>(new Runnable() {
                    public void run() {
                        mValue=mOnSimpleAysncTask.onDoInBackground();
                    }
                }, null);
                ((Activity) mContext).runOnUiThread(lTask);
                try {
                    lTask.get();
                } catch (Exception e) {
                    // An exception thrown by the callback arrives wrapped in ExecutionException
                    // and is rethrown unchecked out of doInBackground, so onPostExecute does not
                    // run.
                    throw new RuntimeException(e);
                }
            }
            else {
                mValue=mOnSimpleAysncTask.onDoInBackground();
            }

            return mValue;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Uses progress[0] as the new dialog message; AsyncTask calls this on the UI thread
            // after publishProgress.
            progressDialog.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(String pResult) {
            // The caller's onPostExecute runs while the dialog is still visible; the dialog is
            // dismissed only after it returns.
            mOnSimpleAysncTask.onPostExecute(pResult);
            if (this.mShowProgressBar)
                progressDialog.dismiss();
        }
    }
}
