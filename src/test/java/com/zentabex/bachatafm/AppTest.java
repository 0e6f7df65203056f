/*
 * Checks the launcher's start conditions and the saving of queue and position under Robolectric.
 * Every test goes through AppStart.launch, which clears the statics and saves the given queue as a
 * previous run would, so each test starts as a fresh process would.
 */
package com.zentabex.bachatafm;

import static com.zentabex.bachatafm.AppStart.launch;
import static com.zentabex.bachatafm.PlayerTest.QUEUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentabex.bachatafm.extras.CheckInternetConnection;
import com.zentabex.bachatafm.extras.Config;
import com.zentabex.bachatafm.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void startResumesTheSavedQueue() throws Exception {
        // Robolectric ran MainApplication's onCreate while building the test application, so the
        // stored context is that application.
        assertEquals(context, MainApplication.getAppContext());
        launch(QUEUE);
        assertEquals(PlayerService.class.getName(), Config.serviceIntent.getComponent().getClassName());
        assertTrue(Config.playerServiceStarted);
    }

    @Test
    public void startStartsNothingWithoutNetworkOrQueue() throws Exception {
        // An empty saved queue fails the size check in ActivityMain, no service intent is started,
        // and launch returns null.
        assertNull(launch(new ArrayList<>()));
        // The network stays removed for the rest of this test, and the second launch saves QUEUE
        // again, so the missing network alone keeps the service from starting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(launch(QUEUE));
    }

    @Test
    public void queueAndPositionOutliveARestart() throws Exception {
        launch(QUEUE);
        // A new queue handed to the player, which then moves on
        Config.mCurrentData = new ArrayList<>(QUEUE.subList(1, 3));
        // next moves from position 0 to 1 of the two-song queue, and playSong saves both queue and
        // position before preparing.
        PlayerService.mPlayerService.next();

        // Clearing the in-memory queue and position forces the getters to read back what playSong
        // stored: songs Two and Three at position 1.
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        assertEquals("Two", Config.getCurrentData().get(0).getSong());
        assertEquals(2, Config.getCurrentData().size());
        assertEquals(1, Config.getCurrentPosition());

        // A stored position of 2 is past the end of the two-song queue, so getCurrentPosition
        // falls back to 0.
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 2);
        Config.mCurrentPosition = -1;
        assertEquals(0, Config.getCurrentPosition());
    }

    @Test
    public void connectingCountsAsConnected() {
        CheckInternetConnection check = new CheckInternetConnection(context);
        // A network that is only connecting, not yet connected, still passes the check.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(check.isConnectingToInternet());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(check.isConnectingToInternet());
    }
}
