/*
 * Sends each notification button broadcast, chosen by its action, to the PlayerService instance
 * held in the service's static field. Unknown actions fall through to the empty default and do
 * nothing.
 */
package com.zentabex.bachatafm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentabex.bachatafm.extras.Config;
import com.zentabex.bachatafm.services.PlayerService;

/**
 * Passes the player notification's buttons on to the running player service.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerService service = PlayerService.mPlayerService;
        // The static field is null before the service's onCreate and after its onDestroy, so a
        // click that arrives then is dropped and starts no playback.
        if (service == null || intent.getAction() == null)
            return;

        switch (intent.getAction()) {
            case Config.NOTIFICATION_PLAY:
                service.play();
                break;
            case Config.NOTIFICATION_PAUSE:
                service.pause();
                break;
            case Config.NOTIFICATION_NEXT:
                service.next();
                break;
            case Config.NOTIFICATION_PREVIOUS:
                service.previous();
                break;
            case Config.NOTIFICATION_CLOSE:
                service.close();
                break;
            default:
        }
    }
}
