/*
 * Builds one tab per adapter page inside an inner TabStrip and keeps the selection in step with
 * the ViewPager through a page-change listener. setCustomTabView must run before setViewPager,
 * because the tab layout and icon view ids it stores are used when the tabs are inflated. Tab
 * clicks move the pager, and the pager's callback calls selectTab. selectTab marks the tab
 * selected, records its index in TabStrip.selected for drawing, and centres it. TabStrip.onDraw
 * reads the colors from the TabColors colorizer on every draw.
 */
package com.rallania.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip with one tab per page of a ViewPager: the page title and, when the adapter
 * implements TabIcons, a favorite, an audio and a lock icon. Tapping a tab selects its page; the
 * selected tab is underlined and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colors are asked per position on every draw. Without a colorizer, no dividers or indicator
     * are drawn.
     */
    public interface TabColors {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Optional interface for the pager adapter. When the adapter does not implement it, every icon
     * keeps the visibility set in its layout.
     */
    public interface TabIcons {
        boolean isFavorite(int position);

        boolean hasMusic(int position);

        boolean isLocked(int position);
    }

    private final TabStrip tabStrip;
    /**
     * These are all 0 until setCustomTabView sets them. setViewPager and showIcon look views up by
     * these ids.
     */
    private int tabLayoutId, textViewId, favoriteViewId, audioViewId, lockViewId;
    private ViewPager viewPager;
    private TabColors tabColors;

    /**
     * Kept as a field so the same instance can be removed when the pager is replaced.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new TabStrip(context);
        // The strip wraps its content, so it can grow wider than this view and be scrolled.
        addView(tabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutId, int textViewId, int favoriteViewId, int audioViewId, int lockViewId) {
        this.tabLayoutId = layoutId;
        this.textViewId = textViewId;
        this.favoriteViewId = favoriteViewId;
        this.audioViewId = audioViewId;
        this.lockViewId = lockViewId;
    }

    public void setCustomTabColorizer(TabColors tabColors) {
        this.tabColors = tabColors;
        // Colors are read only in onDraw, so a redraw is needed for them to take effect.
        tabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's adapter; null detaches the strip from its pager.
     */
    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops it from driving the selection after the swap.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageListener);
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null)
            return;

        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Tabs are added in adapter order, so a child's index equals its pager position.
        // setTabFavorite and selectTab rely on that.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The strip is passed as parent only so the tab's layout params resolve. The tab is
            // attached later by addView.
            View tab = inflater.inflate(tabLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(textViewId)).setText(adapter.getPageTitle(i));
            if (adapter instanceof TabIcons) {
                TabIcons icons = (TabIcons) adapter;
                showIcon(tab, favoriteViewId, icons.isFavorite(i));
                showIcon(tab, audioViewId, icons.hasMusic(i));
                showIcon(tab, lockViewId, icons.isLocked(i));
            }
            // A final copy of the loop index for the listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager's page listener then calls selectTab, so the underline follows the
                    // click.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        pager.addOnPageChangeListener(pageListener);
        // The listener reports only later changes, so the starting page is selected here.
        selectTab(pager.getCurrentItem());
    }

    public void setTabFavorite(int position, boolean favorite) {
        // Position must be an existing tab index. getChildAt gives null outside the range.
        showIcon(tabStrip.getChildAt(position), favoriteViewId, favorite);
    }

    private void showIcon(View tab, int iconId, boolean visible) {
        // GONE frees the icon's space in the tab layout, unlike INVISIBLE.
        tab.findViewById(iconId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int position) {
        // Stored for TabStrip.onDraw, which draws the indicator under this index.
        tabStrip.selected = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++)
            tabStrip.getChildAt(i).setSelected(i == position);
        tabStrip.invalidate();
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout, when the tab's left edge and width are
            // known. Example: view width 400, tab left 500, tab width 100 gives a scroll of 500 −
            // 150 = 350, which places the tab at 150..250, centred.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final float density = getResources().getDisplayMetrics().density;
        int selected;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so without this line no divider or indicator
            // would be drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (tabColors == null)
                return;
            // A divider one dp wide sits at the left edge of every tab but the first, spanning the
            // middle half of the height. The selected tab gets a bar 3 dp tall along the bottom.
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i > 0) {
                    paint.setColor(tabColors.getDividerColor(i));
                    canvas.drawRect(tab.getLeft(), getHeight() / 4f, tab.getLeft() + density, getHeight() * 3 / 4f, paint);
                }
                if (i == selected) {
                    paint.setColor(tabColors.getIndicatorColor(i));
                    canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), paint);
                }
            }
        }
    }
}
