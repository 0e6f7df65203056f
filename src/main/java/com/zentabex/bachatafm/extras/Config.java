/*
 * Holds app-wide constants and shared, mutable player state as static fields: server addresses,
 * broadcast action names, preference keys, API paths, intent extra keys, the current song list and
 * the current position. getPreference lazily creates a single TinyDB on the application context.
 * getCurrentData and getCurrentPosition fall back to the values saved under PLAYER_CURRENT_DATA
 * and PLAYER_CURRENT_POSITION when the in-memory copies are empty or unset. Any class can read or
 * write the public statics, so together they act as the playback state shared across the app.
 */
package com.zentabex.bachatafm.extras;

import android.content.Context;
import android.content.Intent;

import com.zentabex.bachatafm.MainApplication;
import com.zentabex.bachatafm.Pojo.Artist;
import com.zentabex.bachatafm.Pojo.Song;

import java.util.ArrayList;

public class Config {

    // Config values
    public static final String BASENAME = "mixbachata";
    public static final String BASE_PACKAGE_NAME = "com.zentabex.bachatafm.";
    public static final String SERVER = "music-stream.example";
    public static final String DOMAIN = "http://www.music-stream.example";

    public static final String CDN_DOMAIN = "http://cdn.music-stream.example/artists/";
    public static final String BASE_URL = "http://api.music-stream.example/";
    /**
     * Derived from BASE_URL, so changing the base address changes this value and every key built
     * from it.
     */
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";
    /**
     * These device metrics start at 0 and nothing in this class assigns them.
     */
    public static int deviceDensityDpi;
    public static int deviceWidth;
    public static int deviceHeight;
    public static final int MinWidthDevice = 480;

    // Services
    public static final String PLAYER_BASE_SERVICE = "com.zentabex.bachatafm.";
    /**
     * NotificationHandler uses these notification actions as the actions of the broadcasts its
     * buttons send to NotificationButtonsReceiver.
     */
    public static final String NOTIFICATION_PLAY = "com.zentabex.bachatafm.notification.PLAY";
    public static final String NOTIFICATION_CLOSE = "com.zentabex.bachatafm.notification.CLOSE";
    public static final String NOTIFICATION_PAUSE = "com.zentabex.bachatafm.notification.PAUSE";
    public static final String NOTIFICATION_NEXT = "com.zentabex.bachatafm.notification.NEXT";
    public static final String NOTIFICATION_PREVIOUS = "com.zentabex.bachatafm.notification.PREVIOUS";
    public static final String PLAYER_SERVICE_UPDATE = "com.zentabex.bachatafm.UPDATE_PLAYER";
    public static final String PLAYER_SERVICE_FINISH = "com.zentabex.bachatafm.END_PLAYER";
    public static final String PLAYER_SERVICE_REFRESH_REPRO = "com.zentabex.bachatafm.action.UPDATE_REPRO";
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = "com.zentabex.bachatafm.action.UPDATE_PLAY_PAUSE";

    // Image to load
    public static int imageToLoad = 2;

    // Preference cache
    public static final String CacheName = "mixbachata.com_CacheMN";
    public static final String CacheExpireList = "mixbachata.com_CacheExpire_List";
    public static final String CacheExpireInterstitial = "mixbachata.com_CacheExpire";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    /**
     * Embeds CACHE_VERSION, which is itself a full URL, so this key changes whenever BASE_URL
     * changes.
     */
    public static final String ADVERTISING_LIST_OWN = "mixbachata.com" + ".ADVERTISING_LIST_OWN." + CACHE_VERSION;
    /**
     * The trailing space is part of the key, so readers and writers must use this constant instead
     * of retyping the text.
     */
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";
    public static final String ALBUM = "ALBUM";
    public static final String SEARCH = "SEARCH";
    public static final String OTHER = "OTHER";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    public static final String LIST_OTHERS_2 = "LIST_OTHERS_2";
    public static final String HOME = "HOME";
    public static final String TOP_ARTISTS = "/artists-top.json";
    public static final String FULL_SEARCH = "/full-search.json";

    // CACHE VALUES
    public static final int cacheMinDurationList = 6 * 60; // Cache 6 hours (360 in minutes)
    public static final int cacheDurationInterstitial = 13; // Cache 13 min For interstitial
    /**
     * 4 * 60 evaluates to 240, the same value as intervalAdOwnMinWhenExit.
     */
    public static final int intervalAdOwnMin = 4 * 60; // Interval to show ADS OWN
    public static final int intervalAdOwnMinWhenExit = 4 * 60; // Interval to show ADS OWN when exit

    // if action show interstitial
    public static boolean ShowInterstitial = false;
    /**
     * Mutable static flags shared by every class that reads Config.
     */
    public static boolean GetExpireList = false;

    // Time to Load Interstitial
    public static final int timeToLoadInterstitial = 2000;

    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";

    // API paths
    public static final String UPGRADE_URL = "/upgrade.admin";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String ARTIST_URL = "/artist.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";

    // objects
    public static Artist CURRENT_ARTIST;


    //INTENTS
    public static final String GENRE = "GENRE";
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String ARTIST = "ARTIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    /**
     * Null until some caller assigns it.
     */
    public static String CURRENT_FRAGMENT;
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    /**
     * Starts empty, so the first getCurrentData call loads the saved list from preferences.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<>();
    /**
     * -1 means the position has not been loaded yet; getCurrentPosition reads the saved value only
     * while this is negative.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";

    public static final String PLAYER_CURRENT_INDEX = "player_current_index";
    public static final String PLAYER_LIST = "player_list";

    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    /**
     * Not final despite being used as a key; NotificationHandler puts it as a true extra on the
     * notification's tap intent.
     */
    public static String SHOWBIGPLAYER = "showbigplayer";
    public static boolean playerServiceStarted = false;
    public static boolean playerShufleActive = false;

    public static Intent serviceIntent;

    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";

    public static boolean availableOwnAds = true;

    /**
     * Stays null until the first getPreference call creates it.
     */
    private static TinyDB Preference;

    // Preference
    public static TinyDB getPreference() {
        // The first call needs MainApplication.getAppContext() to return a context; every later
        // call reuses the same instance.
        if (Preference == null) {
            Context context = MainApplication.getAppContext();
            Preference = new TinyDB(context);
        }
        return Preference;
    }

    // Current data array
    public static ArrayList<Song> getCurrentData() {
        // A null or empty list triggers a reload from preferences, so while the list stays empty
        // each call goes back to the store.
        if (mCurrentData == null || mCurrentData.size() <= 0) {
            mCurrentData = getPreference().getListObject(PLAYER_CURRENT_DATA, Song.class);
        }

        return mCurrentData;
    }

    // current position
    public static int getCurrentPosition() {
        // Only a negative value triggers the read, and a missing saved value defaults to 0.
        if (mCurrentPosition < 0)
            mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION, 0);

        // in case bigpos
        if (mCurrentPosition >= getCurrentData().size())
            mCurrentPosition = 0;

        // By this point an out-of-range value has been reset, e.g. a saved 5 with a 3-song list
        // becomes 0, and the reset is stored in the field for later calls.
        return mCurrentPosition;
    }
}
