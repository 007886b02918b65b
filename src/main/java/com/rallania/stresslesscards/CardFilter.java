/*
 * Holds process-wide favorites-only and music-only switches and filters cards by them. Because the
 * fields are static, every adapter that filters after a setter call sees the new setting.
 */
package com.rallania.stresslesscards;

import android.util.SparseArray;

import com.rallania.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CardFilter {
    static boolean favoritesOnly = false;
    static boolean musicOnly = false;

    public static List<Card> getVisibleCards(SparseArray<Card> allCards){
        return filterCards(CollectionUtils.toList(allCards));
    }

    public static List<Card> filterCards(List<Card> cards){
        ArrayList<Card> visibleCards = new ArrayList<>();
        // A card passes only if it meets each switch that is on; with both switches off, every
        // card passes and the given order is kept.
        for(Card card: cards)
            if((card.isFavorite() || !favoritesOnly) &&
                    (card.hasAudio() || !musicOnly))
                visibleCards.add(card);
        return visibleCards;
    }

    public static void setFavoritesOnly(boolean favoritesOnly) {
        CardFilter.favoritesOnly = favoritesOnly;
    }

    public static void setMusicOnly(boolean musicOnly) {
        CardFilter.musicOnly = musicOnly;
    }
}
