/*
 * Unit checks of the card model, using card numbers to trace filtering, parceling, XML parsing,
 * pager locking, audio row recycling and the audio selection popup. The order in which CardFilter
 * flags are set matters, because the flags are static; AppCase clears them before each test. The
 * popup test runs the main looper so the popup's list can fill before a row is clicked.
 */
package com.rallania.stresslesscards;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallania.stresslesscards.popup.AudioSettingsPopup;
import com.rallania.stresslesscards.popup.AudioTrackAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardRulesTest extends AppCase {

    /**
     * Builds a bare card with only number, favorite flag and audio id, enough for the filter.
     */
    private static Card card(int number, boolean favorite, String audioId) {
        Card card = new Card();
        card.setNumber(number);
        card.setFavorite(favorite);
        card.setAudioId(audioId);
        return card;
    }

    /**
     * Reduces cards to numbers so both order and membership can be compared.
     */
    private static List<Integer> numbers(List<Card> cards) {
        List<Integer> numbers = new ArrayList<>();
        for (Card card : cards)
            numbers.add(card.getNumber());
        return numbers;
    }

    @Test
    public void filterKeepsTheCardsThatMeetEveryActiveFlagInTheirOrder() {
        // Favorites only keeps 1 and 2. Adding music only leaves 1. Music only alone keeps 1 and
        // 3, so a null or empty audio id counts as no audio.
        List<Card> cards = Arrays.asList(card(1, true, "a.mp3"), card(2, true, null), card(3, false, "b.mp3"), card(4, false, ""));
        assertEquals(Arrays.asList(1, 2, 3, 4), numbers(CardFilter.filterCards(cards)));
        CardFilter.setFavoritesOnly(true);
        assertEquals(Arrays.asList(1, 2), numbers(CardFilter.filterCards(cards)));
        CardFilter.setMusicOnly(true);
        assertEquals(Arrays.asList(1), numbers(CardFilter.filterCards(cards)));
        CardFilter.setFavoritesOnly(false);
        assertEquals(Arrays.asList(1, 3), numbers(CardFilter.filterCards(cards)));
    }

    @Test
    public void parcelCarriesEveryFieldOfACard() {
        Card card = card(7, true, "quiet.mp3");
        // The line break and run of spaces collapse, giving the numbered title "7. Quiet Place".
        card.setTitle("Quiet\n   Place");
        card.setBody("Imagine a place.");
        card.setCustomName("Share me");
        card.setLocked(true);
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // The parcel is rewound so the read starts at the first written value.
        parcel.setDataPosition(0);
        Card copy = Card.CREATOR.createFromParcel(parcel);

        assertEquals("7. Quiet Place", copy.getNumberedTitle());
        assertEquals("Imagine a place.", copy.getBody());
        // The media source is the audio id with the "audio/" folder prefixed.
        assertEquals("audio/quiet.mp3", copy.toMediaItem().getSource());
        assertEquals("Share me", copy.getDisplayName());
        assertTrue(copy.isFavorite() && copy.isLocked());
    }

    @Test
    public void parserCollapsesWhiteSpaceKeepsParagraphBreaksAndMarksStoredFavorites() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(context).addFavorite(3);
        // Number 99 matches no card, so it must not add a card or break parsing. The file still
        // yields 8 cards.
        DatabaseHelper.getInstance(context).addFavorite(99);
        SparseArray<Card> cards = CardXmlParser.parseCards(context.getResources().getXml(R.xml.exercisecards), context);

        assertEquals(8, cards.size());
        // Runs of white space become single spaces, while the blank line between paragraphs
        // survives as two line breaks.
        assertEquals("Sit comfortably and close your eyes. Breathe in slowly through your nose while you count to"
                + " four.\n\nBreathe out through your mouth while you count to six. Repeat ten times.", cards.get(1).getBody());
        // A single line break inside the body is kept as well.
        assertEquals("Pull your shoulders up to your ears and hold them there for five seconds.\n"
                + "Let them drop and feel the weight fall away.", cards.get(2).getBody());
        assertTrue(cards.get(3).isFavorite());
        assertFalse(cards.get(2).isFavorite() || cards.get(2).hasAudio());
        assertEquals("Shoulder Drop", cards.get(2).getDisplayName());
    }

    @Test
    public void fullVersionPagerLocksNoCard() {
        // Ten pages are 8 cards plus the two leading pages. In the full version none of them
        // reports a lock.
        CardPagerAdapter adapter = new CardPagerAdapter(RuntimeEnvironment.getApplication(), null, true, "Sound Bowls");
        assertEquals(10, adapter.getCount());
        for (int position = 0; position < adapter.getCount(); position++)
            assertFalse(adapter.isLocked(position));
    }

    @Test
    public void audioRowRecycledForAnotherTrackShowsThatTrack() {
        Context context = RuntimeEnvironment.getApplication();
        AudioTrackAdapter adapter = new AudioTrackAdapter(context, Arrays.asList(MusicTracks.tracks), MusicTracks.MusicType.NoMusic);
        // The row built for position 2 is passed back as the recycled view for position 1. Its
        // tag, text, lock and selection marks must all switch to track 1.
        View row = adapter.getView(1, adapter.getView(2, null, new ListView(context)), new ListView(context));
        assertEquals(MusicTracks.MusicType.MeditationMusic, row.getTag());
        assertEquals("Relaxing Meditation", ((TextView) row.findViewById(R.id.audio_list_item_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_track_lock).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.audio_track_selected).getVisibility());
    }

    private static void showAudioPopup(View parent) {
        AudioSettingsPopup.create(parent, true, null).show();
        // Running the main looper lets the popup's list create its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.audio_list);
        // Clicks the second row, position 1, with id 2.
        list.performItemClick(list.getChildAt(1), 1, 2);
    }

    @Test
    public void fullVersionAudioPopupTakesALockedTrackOnOkAndCancelKeepsTheSelection() {
        View parent = startMain().findViewById(R.id.fragment_container);
        showAudioPopup(parent);
        // Cancel leaves the first track selected, even after a row was clicked.
        latestPopup().getContentView().findViewById(R.id.cancel_button).performClick();
        assertEquals(MusicTracks.tracks[0], AudioSettingsPopup.selectedTrack);

        showAudioPopup(parent);
        PopupWindow popup = latestPopup();
        // In the full version, ok accepts the locked track 1 and closes the popup.
        popup.getContentView().findViewById(R.id.ok_button).performClick();
        assertFalse(popup.isShowing());
        assertEquals(MusicTracks.tracks[1], AudioSettingsPopup.selectedTrack);
    }
}
