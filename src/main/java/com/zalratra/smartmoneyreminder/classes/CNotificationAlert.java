/*
 * Builds the alert-tone list from RingtoneManager whenever it is needed and uses it in three ways.
 * getNotificationSearchByTitle finds a tone by its stored title. showNotificationSoundSelection
 * offers the tones in a radio popup. createNotification, from API 26, names a channel after the
 * tone whose URI matches the notification's sound. It then posts a high-priority notification that
 * clears itself when tapped, with the item's content intent and actions. Nothing is cached, so a
 * SoundItem id is only a position in the list built by that one call.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

/**
 * Alert tones and the reminder notification. The tones are the app default (the device's default
 * notification sound, titled by the "DefaultNotificationAlertToneTitle" setting) followed by the
 * device's notification tones. A reminder stores only the tone's title, so tones are looked up by
 * title.
 */
public class CNotificationAlert {

    /**
     * One alert tone; id is its position in the tone list, 0 being the app default.
     */
    public static class SoundItem {
        public int id;
        public String title;
        public Uri UriFile;

        public SoundItem(int id, String title, Uri UriFile) {
            this.id = id;
            this.title = title;
            this.UriFile = UriFile;
        }
    }

    public interface OnshowNotificationSoundSelection {
        void onSelected(SoundItem item);
        void onCancel();
    }

    /**
     * Everything needed to post one notification. iconLarge is not set by the constructor, so it
     * stays null unless assigned afterwards.
     */
    public static class NotificationItem {
        public int id;
        public int smallIcon;
        public String title;
        public String description;
        public Uri sound;
        public PendingIntent contentIntent;
        public ArrayList<NotificationCompat.Action> actions;
        public Bitmap iconLarge;

        public NotificationItem(int id, int smallIcon, String title, String description, Uri sound,
                                PendingIntent contentIntent, ArrayList<NotificationCompat.Action> actions) {
            this.id = id;
            this.smallIcon = smallIcon;
            this.title = title;
            this.description = description;
            this.sound = sound;
            this.contentIntent = contentIntent;
            this.actions = actions;
        }
    }

    /**
     * The app default is always added first, at index 0. A null cursor leaves it as the only
     * entry.
     */
    private static ArrayList<SoundItem> getNotificationSounds(Context context) {
        ArrayList<SoundItem> sounds = new ArrayList<>();
        SmartMoneyReminderApplication app = (SmartMoneyReminderApplication) context.getApplicationContext();
        // The default's title comes from the setting, falling back to the app's name string.
        String defaultTitle = app.getConfig(context).GetString("DefaultNotificationAlertToneTitle", "Smart Money Reminder");
        sounds.add(new SoundItem(0, defaultTitle, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));

        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The id equals the index the tone will hold: with the default already in
                    // place, the first device tone gets 1.
                    sounds.add(new SoundItem(sounds.size(),
                            cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                            ringtoneManager.getRingtoneUri(cursor.getPosition())));
                }
            } finally {
                // Not managed by an activity, so it is closed here.
                cursor.close();
            }
        }
        return sounds;
    }

    /**
     * The first tone with this title; the app default when none matches, so never null.
     */
    public static SoundItem getNotificationSearchByTitle(Context context, String title) {
        // Returns the first tone whose title equals the given one; tones with a null title are
        // skipped.
        ArrayList<SoundItem> sounds = getNotificationSounds(context);
        for (int i = 0; i < sounds.size(); i++) {
            if (sounds.get(i).title != null && sounds.get(i).title.equals(title))
                return sounds.get(i);
        }
        // Index 0 always exists, because the default is added before the cursor is read.
        return sounds.get(0);
    }

    /**
     * Lists the tones with selectedId checked; OK reports the checked tone.
     */
    public static void showNotificationSoundSelection(Context context, String title, int selectedId, final OnshowNotificationSoundSelection onshowNotificationSoundSelection) {
        // The titles are kept in the same order as the tones, so the popup's index maps straight
        // back to a SoundItem.
        final ArrayList<SoundItem> sounds = getNotificationSounds(context);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < sounds.size(); i++) {
            titles.add(sounds.get(i).title);
        }

        YELMenu.showPopupRadioButtons(context, title, titles, selectedId, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int pSelectedIndex) {
                // An index outside the list, such as -1 when nothing is checked, is reported as a
                // cancel.
                if (pSelectedIndex >= 0 && pSelectedIndex < sounds.size())
                    onshowNotificationSoundSelection.onSelected(sounds.get(pSelectedIndex));
                else
                    onshowNotificationSoundSelection.onCancel();
                return true;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                onshowNotificationSoundSelection.onCancel();
                return true;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    /**
     * Shows the notification under item.id, replacing an earlier one with the same id. From API 26
     * the sound belongs to the channel, so each tone gets a channel of its own.
     */
    public static void createNotification(Context context, NotificationItem item) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id comes from the sound's URI, so notifications with the same tone share one
        // channel, and a null sound gives "reminder_silent".
        String channelId = "reminder_" + (item.sound == null ? "silent" : item.sound.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ArrayList<SoundItem> sounds = getNotificationSounds(context);
            // The channel is named after the default tone when no tone URI matches, for example
            // when the sound is null.
            String toneTitle = sounds.get(0).title;
            for (int i = 0; i < sounds.size(); i++) {
                if (sounds.get(i).UriFile != null && sounds.get(i).UriFile.equals(item.sound)) {
                    toneTitle = sounds.get(i).title;
                    break;
                }
            }
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getResources().getString(R.string.str_notification_channel_name, toneTitle),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(item.sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            // Creating a channel with an existing id leaves its sound as it was; since the id is
            // built from the URI, that sound is always the same one.
            notificationManager.createNotificationChannel(channel);
        }

        // The builder's sound applies below API 26; from API 26 the channel's sound is used
        // instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(item.smallIcon)
                .setLargeIcon(item.iconLarge)
                .setContentTitle(item.title)
                .setContentText(item.description)
                .setSound(item.sound)
                .setContentIntent(item.contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Actions may be null, in which case the notification has no buttons.
        if (item.actions != null) {
            for (int i = 0; i < item.actions.size(); i++) {
                builder.addAction(item.actions.get(i));
            }
        }

        notificationManager.notify(item.id, builder.build());
    }
}
