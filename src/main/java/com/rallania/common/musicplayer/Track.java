package com.rallania.common.musicplayer;

/**
 * A playable item: its source is an asset path, for example "audio/maljat_10min.mp3".
 */
public class Track {
    private final String title;
    private final String artist;
    private final String source;
    private final String genre;

    public Track(String title, String artist, String source, String genre) {
        this.title = title;
        this.artist = artist;
        this.source = source;
        this.genre = genre;
    }

    public String getSource() {
        return source;
    }
}
