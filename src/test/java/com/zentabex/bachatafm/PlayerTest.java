/*
 * Drives PlayerService through its notification buttons and audio focus changes under Robolectric,
 * checking the player, its data source and the notification as AppStart.shows renders it. setUp
 * launches the three-song QUEUE, which leaves song One preparing; loaded then advances the main
 * looper by the one-second prepare time so onPrepared runs. Buttons are pressed by inflating the
 * notification's RemoteViews and clicking the view.
 */
package com.zentabex.bachatafm;

import static com.zentabex.bachatafm.AppStart.idle;
import static com.zentabex.bachatafm.AppStart.launch;
import static com.zentabex.bachatafm.AppStart.loaded;
import static com.zentabex.bachatafm.AppStart.notification;
import static com.zentabex.bachatafm.AppStart.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentabex.bachatafm.Pojo.Song;
import com.zentabex.bachatafm.extras.Config;
import com.zentabex.bachatafm.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * QUEUE is shared with AppTest; song Two has an empty album, which the notification hides, so
     * shows reports (no album).
     */
    static final ArrayList<Song> QUEUE = new Gson().fromJson("["
            + "{id:'1', song:'One', artist:'A1', album:'Album', image:'http://cdn.music-stream.example/1.jpg', url:'http://music-stream.example/1.mp3'},"
            + "{id:'', song:'Two', artist:'A2', album:'', image:'', url:'http://music-stream.example/2.mp3'},"
            + "{id:'3', song:'Three', artist:'A3', album:'', image:'', url:'http://music-stream.example/3.mp3'}]",
            new TypeToken<ArrayList<Song>>() {}.getType());

    private Context context;
    private ShadowAudioManager audio;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        service = launch(QUEUE);
    }

    /**
     * mMediaPlayer is private, so reflection reads it; after close it is null because
     * releasePlayer clears it.
     */
    private MediaPlayer player() throws Exception {
        Field field = PlayerService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service.get());
    }

    // Clicks a button of the notification's big view, as the user does
    private void press(int id) {
        // notification() is fetched again on each press, so a press after next or previous acts on
        // the notification that onPrepared rebuilt.
        press(notification().bigContentView, id);
    }

    private void press(RemoteViews views, int id) {
        views.apply(context, null).findViewById(id).performClick();
        // Runs the work that the click posted to the main looper before the test checks the
        // result.
        idle();
    }

    @Test
    public void playsTheCurrentSongOnceLoaded() throws Exception {
        assertSame(service.get(), PlayerService.mPlayerService);
        // Before the one-second prepare ends, the notification shows the loading state and the
        // player has not been started.
        assertEquals("One | A1 | Album | loading", shows());
        assertFalse(player().isPlaying());

        loaded();
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(QUEUE.get(0).getUrl()), shadowOf(player()).getDataSource());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertEquals("One | A1 | Album | pause", shows());
        assertSame(notification(), shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void refusedFocusDoesNotPlay() throws Exception {
        // Failing the next focus request makes onPrepared return before start and show the play
        // button.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        loaded();
        assertFalse(player().isPlaying());
        assertEquals("One | A1 | Album | play", shows());
    }

    @Test
    public void buttonsDriveThePlayer() throws Exception {
        loaded();
        press(R.id.not_pause);
        assertFalse(player().isPlaying());
        assertEquals("One | A1 | Album | play", shows());
        press(R.id.not_play);
        assertTrue(player().isPlaying());

        // previous from position 0 sets -1, and getCurrentPosition then reloads the stored
        // position 0, so song One is prepared again.
        press(R.id.not_prev);
        loaded();
        assertEquals("One | A1 | Album | pause", shows());

        press(R.id.not_next);
        // Right after next the buttons are disabled, and the old song's text stays with the
        // loading state until song Two is prepared.
        assertEquals("One | A1 | Album | loading disabled", shows());
        loaded();
        assertEquals("Two | A2 | (no album) | pause", shows());
        assertEquals(DataSource.toDataSource(QUEUE.get(1).getUrl()), shadowOf(player()).getDataSource());

        // The collapsed view's previous button
        press(notification().contentView, R.id.not_prev);
        // From Two at position 1, the collapsed view's previous goes back to One at position 0.
        loaded();
        assertEquals("One | A1 | Album | pause", shows());

        press(R.id.not_next);
        loaded();
        press(R.id.not_next);
        loaded();
        press(R.id.not_next);
        loaded();
        // Three nexts from One play Two and Three, then wrap past the last song back to One.
        assertEquals("One | A1 | Album | pause", shows());

        // close releases the player, abandons the same focus listener it requested, removes the
        // notification and stops the service.
        press(R.id.not_close);
        assertNull(notification());
        assertNull(player());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void tapOpensTheMainActivityWithoutASecondPlayer() throws Exception {
        // Tapping the notification opens ActivityMain with SHOWBIGPLAYER set; playerServiceStarted
        // is still true, so the activity starts no second service.
        notification().contentIntent.send();
        idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(Config.SHOWBIGPLAYER, false));

        Robolectric.buildActivity(ActivityMain.class, opened).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void focusLossPausesDuckLowersAndGainRestores() throws Exception {
        loaded();
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;

        // A duckable loss keeps playback going at a lower volume; the test only requires a value
        // between 0 and 1, and a later gain restores full volume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player().isPlaying());
        float ducked = shadowOf(player()).getLeftVolume();
        assertTrue(ducked > 0f && ducked < 1.0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(player()).getLeftVolume(), 0f);

        // A transient loss pauses playback and marks the pause as caused by focus, so the next
        // gain restarts it and the pause button shows again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        assertEquals("One | A1 | Album | play", shows());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());
        assertEquals("One | A1 | Album | pause", shows());
    }
}
