/*
 * A Track that also carries a music type, a lock flag that can change after creation, a string
 * resource for its display name and an index.
 */
package com.rallania.stresslesscards;

import android.content.Context;

import com.rallania.common.musicplayer.Track;

public class AudioTrack extends Track {

    private MusicTracks.MusicType musicType;
    private boolean locked;
    private int nameResId;
    /**
     * Defaults to 1, but the only constructor always overwrites it with the given index.
     */
    private int index = 1;

    public AudioTrack(MusicTracks.MusicType musicType, boolean locked, int nameResId, String title, String artist, String source, String genre, int index) {
        super(title, artist, source, genre);
        this.index = index;
        this.musicType = musicType;
        this.locked = locked;
        this.nameResId = nameResId;
    }

    /**
     * Reads nameResId from the context's resources, so the name follows the device locale.
     */
    public String getLocalizedName(Context context) {
        return context.getResources().getString(nameResId);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getIndex() {
        return index;
    }

    public MusicTracks.MusicType getMusicType() {
        return musicType;
    }

    public boolean isLocked() {
        return locked;
    }
}
