/*
 * Builds ACTION_SEND or ACTION_SEND_MULTIPLE intents for images, videos and email and starts them
 * from the caller's activity. Each start carries one of the request codes below, so the result can
 * be told apart in onActivityResult. Most per-service methods follow one pattern: fill the intent,
 * list every activity that can handle it, pin the intent to the first whose class name contains
 * the service's substring, and otherwise show a toast. Video paths go through getFileUri, while
 * shareImage and ShareImageToFacebook take a Uri the caller has already built.
 */
package com.zalratra.yellibbaselibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that start share and email activities. The context passed in must be an Activity
 * because it is cast for startActivityForResult. Video files are handed over as content URIs of
 * the app's FileProvider ("<package>.fileprovider"); starting the send grants the target read
 * access to them.
 */
public class YELShare {

    /**
     * Request codes for startActivityForResult; ShareVideo and ShareVideoByEmail both use
     * SHARE_ANY_VIDEO, so their results cannot be told apart by code alone.
     */
    public static final int SHARE_ANY_VIDEO         = 0x0900;
    public static final int SHARE_FACEBOOK_VIDEO    = 0x0902;
    public static final int SHARE_YOUTUBE_VIDEO     = 0x0903;
    public static final int SHARE_INSTAGRAM_VIDEO   = 0x0932;

    public static final int SHARE_IMAGE             = 0x0933;
    public static final int SHARE_FACEBOOK_IMAGE    = 0x0931;

    /**
     * appID picks the receiving package, and an empty appID means any app that accepts a JPEG
     * send; useChooser decides whether the system chooser appears, titled with the caption.
     */
    public static void shareImage(Context pContext, Uri mediaPath, String pCaption, String appID, boolean useChooser) {

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and that null is taken as the sign that the app is missing.
        Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(appID);
        // Example: a non-empty appID that is not installed gives a null intent, so the store
        // details page for that id opens instead of a share; an empty appID never takes this
        // branch, whatever the lookup returned.
        if (intent == null && !appID.equals("")){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=" + appID));

            ((Activity) pContext).startActivityForResult(i, SHARE_IMAGE);
        } else {

            // From here an empty id and the word "others" mean the same thing: no package is set,
            // so every matching app can receive the send.
            if (appID.isEmpty()) { appID = "others"; }

            final Intent theIntent = new Intent(Intent.ACTION_SEND);
            if (!appID.equals("others")) { theIntent.setPackage(appID); }

            // The MIME type is fixed to JPEG, so only apps that accept image/jpeg sends are
            // matched.
            String type = "image/jpeg";

            theIntent.setType(type);
            theIntent.putExtra(Intent.EXTRA_STREAM, mediaPath);
            theIntent.putExtra(android.content.Intent.EXTRA_TEXT, pCaption);

            if (useChooser) {   // true shows Share with chooser like "Whatapps, Wechat, Instagram
                ((Activity) pContext).startActivityForResult(Intent.createChooser(theIntent, pCaption), SHARE_IMAGE);
            } else {
                ((Activity) pContext).startActivityForResult(theIntent, SHARE_IMAGE);
            }
        }
    }

    /**
     * mediaPath is sent unchanged as the stream; the share goes ahead only if some handler's
     * activity class name contains the lowercase service substring.
     */
    public static void ShareImageToFacebook(Context pContext, String Subject, String Message, Uri mediaPath) {

        boolean isAvailable = false;

        // Any exception in building, querying or starting is swallowed; if it happens before a
        // match is found, isAvailable stays false and the toast below is shown.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_TEXT, Message);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaPath);

            // queryIntentActivities lists every activity that can receive this intent; an empty
            // list means no match and falls through to the toast.
            List<ResolveInfo> resolvedInfoList = ((Activity) pContext).getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                // The match is a case-sensitive substring test on the activity class name, not on
                // the package name.
                if (resolveInfo.activityInfo.name.contains("facebook")) {
                    isAvailable = true;
                    ActivityInfo activity = resolveInfo.activityInfo;
                    // The component is built from the match's own package and class, so the intent
                    // becomes explicit and goes straight to that activity without a chooser.
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    shareIntent.setFlags(0);
                    ((Activity) pContext).startActivityForResult(shareIntent, SHARE_FACEBOOK_IMAGE);
                    // Only the first matching activity is started.
                    break;
                }
            }
        } catch (Exception e) {

        }

        // isAvailable is set before the start call, so an exception thrown by the start itself
        // still skips this toast.
        if (!isAvailable) {
            Toast.makeText(pContext, "Facebook is not available on your device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as ShareImageToFacebook but for an MP4 at a file path; a path outside the
     * provider's configured roots makes getUriForFile throw, which the catch turns into the
     * not-available toast.
     */
    public static void ShareVideoToFacebook(Context pContext, String Subject, String Message, String imagePath) {

        boolean isAvailable = false;

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_TEXT, Message);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(pContext, imagePath));

            List<ResolveInfo> resolvedInfoList = ((Activity) pContext).getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.name.contains("facebook")) {
                    isAvailable = true;
                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    shareIntent.setFlags(0);
                    ((Activity) pContext).startActivityForResult(shareIntent, SHARE_FACEBOOK_VIDEO);
                    break;
                }
            }
        } catch (Exception e) {

        }

        if (!isAvailable) {
            Toast.makeText(pContext, "Facebook is not available on your device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as ShareVideoToFacebook, matched on its own substring and tagged
     * SHARE_YOUTUBE_VIDEO.
     */
    public static void ShareVideoToYouTube(Context pContext, String Subject, String Message, String imagePath) {

        boolean isAvailable = false;

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_TEXT, Message);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(pContext, imagePath));

            List<ResolveInfo> resolvedInfoList = ((Activity) pContext).getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.name.contains("youtube")) {
                    isAvailable = true;
                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    shareIntent.setFlags(0);
                    ((Activity) pContext).startActivityForResult(shareIntent, SHARE_YOUTUBE_VIDEO);
                    break;
                }
            }
        } catch (Exception e) {

        }

        if (!isAvailable) {
            Toast.makeText(pContext, "Youtube is not available on your device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system chooser for any app that accepts MP4 sends; there is no try block here, so
     * a getUriForFile failure or a missing activity reaches the caller.
     */
    public static void ShareVideo(Context pContext, String Message, String imagePath) {

        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        // add more image here to imageUris
        new File(imagePath);
        // The single URI is wrapped in a list because ACTION_SEND_MULTIPLE expects EXTRA_STREAM as
        // an ArrayList of Uris.
        imageUris.add(getFileUri(pContext, imagePath));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Message);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("video/mp4");
        ((Activity) pContext).startActivityForResult(Intent.createChooser(shareIntent, "Where you want to share?"), SHARE_ANY_VIDEO);
    }

    /**
     * Same flow as ShareVideoToFacebook, with its own substring and request code
     * SHARE_INSTAGRAM_VIDEO.
     */
    public static void ShareVideoToInstagram(Context pContext, String Subject, String Message, String imagePath) {

        boolean isAvailable = false;

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_TEXT, Message);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(pContext, imagePath));

            List<ResolveInfo> resolvedInfoList = ((Activity) pContext).getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.name.contains("instagram")) {

                    isAvailable = true;
                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    shareIntent.setFlags(0);

                    ((Activity) pContext).startActivityForResult(shareIntent, SHARE_INSTAGRAM_VIDEO);

                    break;
                }
            }
        } catch (Exception e) {

        }

        if (!isAvailable) {
            Toast.makeText(pContext, "Instagram is not available on you device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as ShareVideo except for the MIME type below, and it returns under the same request
     * code SHARE_ANY_VIDEO.
     */
    public static void ShareVideoByEmail(Context pContext, String Message, String imagePath) {

        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        // add more image here to imageUris
        new File(imagePath);
        imageUris.add(getFileUri(pContext, imagePath));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Message);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // message/rfc822 narrows the chooser to apps that handle email.
        shareIntent.setType("message/rfc822");
        ((Activity) pContext).startActivityForResult(Intent.createChooser(shareIntent, "Where you want to share?"), SHARE_ANY_VIDEO);
    }

    /**
     * Opens an email composer through a chooser for one recipient; it uses startActivity, so no
     * result comes back.
     */
    public static void SendEmail(Context pContext, String to, String Subject, String Message) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        // EXTRA_EMAIL must be a String array, even for a single address.
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{to});
        i.putExtra(Intent.EXTRA_SUBJECT, Subject);
        i.putExtra(Intent.EXTRA_TEXT   , Message);
        try {
            ((Activity) pContext).startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // Reached only when starting the chooser throws ActivityNotFoundException.
            Toast.makeText(pContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A content URI of the app's FileProvider ("<package>.fileprovider") for the file at pPath.
     */
    private static Uri getFileUri(Context pContext, String pPath) {
        // getUriForFile needs a provider with this authority declared in the manifest and a path
        // under one of its configured roots, and throws IllegalArgumentException otherwise.
        return FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".fileprovider", new File(pPath));
    }
}
