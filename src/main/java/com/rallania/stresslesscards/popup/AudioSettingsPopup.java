/*
 * Popup listing every MusicTracks entry for choosing a music track. The static selectedTrack
 * outlives instances: create may seed it, init copies it into chosenTrack, row clicks change
 * chosenTrack, and confirm writes it back. When the locked flag is true, every track is unlocked
 * first. When it is false, pressing OK on a locked track shows a toast and keeps the popup open.
 */
package com.rallania.stresslesscards.popup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.AudioTrack;
import com.rallania.stresslesscards.MusicTracks;
import com.rallania.stresslesscards.R;

import java.util.Arrays;
import java.util.List;

public class AudioSettingsPopup extends BasePopup {

    private boolean locked;

    public interface TrackSelectListener {
        void onTrackSelected(AudioTrack track);
    }

    /**
     * Shared by all instances and starts as the first entry of MusicTracks.tracks.
     */
    public static AudioTrack selectedTrack = MusicTracks.tracks[0];

    private TrackSelectListener listener;

    private AudioSettingsPopup(View parent, boolean locked, AudioTrack selected) {
        super(parent, R.layout.audio_settings_popup, R.id.audio_settings_popup);
        this.locked = locked;
        // A null selection keeps whatever the static field held before.
        if (selected != null) {
            selectedTrack = selected;
        }
    }

    public static AudioSettingsPopup create(View parent, boolean locked, AudioTrack selected) {
        AudioSettingsPopup popup = new AudioSettingsPopup(parent, locked, selected);
        // init runs right after construction, so the list and buttons exist before the caller gets
        // the popup.
        popup.init();
        return popup;
    }

    @Override
    public void onOkClick(View view) {
        if (!locked && chosenTrack.isLocked()) {
            // toast about lock
            Toast.makeText(getContentView().getContext(), R.string.audio_track_is_locked, Toast.LENGTH_LONG).show();
            return;
        }
        super.onOkClick(view);
    }

    public void setListener(TrackSelectListener listener) {
        this.listener = listener;
    }

    AudioTrackAdapter adapter;
    AudioTrack chosenTrack;

    @Override
    public void init() {
        super.init();
        chosenTrack = selectedTrack;
        // create adapter and populate list
        List<AudioTrack> tracks = Arrays.asList(MusicTracks.tracks);
        // unlock all tracks
        if (locked) {
            // The list wraps the shared MusicTracks array, so unlocking changes those track
            // objects for every later reader.
            for (AudioTrack track : tracks) {
                if (track.isLocked()) {
                    track.setLocked(false);
                }
            }
        }
        adapter = new AudioTrackAdapter(rootView.getContext(), tracks, selectedTrack.getMusicType());
        final ListView listView = (ListView) rootView.findViewById(R.id.audio_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AudioTrackAdapter tags each row with its MusicType, which lets the previous tick
                // be found and hidden. The lookup returns null when that row is not on screen.
                View old = listView.findViewWithTag(chosenTrack.getMusicType());
                if (old != null) {
                    View img = old.findViewById(R.id.audio_track_selected);
                    img.setVisibility(View.INVISIBLE);
                }
                chosenTrack = (AudioTrack) adapter.getItem(position);
                View img = view.findViewById(R.id.audio_track_selected);
                img.setVisibility(View.VISIBLE);
                if (listener != null) {
                    // The listener hears about each click right away, before OK is pressed.
                    listener.onTrackSelected(chosenTrack);
                }
            }
        });

        cancelButton = rootView.findViewById(R.id.cancel_button);
        okButton = rootView.findViewById(R.id.ok_button);
        setupButtons();

    }

    @Override
    public void confirm() {
        // Only here is chosenTrack copied into the shared selectedTrack.
        selectedTrack = chosenTrack;
        super.confirm();
    }

    public AudioTrack getChosenTrack() {
        return chosenTrack;
    }
}
