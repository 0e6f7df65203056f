/*
 * Callback contract that AudioFocusHelper uses to report focus gains and losses.
 */
package com.zentabex.bachatafm.extras;

public interface MusicFocusable {
    
    void onGainedAudioFocus();
    
    void onLostAudioFocus(boolean canDuck);
}
