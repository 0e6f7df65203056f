package com.zentabex.bachatafm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentabex.bachatafm.Pojo.Song;
import com.zentabex.bachatafm.extras.Config;
import com.zentabex.bachatafm.extras.NotificationHandler;
import com.zentabex.bachatafm.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts the app under Robolectric, the Android host here (see README):
 * mvn -B -q test -Dtest=AppStart -Dqueue=songs.json
 * The tests start it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The queue file defaults to sample-queue.json, relative to the working directory.
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("queue", "sample-queue.json"))),
                StandardCharsets.UTF_8);
        ArrayList<Song> queue = new Gson().fromJson(json, new TypeToken<ArrayList<Song>>() {}.getType());
        launch(queue);
        loaded();
        System.out.println("Notification: " + shows());
    }

    /**
     * Saves the queue as a previous run would have, registers each song's url with Robolectric's
     * MediaPlayer (each takes a second to prepare), launches ActivityMain and starts the
     * PlayerService that it started (null if none).
     */
    static ServiceController<PlayerService> launch(ArrayList<Song> queue) throws Exception {
        // Statics outlive the previous test's application in this JVM: clear them as a new process would
        Field preference = Config.class.getDeclaredField("Preference");
        preference.setAccessible(true);
        preference.set(null, null);
        NotificationHandler.mNotificationManager = null;
        // An empty list makes getCurrentData reload the queue saved below.
        Config.mCurrentData = new ArrayList<>();
        // -1 makes getCurrentPosition reload the stored position.
        Config.mCurrentPosition = -1;
        Config.playerServiceStarted = false;
        PlayerService.mPlayerService = null;

        // Each song lasts 180000 ms and takes 1000 ms to prepare, which is why loaded waits one
        // second.
        for (Song song : queue)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(180000, 1000));
        // Saved before the activity starts, because ActivityMain only starts the player when the
        // stored queue is not empty.
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, queue);

        Robolectric.buildActivity(ActivityMain.class).setup();
        // Robolectric only records startService calls, so the service is built and started by
        // hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null)
            return null;
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, started)
                .create().startCommand(0, 1);
        // Runs queued main-looper work but not the one-second prepare, so the song is still
        // loading.
        idle();
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the song that is preparing finish loading. */
    static void loaded() {
        // One second matches the prepare delay set in launch; a shorter wait leaves the song
        // loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The player's notification as the notification manager holds it, null when there is none. */
    static Notification notification() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationHandler.NOTIFICATION_ID);
    }

    /** What the player's notification shows: title, artist, album, and play, pause or loading. */
    static String shows() {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = notification();
        if (notification == null)
            return "none";
        // The RemoteViews must be inflated into real views before their visibility and text can be
        // read.
        View view = notification.bigContentView.apply(context, null);
        String shown = "";
        if (view.findViewById(R.id.not_play).getVisibility() == View.VISIBLE) shown += " play";
        if (view.findViewById(R.id.not_pause).getVisibility() == View.VISIBLE) shown += " pause";
        if (view.findViewById(R.id.not_loading_song).getVisibility() == View.VISIBLE) shown += " loading";
        // The disabled next button is visible only while next or previous is loading a song.
        if (view.findViewById(R.id.not_next_disabled).getVisibility() == View.VISIBLE) shown += " disabled";
        TextView album = view.findViewById(R.id.not_album);
        return ((TextView) view.findViewById(R.id.not_song)).getText() + " | "
                + ((TextView) view.findViewById(R.id.not_artist)).getText() + " | "
                + (album.getVisibility() == View.VISIBLE ? album.getText() : "(no album)") + " |" + shown;
    }
}
