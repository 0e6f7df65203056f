/*
 * Starts the player service from the launcher only when a network is active or connecting, a saved
 * queue has songs, and the service has not already marked itself started, so reopening the app
 * while playing starts no second player.
 */
package com.zentabex.bachatafm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentabex.bachatafm.extras.CheckInternetConnection;
import com.zentabex.bachatafm.extras.Config;
import com.zentabex.bachatafm.services.PlayerService;

/**
 * The launcher: resumes the saved queue in the player service when a network is there.
 */
public class ActivityMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCurrentData reads back the queue the player saved when the in-memory queue is empty,
        // so an earlier run's songs count here.
        if (new CheckInternetConnection(this).isConnectingToInternet()
                && Config.getCurrentData().size() > 0 && !Config.playerServiceStarted) {
            Config.serviceIntent = new Intent(this, PlayerService.class);
            startService(Config.serviceIntent);
        }
    }
}
