/*
 * Settings and small helpers. Every instance reads and writes the same private SharedPreferences
 * file through the application context, so short-lived instances created anywhere see each
 * other's values at once. The static helpers cover unique ids, image URIs, file copies and e-mail
 * checks.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class YELTools {
    private static final String PREFS_NAME = "yel_settings";

    Context mContext;

    public YELTools(Context pContext) {
        mContext = pContext.getApplicationContext();
    }

    private SharedPreferences getPref() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // region Settings

    public int GetInteger(String pKey, int pDefault) {
        return getPref().getInt(pKey, pDefault);
    }

    /**
     * pDefault (null allowed) when the key is missing; a stored "" is returned as "".
     */
    public String GetString(String pKey, String pDefault) {
        return getPref().getString(pKey, pDefault);
    }

    public boolean GetBoolean(String pKey, boolean pDefault) {
        return getPref().getBoolean(pKey, pDefault);
    }

    public long GetLong(String pKey, long pDefault) {
        return getPref().getLong(pKey, pDefault);
    }

    /**
     * The stored string, or "" when the key is missing.
     */
    public String GetSettings(String pKey) {
        return getPref().getString(pKey, "");
    }

    public void SetSettings(String pKey, boolean pValue) {
        getPref().edit().putBoolean(pKey, pValue).apply();
    }

    public void SetSettings(String pKey, int pValue) {
        getPref().edit().putInt(pKey, pValue).apply();
    }

    public void SetSettings(String pKey, long pValue) {
        getPref().edit().putLong(pKey, pValue).apply();
    }

    /**
     * An empty string is stored as it is, not removed.
     */
    public void SetSettings(String pKey, String pValue) {
        getPref().edit().putString(pKey, pValue).apply();
    }
    // endregion

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A random UUID string, safe in file names.
     */
    public static String GenerateUniqueUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * A plain path becomes a "file://" URI for the image loader; a string that already has a
     * scheme is returned unchanged.
     */
    public static String toFilename(String pPath) {
        if (pPath.contains("://")) return pPath;
        return "file://" + pPath;
    }

    /**
     * Copies pSource over pDestination.
     */
    public static void copyFile(File pSource, File pDestination) throws IOException {
        InputStream in = new FileInputStream(pSource);
        try {
            OutputStream out = new FileOutputStream(pDestination);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies a folder with everything under it into pDestination, creating folders as needed. The
     * source is kept. A plain file is copied like copyFile.
     */
    public static void copyDirectory(File pSource, File pDestination) throws IOException {
        if (pSource.isDirectory()) {
            if (!pDestination.exists() && !pDestination.mkdirs()) {
                throw new IOException("Cannot create " + pDestination.getAbsolutePath());
            }
            String[] children = pSource.list();
            if (children == null) throw new IOException("Cannot list " + pSource.getAbsolutePath());
            for (String child : children) {
                copyDirectory(new File(pSource, child), new File(pDestination, child));
            }
        } else {
            copyFile(pSource, pDestination);
        }
    }

    public static boolean isEmailValid(String pEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(pEmail).matches();
    }
}
