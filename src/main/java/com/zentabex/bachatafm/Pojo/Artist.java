package com.zentabex.bachatafm.Pojo;

/**
 * An artist; only the type of Config.CURRENT_ARTIST.
 */
public class Artist {
}
