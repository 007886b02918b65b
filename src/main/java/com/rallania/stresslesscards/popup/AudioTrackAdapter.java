/*
 * List adapter for AudioTrack rows. Each row shows the localized name, a lock icon when the track
 * is locked, and a tick when its music type matches the one given at construction. Each row is
 * tagged with its MusicType, so AudioSettingsPopup can find it later with findViewWithTag.
 */
package com.rallania.stresslesscards.popup;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallania.stresslesscards.AudioTrack;
import com.rallania.stresslesscards.MusicTracks;
import com.rallania.stresslesscards.R;

import java.util.List;

public class AudioTrackAdapter extends BaseAdapter {

    private View selectedView;
    private Context context;
    private List<AudioTrack> tracks;

    private MusicTracks.MusicType selectedMusicType;

    public AudioTrackAdapter(Context context, List<AudioTrack> tracks, MusicTracks.MusicType selectedMusicType) {
        this.context = context;
        this.tracks = tracks;
        this.selectedMusicType = selectedMusicType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tracks != null ? tracks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the music type's numeric value, not the position.
        return ((AudioTrack)getItem(position)).getMusicType().getValue();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again, its icons first hidden as the layout has them.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.audio_list_item, parent, false);
        }
        convertView.findViewById(R.id.audio_track_lock).setVisibility(View.GONE);
        convertView.findViewById(R.id.audio_track_selected).setVisibility(View.INVISIBLE);
        AudioTrack item = (AudioTrack) getItem(position);
        // The tag lets AudioSettingsPopup locate this row by music type to clear its tick.
        convertView.setTag(item.getMusicType());
        TextView text = (TextView) convertView.findViewById(R.id.audio_list_item_text);
        text.setText(item.getLocalizedName(context));
        if (item.isLocked()) {
            convertView.findViewById(R.id.audio_track_lock).setVisibility(View.VISIBLE);
            Log.d("Track is not free", item.getSource() + " Position: " + position);
        }
        // Compares with the type fixed at construction. Clicks in the popup do not change this
        // field.
        if (item.getMusicType() == selectedMusicType) {
            convertView.findViewById(R.id.audio_track_selected).setVisibility(View.VISIBLE);
            selectedView = convertView;
        }
        Log.d("Track: ", item.getMusicType().name());
        return convertView;
    }
}
