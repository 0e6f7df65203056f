package com.zentabex.bachatafm.Pojo;

/**
 * A song of the play queue, read and written by Gson; url is its stream address.
 */
public class Song {

    /**
     * No setters or constructor: only Gson fills these fields by reflection. Fields missing from
     * the JSON stay null, and empty strings stay empty.
     */
    private String id;
    private String song;
    private String album;
    private String artist;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
