package com.rallania.stresslesscards;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallania.stresslesscards.popup.AudioSettingsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app keeps state in statics, which outlive a test under Robolectric,
 * so each test starts with no filters and the first music track, and ends by closing the shared
 * database helper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void resetAppState() {
        CardFilter.setFavoritesOnly(false);
        CardFilter.setMusicOnly(false);
        AudioSettingsPopup.selectedTrack = MusicTracks.tracks[0];
        MusicTracks.tracks[1].setLocked(true);
    }

    @After
    public void closeDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    /** The tab at a pager position. */
    protected static View tab(MainActivity activity, int position) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position);
    }

    /** The pager's page of the card with this title. */
    protected static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView titleView = (TextView) pager.getChildAt(i).findViewById(R.id.item_title);
            if (titleView != null && titleView.getText().toString().equals(title))
                return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    protected static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
