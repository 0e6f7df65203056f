/*
 * Keeps one ongoing player notification in step with playback. It has a collapsed layout and, from
 * Jelly Bean on, an expanded one, and each button sends a broadcast to
 * NotificationButtonsReceiver. The builder, notification, manager and both RemoteViews are static
 * fields that are built lazily and reused. A forced notification rebuild also rebuilds the
 * builder, but the builder asks for the views without forcing, so the existing RemoteViews are
 * kept. create() must run first: it stores the created flag in preferences, rebuilds the
 * notification, fills both views from Config's current song and puts PlayerService in the
 * foreground. setPause, setPlay and disableButtons then change button visibility and repost, and
 * delete clears the flag and removes the notification.
 */
package com.zentabex.bachatafm.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.zentabex.bachatafm.ActivityMain;
import com.zentabex.bachatafm.MainApplication;
import com.zentabex.bachatafm.Pojo.Song;
import com.zentabex.bachatafm.R;
import com.zentabex.bachatafm.receiver.NotificationButtonsReceiver;
import com.zentabex.bachatafm.services.PlayerService;

public class NotificationHandler {

    // Preference key for the created state
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + Config.BASENAME.toUpperCase() + ".CREATE";

    // Notification data
    public static final Integer NOTIFICATION_ID = 1;
    private static int PRIORITY_HIGH = 1;//PRIORITY BEETWEEN -2 and 2
    private static boolean create = false;
    /**
     * Channel used by every builder; on Android O and later createNotificationBuilder registers it
     * before each build.
     */
    private static String CHANNEL_ID = "com.zentabex.bachatafm.01";
    /**
     * Latest Glide target for the cover image; each image load replaces it with one bound to the
     * current views and notification.
     */
    private static NotificationTarget notificationTarget;

    // Views and Builder
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;

    // instances
    public static NotificationManagerCompat mNotificationManager;
    /**
     * Public and mutable, so other code can replace these cached instances; the getters rebuild
     * only when a field is null or a rebuild is forced.
     */
    public static Notification mNotification;
    public static NotificationCompat.Builder mNotificationBuilder;

    /**
     * The created flag lives in the TinyDB store rather than a static field, and it gates setPause
     * and disableButtons.
     */
    private static void setCreate(boolean value) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, value);
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * Forcing also rebuilds the builder, so the notification picks up the current song's title,
     * text and timestamp; a plain call returns the cached instance.
     */
    private static Notification getNotification(boolean forceCreate) {
        if (mNotification == null || forceCreate) {
            mNotification = getNotificationBuilder(forceCreate).build();
        }
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    private static NotificationCompat.Builder getNotificationBuilder(boolean forceCreate) {
        if (mNotificationBuilder == null || forceCreate) {
            mNotificationBuilder = createNotificationBuilder();
        }
        return mNotificationBuilder;
    }

    /**
     * Created on first use from the application context and kept for later notify and cancel
     * calls.
     */
    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    private static RemoteViews getSmallRemoteViews(boolean forceCreate) {
        // The init call below asks getSmallRemoteViews() without forcing, which returns the
        // instance just stored, so initialisation does not recurse.
        if (mSmallRemoteViews == null || forceCreate) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    private static RemoteViews getBigRemoteViews(boolean forceCreate) {
        if (mBigRemoteViews == null || forceCreate) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }

        return mBigRemoteViews;
    }

    /**
     * Wires each button to a broadcast whose action is one of Config's NOTIFICATION_* constants.
     * PendingIntents are matched on the intent's action among other fields, so the five broadcasts
     * stay distinct under the shared request code 0.
     */
    private static void initSmallRemoteViews() {

        // Close
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                        MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_CLOSE), 0));

        // Play
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                        MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PLAY), 0));

        // Pause / Stop
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                        MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PAUSE), 0));

        // Next
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                        MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_NEXT), 0));

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                        MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PREVIOUS), 0));

        // Starts in the loading state: spinner shown, and play and pause both hidden until setPlay
        // or setPause chooses one.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        setupUIPlayer(getSmallRemoteViews());
    }

    private static void initBigRemoteViews() {

        // The expanded layout is attached as bigContentView, which exists only from Jelly Bean on,
        // so older versions skip it entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Close
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                            MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_CLOSE), 0));

            // Play
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                            MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PLAY), 0));

            // Pause / Stop
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                            MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PAUSE), 0));

            // Next
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                            MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_NEXT), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(
                            MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PREVIOUS), 0));

            // Same loading state as the small view, plus the enabled next and previous buttons
            // that disableButtons may have replaced with their disabled versions.
            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

            setupUIPlayer(getBigRemoteViews());
        }
    }

    private static void setupUIPlayer(RemoteViews remoteViews) {
        // Config.getCurrentPosition() resets an out-of-range saved position to 0, but the current
        // list must hold at least one song for this get to succeed.
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());

        remoteViews.setTextViewText(R.id.not_song, song.getSong());

        // A null or empty album hides the album line and blanks its text instead of leaving an
        // empty row.
        if (song.getAlbum() == null || song.getAlbum().length() == 0) {
            remoteViews.setViewVisibility(R.id.not_album, View.GONE);
            remoteViews.setTextViewText(R.id.not_album, "");
        } else {
            remoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            remoteViews.setTextViewText(R.id.not_album, song.getAlbum());
        }

        remoteViews.setTextViewText(R.id.not_artist, song.getArtist());
        // An empty id selects the bundled default artwork; any other id loads song.getImage() with
        // that artwork as the placeholder.
        if (!song.getId().equals("")) {
            putImageRemoteView(MainApplication.getAppContext(), remoteViews, song.getImage());
        } else {
            putDefaultImageRemoteView(MainApplication.getAppContext(), remoteViews);
        }
    }

    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteViews) {

        try {
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.not_image,
                    remoteViews,
                    getNotification(),
                    NOTIFICATION_ID);

            // Glide loads the bitmap asynchronously into R.id.not_image of these views through the
            // NotificationTarget, which reposts the notification under NOTIFICATION_ID when the
            // image arrives.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.ic_music_default)
                    .into(notificationTarget);
        } catch (Exception e) {
            // Failures are printed and swallowed, so the views keep whatever image they already
            // had.
            e.printStackTrace();
        }
    }

    private static void putImageRemoteView(Context context, RemoteViews remoteViews, String path) {

        try {
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.not_image,
                    remoteViews,
                    getNotification(),
                    NOTIFICATION_ID);

            // The placeholder fills the image slot while the remote image is loading.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(path)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_music_default)
                    )
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NotificationCompat.Builder createNotificationBuilder() {

        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        Intent notificationIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        notificationIntent.putExtra(Config.SHOWBIGPLAYER, true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent and refreshes its extras. A tap opens
        // ActivityMain with SHOWBIGPLAYER set, and SINGLE_TOP with CLEAR_TOP reuses an existing
        // instance instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "mixbachata_chanel_name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("mixbachata_chanel_description");
            // Creating a channel that already exists with this ID does not add a second one. The
            // null sound keeps posts on this channel silent.
            channel.setSound(null, null);
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // setContent takes the cached small views. setOngoing(true) with setAutoCancel(false)
        // keeps the notification until code removes it. The title, text and ticker all read "song
        // - artist".
        return new NotificationCompat.Builder(MainApplication.getAppContext(),CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setContent(getSmallRemoteViews())
                .setContentText(song.getSong() + " - " + song.getArtist())
                .setContentTitle(song.getSong() + " - " + song.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(song.getSong() + " - " + song.getArtist())
                .setContentIntent(pendingIntent);
    }

    /**
     * Uses PlayerService.mPlayerService with no null check, and unlike the update methods it does
     * not catch exceptions.
     */
    public static Notification create() {
        Config.imageToLoad = 2;

        setCreate(true);

        // FLAG_NO_CLEAR stops a clear-all from removing the notification; it is set again on each
        // freshly forced build.
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

        // Re-running init on the cached views resets the click intents, the loading state and the
        // song text for the current song.
        initSmallRemoteViews();
        initBigRemoteViews();

        // The rebuilt notification does not carry the expanded view, so it is attached here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getNotification().bigContentView = getBigRemoteViews();

        // Posting through startForeground with the fixed NOTIFICATION_ID replaces any earlier
        // player notification instead of adding another one.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
        return getNotification();
    }

    public static void setPause() {
        try {
            // Does nothing unless create() or setPlay() has stored the flag.
            if (getCreate()) {
                // The notification is rebuilt first, then the cached views are updated and the
                // expanded one is reattached before reposting.
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // Calling startForeground again reposts the updated notification and keeps the
                // service in the foreground while paused.
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlay() {
        try {
            // Stores the created flag first, so later setPause and disableButtons calls act again
            // after a delete().
            setCreate(true);

            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the disabled previous button and the loading spinner in both layouts, and the disabled
     * next button in the expanded one only.
     */
    public static void disableButtons() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // stopForeground(false) lets the service leave the foreground but keeps the
                // notification; notify then reposts it under the same ID with the new views.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so later setPause and disableButtons calls do nothing, then
     * stopForeground(true) removes the foreground notification.
     */
    public static void delete() {
        try {
            setCreate(false);
            PlayerService.mPlayerService.stopForeground(true);
            // The cancel is guarded by the application context because getNotificationManager
            // builds the manager from it on first use.
            if (MainApplication.getAppContext() != null)
                getNotificationManager().cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
