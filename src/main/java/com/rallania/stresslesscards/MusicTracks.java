/*
 * Lists the built-in audio choices and the numeric codes used to store a music type or exercise
 * mode as an int. Each fromInt maps the codes 0 to 2 to its constants and falls back to a default
 * for any other value, so an out-of-range stored value never throws.
 */
package com.rallania.stresslesscards;

public class MusicTracks {
    /**
     * The MusicType codes are not the array indices: SoundBowls (code 1) sits at index 0 and
     * NoMusic (code 0) at index 2, so look tracks up by type rather than by code.
     */
    public final static AudioTrack[] tracks = new AudioTrack[]{
            new AudioTrack(MusicType.SoundBowls,
                    false,
                    R.string.sound_bowls_track,
                    "Sound Bowls (10 min)",
                    "",
                    "audio/maljat_10min.mp3",
                    "Sound Bowls 10 min", 1),
            new AudioTrack(MusicType.MeditationMusic,
                    true,
                    R.string.relaxing_meditation_track,
                    "Relaxing Meditation (10 min)",
                    "",
                    "audio/relaxing_meditation_5min.mp3",
                    "Relaxing meditation 10 min", 2),
            new AudioTrack(MusicType.NoMusic,
                    false,
                    R.string.no_music_track,
                    "No Music",
                    "",
                    "",
                    "No music", 1)
    };

    public enum MusicType {
        NoMusic(0),
        SoundBowls(1),
        MeditationMusic(2);

        private final int mId;

        MusicType(int id) {
            mId = id;
        }

        public static MusicType fromInt(int id) {
            switch (id) {
                case 0:
                    return NoMusic;
                case 1:
                    return SoundBowls;
                case 2:
                    return MeditationMusic;
            }
            // Unknown codes, such as 7 or −1, give SoundBowls rather than NoMusic.
            return SoundBowls;
        }

        public int getValue() {
            return mId;
        }
    }

    public enum ExerciseMode{
        ExerciseAndMusic(0),
        ExerciseOnly(1),
        MusicOnly(2);

        private final int mId;

        ExerciseMode(int id){
            mId = id;
        }

        public static ExerciseMode fromInt(int id) {
            switch (id) {
                case 0:
                    return ExerciseAndMusic;
                case 1:
                    return ExerciseOnly;
                case 2:
                    return MusicOnly;
            }
            // Unknown codes fall back to ExerciseAndMusic, the mode with code 0.
            return ExerciseAndMusic;
        }

        public int getValue() {
            return mId;
        }
    }
}
