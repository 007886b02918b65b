/*
 * Drives MainActivity under Robolectric through its menu, pages, tabs and popups. Each test checks
 * the visible result together with any stored or started effect: pager counts, tab icons, database
 * rows, started intents, toasts and media player states. The layout traced throughout places card
 * n at pager position n + 1, after two leading pages. With no filter, positions above six hold
 * locked cards. Tests that start the activity twice, or recreate it, check what survives in the
 * database and in statics.
 */
package com.rallania.stresslesscards;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallania.stresslesscards.popup.AudioSettingsPopup;
import com.rallania.stresslesscards.popup.CardListPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppCase {

    /**
     * Reads a TextView's text by id under a given root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void browseShowsTitleFirstNumberedTabsLocksAfterFifthAndKeepsPagerOverRecreate() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = pager(controller.get());
        // Starts on position 1, the first page after the author page. The 10 pages are 8 cards
        // plus two leading pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(10, pager.getAdapter().getCount());
        // Position 4 holds card 3, showing the n + 1 offset.
        assertEquals("3. Body Scan", text(tab(controller.get(), 4), R.id.tab_view_text));

        pager.setCurrentItem(7);
        // Position 7 holds card 6, which is locked: its page has no body text view and its tab
        // shows the lock. Card 5, at position 6, has neither.
        assertNull(page(pager, "Slow Walk").findViewById(R.id.item_text));
        assertEquals(View.VISIBLE, tab(controller.get(), 7).findViewById(R.id.tab_view_lock).getVisibility());
        assertEquals(View.GONE, tab(controller.get(), 6).findViewById(R.id.tab_view_lock).getVisibility());

        pager.setCurrentItem(4);
        page(pager, "Body Scan").findViewById(R.id.select_music_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.audio_list);
        // Picks the third track, the one shown as "No Music", and confirms it.
        list.performItemClick(list.getChildAt(2), 2, 0);
        latestPopup().getContentView().findViewById(R.id.ok_button).performClick();
        pager.setCurrentItem(7);

        // After recreation the pager keeps its count and position. The selected track is static,
        // so the music button still names it.
        controller.recreate();
        pager = pager(controller.get());
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(7, pager.getCurrentItem());
        assertNull(page(pager, "Slow Walk").findViewById(R.id.item_text));
        pager.setCurrentItem(4);
        // The music button label reflects the track chosen before recreation.
        assertEquals("Music: No Music", text(page(pager, "Body Scan"), R.id.select_music_button_txt));
    }

    @Test
    public void favoriteIsStoredShownOnItsTabAndKeptForTheNextStart() {
        MainActivity activity = startMain();
        pager(activity).setCurrentItem(3);
        page(pager(activity), "Shoulder Drop").findViewById(R.id.item_favorite_btn).performClick();

        // The favorite is stored under card number 2, not its pager position 3.
        assertEquals(Arrays.asList(2), DatabaseHelper.getInstance(activity).getFavorites());
        assertEquals(View.VISIBLE, tab(activity, 3).findViewById(R.id.tab_view_fav).getVisibility());

        // A fresh start reads the favorite back from the database, for both the page toggle and
        // the tab icon.
        MainActivity next = startMain();
        assertTrue(((ToggleButton) page(pager(next), "Shoulder Drop").findViewById(R.id.item_favorite_btn)).isChecked());
        assertEquals(View.VISIBLE, tab(next, 3).findViewById(R.id.tab_view_fav).getVisibility());
    }

    @Test
    public void favoritesOnlyAndAudioOnlyFiltersNarrowTheCards() {
        // Cards 2 and 3 are stored as favorites before the activity builds its cards.
        DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addFavorite(2);
        DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addFavorite(3);
        MainActivity activity = startMain();

        shadowOf(activity).clickMenuItem(R.id.action_favorites_only);
        // Favorites only gives 2 cards plus 2 leading pages, so 4 pages, with card 2 at tab 2.
        assertEquals(4, pager(activity).getAdapter().getCount());
        assertEquals("2. Shoulder Drop", text(tab(activity, 2), R.id.tab_view_text));

        shadowOf(activity).clickMenuItem(R.id.action_audio_only);
        // Adding audio only leaves card 3 alone, so 3 pages.
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals("3. Body Scan", text(tab(activity, 2), R.id.tab_view_text));
    }

    @Test
    public void cardListJumpsToThePickedCardUnderAFilterAndShowsItsEmptyText() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_audio_only);
        shadowOf(activity).clickMenuItem(R.id.action_card_list);
        PopupWindow popup = latestPopup();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.card_list);
        // Under audio only the list holds 3 cards, in number order.
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 1, 0);
        assertFalse(popup.isShowing());
        // List item 1 lands on pager position 3, two leading pages plus its index, which is card
        // 3.
        assertEquals(3, pager(activity).getCurrentItem());
        assertEquals("3. Body Scan", pager(activity).getAdapter().getPageTitle(3));

        shadowOf(activity).clickMenuItem(R.id.action_favorites_only);
        shadowOf(activity).clickMenuItem(R.id.action_card_list);
        // With both filters on and no favorites stored in this test, the list hides and its empty
        // text shows.
        assertEquals(View.VISIBLE, latestPopup().getContentView().findViewById(R.id.card_list_no_items_text).getVisibility());
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.card_list).getVisibility());

        CardListPopup open = (CardListPopup) latestPopup();
        shadowOf(Looper.getMainLooper()).idle();
        CardFilter.setFavoritesOnly(false);
        // refreshAdapter rereads the filter, so clearing favorites only brings back the 3 audio
        // cards.
        open.refreshAdapter();
        assertEquals(3, ((ListView) open.getContentView().findViewById(R.id.card_list)).getCount());
    }

    @Test
    public void musicTrackIsRefusedWhenLockedAndShownOnTheCardWhenChosen() {
        MainActivity activity = startMain();
        page(pager(activity), "Calm Breathing").findViewById(R.id.select_music_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = latestPopup();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.audio_list);

        // In the free version a locked track is refused on ok: a toast appears and the popup stays
        // open.
        list.performItemClick(list.getChildAt(1), 1, 2);
        popup.getContentView().findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.audio_track_is_locked), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        // The unlocked third track is accepted, and ok closes the popup.
        list.performItemClick(list.getChildAt(2), 2, 0);
        popup.getContentView().findViewById(R.id.ok_button).performClick();
        assertFalse(popup.isShowing());
        assertEquals(MusicTracks.tracks[2], AudioSettingsPopup.selectedTrack);
        assertEquals("Music: No Music", text(page(pager(activity), "Calm Breathing"), R.id.select_music_button_txt));
    }

    @Test
    public void playShowsThePopupPlaysCardAudioAndTrackAndStopReleasesBoth() {
        // Every source reports a duration of 550, so prepare succeeds. The create listener
        // collects each player the activity builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(550, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = startMain();
        pager(activity).setCurrentItem(2);
        page(pager(activity), "Calm Breathing").findViewById(R.id.play_button).performClick();

        View popup = latestPopup().getContentView();
        assertEquals("Calm Breathing: a two-minute exercise against stress", text(popup, R.id.play_popup_exercise_header));
        // Card audio and the selected track, which AppCase sets to the first track, play side by
        // side in two players.
        assertEquals("+Sound Bowls", text(popup, R.id.play_popup_music_track_title));
        assertEquals(2, players.size());
        assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());

        // Stop dismisses the popup. The dismiss listener then releases both players, leaving them
        // in the END state.
        popup.findViewById(R.id.stop_button).performClick();
        assertFalse(latestPopup().isShowing());
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void helpPopupShowsAndCloses() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertTrue(latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.close_button).performClick();
        // The close button dismisses the help popup.
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        latestPopup().getContentView().findViewById(R.id.rate_ok_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store URI is built from the app's package name.
        assertEquals("market://details?id=com.rallania.stresslesscards", intent.getDataString());
    }

    @Test
    public void shareSendsTheCurrentCardTitleToFacebookOrThroughAChooser() {
        MainActivity activity = startMain();
        pager(activity).setCurrentItem(4);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The fixed-package button sends the current card's title straight to that package.
        latestPopup().getContentView().findViewById(R.id.fb_share_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals("Body Scan", intent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        latestPopup().getContentView().findViewById(R.id.share_other_button).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // The other button wraps the same text in a chooser, with no package set.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Body Scan", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shared.getPackage());
    }

    @Test
    public void unlockIsAnsweredUnpaidAndTheCardsStayLocked() {
        MainActivity activity = startMain();
        // Full version is stored first, so the unpaid answer has a stored value to overwrite.
        DatabaseHelper.getInstance(activity).setFullVersion(true);
        pager(activity).setCurrentItem(7);
        click(page(pager(activity), "Slow Walk"), activity.getString(R.string.unlock_full_version));

        // After the unpaid answer the FullVersion table holds no rows, and card 6 stays locked.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstance(activity).getReadableDatabase(), "FullVersion"));
        assertNull(page(pager(activity), "Slow Walk").findViewById(R.id.item_text));
    }
}
