/*
 * Supplies the pages of the card pager: two fixed pages (author at 0, title at 1), then one page
 * per visible card, so pager position p maps to visibleCards index p − 2. The constructor takes
 * the cards handed in or parses them from the XML resource. Outside the full version it locks all
 * but the first five, then filters the cards through CardFilter. The filter setters rebuild the
 * visible list and notify the pager. The query methods tell the tab strip, per position, whether
 * to show favorite, audio and lock icons.
 */
package com.rallania.stresslesscards;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallania.common.log.Logger;
import com.rallania.common.musicplayer.Track;
import com.rallania.common.view.SlidingTabLayout;

import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements SlidingTabLayout.TabIcons {
    /**
     * The full deck keyed by card number. When cards are handed in, this is the caller's own
     * SparseArray, so favorite and lock changes made here reach that collection too.
     */
    private SparseArray<Card> cards = null;
    /**
     * The filtered subset, in deck order, that pager positions 2 and up index into.
     */
    private List<Card> visibleCards = null;
    private boolean fullVersion = false;
    private Context context = null;
    private String currentTrack;

    public CardPagerAdapter(Context context, SparseArray<Card> preFetchedCards, boolean fullVersion, String currentTrack){
        this.context = context;
        try {
            // A null or empty array falls back to parsing R.xml.exercisecards, which also marks
            // favorites from the database.
            if(preFetchedCards == null || preFetchedCards.size() == 0) {
                XmlResourceParser xmlResourceParser = this.context.getResources().getXml(R.xml.exercisecards);
                cards = CardXmlParser.parseCards(xmlResourceParser, this.context);
                Logger.debug("CardPagerAdapter", "Parsing xml...");
            }
            else {
                cards = preFetchedCards;
                Logger.debug("CardPagerAdapter", "Using pre-fetched cards");
            }

            this.fullVersion = fullVersion;
            this.currentTrack = currentTrack;

            if(!this.fullVersion) {
                int count = cards.size();
                for(int i = 0; i < count; i++) {
                    Card card = cards.valueAt(i);
                    // valueAt walks the keys in ascending order, so the five lowest card numbers
                    // stay open; with numbers 1 to 20, cards 1–5 are unlocked and cards 6–20 are
                    // locked.
                    card.setLocked(i >= 5);
                }
            }
        } catch (Exception e) {
            Logger.error("Jobs", "Exception parse xml :"+e);
            // Any failure leaves an empty deck, so the pager still shows its two fixed pages.
            cards = new SparseArray<>();
        }
        // Filtering runs after locking, so every card in the visible list already carries its lock
        // flag.
        visibleCards = CardFilter.getVisibleCards(cards);
    }

    @Override
    public int getCount() {
        // Adds two pages for the author and title pages; for example, 12 visible cards give 14
        // pages.
        return visibleCards.size() + 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position)
        {
            case 0:
                return context.getResources().getString(R.string.author_title);

            case 1:
                return context.getResources().getString(R.string.title_title);

            default:
                Card card = getCard(position);
                return card.getNumberedTitle();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // Inflate the layout resource that'll be returned
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View layout;
        switch (position)
        {
            // Listed first, but it still handles only positions 2 and up, since 0 and 1 have their
            // own cases.
            default:
                Card card = getCard(position);
                // A locked card shows only its title; the body, favorite button and audio controls
                // are not filled in.
                if(card.isLocked())
                {
                    layout = inflater.inflate(R.layout.locked_card, container, false);
                    ((TextView) layout.findViewById(R.id.item_title)).setText(card.getTitle());
                }
                else {
                    layout = inflater.inflate(R.layout.excersise_card, container, false);
                    ((TextView) layout.findViewById(R.id.item_title)).setText(card.getTitle());
                    ((TextView) layout.findViewById(R.id.item_text)).setText(card.getBody());
                    ((ToggleButton)layout.findViewById(R.id.item_favorite_btn)).setChecked(card.isFavorite());
                    View selectMusicButton = layout.findViewById(R.id.select_music_button);
                    TextView selectMusicButtonText = (TextView)layout.findViewById(R.id.select_music_button_txt);
                    if(!card.hasAudio()) {
                        //hide audio buttons as this card has no audio
                        layout.findViewById(R.id.play_button).setVisibility(View.GONE);
                        selectMusicButton.setVisibility(View.GONE);
                    }
                    else {
                        // Puts the current track name into the music button's format string; the
                        // fragment reloads its pages after setCurrentTrack so the new name
                        // appears.
                        selectMusicButtonText.setText(String.format(context.getString(R.string.music_button_text), currentTrack));
                    }
                }
                break;

            case 0:
                layout = inflater.inflate(R.layout.author_card, container, false);
                ((TextView) layout.findViewById(R.id.version_name_text)).setText("1.29");
                TextView localizationHeader = ((TextView) layout.findViewById(R.id.localization_header));
                // Hides the localization block when the layout leaves its header blank.
                if(localizationHeader.getText().toString().trim().length() == 0) {
                    localizationHeader.setVisibility(View.GONE);
                    layout.findViewById(R.id.localization_text).setVisibility(View.GONE);
                }
                break;

            case 1:
                layout = inflater.inflate(R.layout.title_card, container, false);
                break;
        }

        // Add the newly created View to the ViewPager
        container.addView(layout);

        // Return the View
        return layout;
    }

    public void setFavorite(int position, boolean value) {
        Card card = getCard(position);
        // Changes only the in-memory card; CardFragment.setFavorite writes the database.
        card.setFavorite(value);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Logger.info("CardPagerAdapter", "destroyItem() [position: " + position + "]");
    }

    public void setCurrentTrack(String newTrack){
        currentTrack = newTrack;
        notifyDataSetChanged();
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        visibleCards.clear();
        // Sets the shared static switch, so the music-only switch stays in force and both switches
        // apply together.
        CardFilter.setFavoritesOnly(favoritesOnly);
        visibleCards = CardFilter.getVisibleCards(cards);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    public void setMusicOnly(boolean value) {
        visibleCards.clear();
        CardFilter.setMusicOnly(value);
        visibleCards = CardFilter.getVisibleCards(cards);
        notifyDataSetChanged();
    }

    public boolean isFavorite(int position) {
        // The fixed pages 0 and 1 never show a favorite, audio or lock icon.
        return position < 2 ? false : getCard(position).isFavorite();
    }

    public int getVisibleCount() {
        // Outside the full version this reports 5, however many cards the filters leave.
        return !fullVersion ? 5 : visibleCards.size();
    }

    public boolean hasMusic(int position) {
        return position < 2 ? false : getCard(position).hasAudio();
    }
    public boolean isLocked(int position) {
        return position < 2 ? false : getCard(position).isLocked();
    }

    public Track getMusicTrack(int position){
        Card card = getCard(position);
        return  card == null ? null : card.toMediaItem();
    }

    public String getTitle(int position) {
        Card card = getCard(position);
        return card == null ? null : card.getDisplayName();
    }

    public Card getCard(int position){
        // Valid for positions 2 to getCount() − 1; position 2 returns the first visible card.
        return visibleCards.get(position - 2);
    }
}
