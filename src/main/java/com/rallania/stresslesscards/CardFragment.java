/*
 * Shows the card deck as swipeable pages with a sliding tab strip above them. onViewCreated
 * restores a CardState from saved state or, the first time, from the fragment arguments. It builds
 * a CardPagerAdapter from that state and links the tab layout to the pager. Later calls (favorite
 * toggling, track choice, filters) go through that adapter, then detach and reattach it so the
 * pager and tabs rebuild their pages. Callers must wait until the view exists, since the accessors
 * dereference viewPager.
 */
package com.rallania.stresslesscards;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallania.common.log.Logger;
import com.rallania.common.musicplayer.Track;
import com.rallania.common.view.SlidingTabLayout;

public class CardFragment extends Fragment {
    private CustomViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private boolean fullVersion = false;
    private String filter;
    private Context context;
    private CardState cardState = null;
    private SparseArray<Card> cards = null;

    public CardFragment(){
        Logger.debug("CardFragment", "CardFragment()");
    }


    /**
     * Every adapter call goes through this cast, which relies on onViewCreated having installed a
     * CardPagerAdapter.
     */
    private CardPagerAdapter getPagerAdapter() {
        return (CardPagerAdapter) viewPager.getAdapter();
    }

    public Track getCurrentMusic(){
        return getPagerAdapter().getMusicTrack(viewPager.getCurrentItem());
    }

    public int getCurrentPosition(){
        return viewPager.getCurrentItem();
    }
    public int getCurrentCardNumber(){
        // Shifts the pager index down by one, so the title page at position 1 gives 0 and the
        // first card page at position 2 gives 1.
        return getCurrentPosition() - 1;
    }
    public int getCurrentCardId() {
        // Returns the card's own Number from the XML, not its pager index, so it still names the
        // same card when filters change which cards are visible.
        return getPagerAdapter().getCard(getCurrentPosition()).getNumber();
    }

    public void refreshCards(){
        // Passing false also rebinds the tab strip, so tab labels and icons are redrawn along with
        // the pages.
        reloadCards(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view, container, false);
    }

    public String getCurrentTitle(){
        return getPagerAdapter().getTitle(viewPager.getCurrentItem());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation there is no saved bundle, so the same "parameters" key is read from
        // the arguments the fragment was created with.
        if(savedInstanceState == null) {
            savedInstanceState = getArguments();
            Logger.debug("CardFragment", "Using getArguments()");
        }
        else
            Logger.debug("CardFragment", "Using savedInstanceState");
        Parcelable params = savedInstanceState.getParcelable("parameters");
        // When no CardState is found, cards stays null and the adapter parses the XML resource
        // itself.
        if(params != null && params instanceof CardState) {
            CardState stateSaver = (CardState) params;
            cards = stateSaver.getCards();
            fullVersion = stateSaver.fullVersion;
            filter = stateSaver.filter;
            // Kept so that setFilter can write the chosen track back into it and
            // onSaveInstanceState can store it.
            cardState = stateSaver;
        }

        // Set up ViewPager and backing adapter
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // Keeps two pages alive on each side of the current one, so swiping to a neighbouring card
        // does not re-inflate it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new CardPagerAdapter(view.getContext(), cards, fullVersion, filter));

        viewPager.setCurrentItem(1); // Start from the title card, skipping the author card

        // Give the SlidingTabLayout the ViewPager once its adapter is set
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_item, R.id.tab_view_text, R.id.tab_view_fav, R.id.tab_view_audio, R.id.tab_view_lock);
        tabLayout.setViewPager(viewPager);

        this.context = view.getContext();
        // Customize tab color
        // and tab divider color
        TabColorizer tabColorizer = new TabColorizer();
        tabColorizer.dividerColor = ContextCompat.getColor(context, R.color.tab_divider);
        tabColorizer.indicatorColor = ContextCompat.getColor(context, R.color.selected_tab_indicator);
        tabLayout.setCustomTabColorizer(tabColorizer);
    }

    public void setFavorite(boolean value) {
        // Saves the change to the database by card number first, then updates the in-memory card
        // and the tab's favorite icon at the current pager position.
        if(value)
            DatabaseHelper.getInstance(context).addFavorite(getCurrentCardId());
        else
            DatabaseHelper.getInstance(context).deleteFavorite(getCurrentCardId());
        getPagerAdapter().setFavorite(viewPager.getCurrentItem(), value);
        tabLayout.setTabFavorite(viewPager.getCurrentItem(), value);
    }



    public SparseArray<Card> getCards() {
        return cards;
    }

    public int getCardCount() {
        return getPagerAdapter().getVisibleCount();
    }

    public void setFilter(String newFilter) {
        // Only a changed track name triggers the reload; an equal name leaves the pages as they
        // are.
        if(!newFilter.equals(filter)) {
            CardPagerAdapter pagerAdapter = getPagerAdapter();
            filter = newFilter;
            // Written into the shared CardState so the choice survives a save and restore.
            cardState.filter = filter;
            pagerAdapter.setCurrentTrack(filter);
            // True keeps the tab strip bound, since the track name appears on the card pages, not
            // on the tabs.
            reloadCards(true);
        }
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        CardPagerAdapter pagerAdapter = getPagerAdapter();
        // The pager and tabs are detached before the adapter rebuilds its visible list, then
        // reattached so both read the count and titles from the new list.
        viewPager.setAdapter(null);
        tabLayout.setViewPager(null);
        pagerAdapter.setFavoritesOnly(favoritesOnly);
        viewPager.setAdapter(pagerAdapter);
        // Position 2 is the first card after the author and title pages.
        viewPager.setCurrentItem(2);
        tabLayout.setViewPager(viewPager);
    }

    public void setCurrentCard(int number) {
        // The card's place in the visible list, which a filter can shorten before it.
        CardPagerAdapter pagerAdapter = getPagerAdapter();
        // Starts at 2 to skip the author and title pages; if no visible card has that number, the
        // current page is left unchanged.
        for (int position = 2; position < pagerAdapter.getCount(); position++)
            if (pagerAdapter.getCard(position).getNumber() == number)
                viewPager.setCurrentItem(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets callers check that the activity has finished creating this fragment before they
        // drive it.
        created = true;
    }
    public boolean created = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.debug("CardFragment", "onSaveInstanceState");
        // Saves the state received at creation with the chosen track written back by setFilter;
        // favorites reach it through the cards it shares with the adapter.
        outState.putParcelable("parameters", cardState);
    }

    public void setMusicOnly(boolean value) {
        CardPagerAdapter pagerAdapter = getPagerAdapter();
        viewPager.setAdapter(null);
        tabLayout.setViewPager(null);
        pagerAdapter.setMusicOnly(value);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(2);
        tabLayout.setViewPager(viewPager);
    }

    public void reloadCards(boolean preserveSlidingTabAdapter){
        // The index is read first so the same page can be selected again after the adapter is
        // swapped out and back in.
        int current = viewPager.getCurrentItem();
        CardPagerAdapter pagerAdapter = getPagerAdapter();
        viewPager.setAdapter(null);
        // Setting the same adapter again makes the pager drop its pages and build them afresh,
        // which picks up new favorites or track text.
        viewPager.setAdapter(pagerAdapter);
        if(!preserveSlidingTabAdapter) {
            tabLayout.setViewPager(null);
            tabLayout.setViewPager(viewPager);
        }
        viewPager.setCurrentItem(current);
    }

    /**
     * Gives every tab the same indicator and divider colors; the position argument is ignored.
     */
    private class TabColorizer implements SlidingTabLayout.TabColors {
        public int indicatorColor;
        public int dividerColor;

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColor;
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColor;
        }
    }
}
