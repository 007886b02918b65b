/*
 * Popup shown during playback with the exercise name and the music track title, and a stop button
 * that serves as the OK button.
 */
package com.rallania.stresslesscards.popup;

import android.view.View;
import android.widget.TextView;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.R;

public class PlayPopup extends BasePopup {

    private String trackTitle;
    String exerciseName;

    private PlayPopup(View parent) {
        super(parent, R.layout.play_popup, R.id.play_popup);
    }

    public static PlayPopup create(View parent) {
        PlayPopup popup = new PlayPopup(parent);
        popup.init();
        return popup;
    }

    private void populate() {

        // A null field leaves the layout's own text, which is the case when init calls populate.
        if (exerciseName != null) {
            TextView header = (TextView) getContentView().findViewById(R.id.play_popup_exercise_header);
            header.setText(exerciseName);
        }

        if (trackTitle != null) {
            TextView track = (TextView) getContentView().findViewById(R.id.play_popup_music_track_title);
            // The track title gets a "+" prefix, so "Rain" shows as "+Rain".
            track.setText("+" + trackTitle);
        }
    }

    /**
     * Sets both fields before populate so the texts are in place when the popup appears.
     */
    public void showPlayInfo(String exerciseName, String trackTitle) {
        this.exerciseName = exerciseName;
        this.trackTitle = trackTitle;
        populate();
        super.show();
    }

    @Override
    public void init() {
        super.init();
		okButton = rootView.findViewById(R.id.stop_button);
        setupButtons();
        populate();
    }
}
