/*
 * Opens each of the app's screens from a calling activity, puts that screen's arguments into
 * intent extras and launches it with startActivityForResult, so the caller gets a result back.
 * Every method casts the given Context to Activity, so callers must pass an activity; an
 * application or service context throws ClassCastException. Request codes come from each target's
 * REQ_CODE, except the main screen and the in-app purchase screen, which use fixed numbers that
 * the caller's result handler must match.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalratra.smartmoneyreminder.activity.BackupAndRestoreActivity;
import com.zalratra.smartmoneyreminder.activity.BillsAlertEntryActivity;
import com.zalratra.smartmoneyreminder.activity.BillsCategoryActivity;
import com.zalratra.smartmoneyreminder.activity.BillsImagePreviewActivity;
import com.zalratra.smartmoneyreminder.activity.BillsPayActivity;
import com.zalratra.smartmoneyreminder.activity.BillsPaymentPreviewActivity;
import com.zalratra.smartmoneyreminder.activity.InAppPurchaseActivity;
import com.zalratra.smartmoneyreminder.activity.LockScreenActivity;
import com.zalratra.smartmoneyreminder.activity.LoginActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.activity.RegisterActivity;
import com.zalratra.smartmoneyreminder.activity.RestoreActivity;
import com.zalratra.smartmoneyreminder.activity.UploadBackupActivity;

public class CIntents {
    /**
     * Uses the fixed request code 1234 instead of a REQ_CODE constant, so the caller's
     * onActivityResult must test for that literal.
     */
    public static void showMainScreen(Context context) {
        Intent intent = new Intent(context, MainScreenActivity.class);
        ((Activity)context).startActivityForResult(intent, 1234);
    }

    /**
     * The extra keys are plain string literals, so the entry screen must read "reminderID",
     * "isSeries" and "defaultDate" with exactly this spelling and case.
     */
    public static void showBillsAlertEntryScreen(Context context, String reminderID, String defaultDate, boolean isSeries) {
        Intent intent = new Intent(context, BillsAlertEntryActivity.class);
        intent.putExtra("reminderID", reminderID);
        intent.putExtra("isSeries", isSeries);
        intent.putExtra("defaultDate", defaultDate);
        ((Activity)context).startActivityForResult(intent, BillsAlertEntryActivity.REQ_CODE);
    }

    /**
     * Passes reminderID, uriString and canFinalizeBill as extras under keys that match their
     * parameter names.
     */
    public static void showBillsImagePreviewScreen(Context context, String reminderID, String uriString, boolean canFinalizeBill) {
        Intent intent = new Intent(context, BillsImagePreviewActivity.class);
        intent.putExtra("reminderID", reminderID);
        intent.putExtra("uriString", uriString);
        intent.putExtra("canFinalizeBill", canFinalizeBill);
        ((Activity)context).startActivityForResult(intent, BillsImagePreviewActivity.REQ_CODE);
    }

    /**
     * Only the reminder id is passed, under "reminderID"; the preview screen has to load
     * everything else itself.
     */
    public static void showBillsPaymentScreen(Context context, String reminderID) {
        Intent intent = new Intent(context, BillsPaymentPreviewActivity.class);
        intent.putExtra("reminderID", reminderID);
        ((Activity)context).startActivityForResult(intent, BillsPaymentPreviewActivity.REQ_CODE);
    }

    public static void showBillsCategoryScreen(Context context) {
        Intent intent = new Intent(context, BillsCategoryActivity.class);
        ((Activity)context).startActivityForResult(intent, BillsCategoryActivity.REQ_CODE);
    }

    /**
     * The key here is "reminderId" with a lowercase d, unlike "reminderID" on the other reminder
     * screens, so the pay screen has to read this exact spelling.
     */
    public static void showBillsPayScreen(Context context, String reminderID) {
        Intent intent = new Intent(context, BillsPayActivity.class);
        intent.putExtra("reminderId", reminderID);
        ((Activity)context).startActivityForResult(intent, BillsPayActivity.REQ_CODE);
    }

    /**
     * A null address is stored as a null extra, so getStringExtra("emailAddress") on the login
     * screen then returns null.
     */
    public static void showSignInScreen(Context context, String emailAddress) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("emailAddress", emailAddress);
        ((Activity)context).startActivityForResult(intent, LoginActivity.REQ_CODE);
    }

    public static void showRegisterScreen(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        ((Activity)context).startActivityForResult(intent, RegisterActivity.REQ_CODE);
    }

    public static void showBackupAndRestoreScreen(Context context) {
        Intent intent = new Intent(context, BackupAndRestoreActivity.class);
        ((Activity)context).startActivityForResult(intent, BackupAndRestoreActivity.REQ_CODE);
    }

    public static void showUploadBackupScreen(Context context) {
        Intent intent = new Intent(context, UploadBackupActivity.class);
        ((Activity)context).startActivityForResult(intent, UploadBackupActivity.REQ_CODE);
    }

    /**
     * Passes the backup id and its display label under "backupId" and "backupLabel".
     */
    public static void showRestoreScreen(Context context, String backupID, String label) {
        Intent intent = new Intent(context, RestoreActivity.class);
        intent.putExtra("backupId", backupID);
        intent.putExtra("backupLabel", label);
        ((Activity)context).startActivityForResult(intent, RestoreActivity.REQ_CODE);
    }

    /**
     * The boolean goes under the key "editor", which differs from the parameter name isEditor.
     */
    public static void showLockScreen(Context context, boolean isEditor) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.putExtra("editor", isEditor);
        ((Activity)context).startActivityForResult(intent, LockScreenActivity.REQ_CODE);
    }

    /**
     * Uses the fixed request code 100, so a caller that also starts another screen with 100 can't
     * tell the two results apart.
     */
    public static void showInAppPurchaseScreen(Context context) {
        Intent intent = new Intent(context, InAppPurchaseActivity.class);
        ((Activity)context).startActivityForResult(intent, 100);
    }
}
