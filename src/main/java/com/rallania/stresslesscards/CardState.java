/*
 * Carries the deck, the full-version flag and the chosen track name through a fragment's arguments
 * and saved state. The cards are kept as an array for parceling and turned back into a SparseArray
 * keyed by card number on request. The private constructor must read the fields in the same order
 * that writeToParcel writes them.
 */
package com.rallania.stresslesscards;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class CardState implements Parcelable{
    private Card []	cards;
    public boolean fullVersion = false;
    public String filter;

    /**
     * Builds a new map on each call, holding the same Card objects and keyed by each card's
     * number; it returns null when no cards were set.
     */
    public SparseArray<Card> getCards(){
        if (cards == null)
            return null;

        SparseArray<Card> cardsMap = new SparseArray<>();
        for(Card card : cards)
            cardsMap.append(card.getNumber(), card);
        return cardsMap;
    }

    public void setCards(SparseArray<Card> cardsMap){
        cards = new Card[cardsMap.size()];
        for (int i = 0; i < cardsMap.size(); i++) {
            cards[i] = cardsMap.valueAt(i);
        }
    }

    private CardState(Parcel source) {
        // The length is written first so the array can be sized before readTypedArray fills it.
        cards = new Card[source.readInt()];
        source.readTypedArray(cards, Card.CREATOR);
        fullVersion = source.readByte() == 1;
        filter = source.readString();
    }

    public CardState(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cards.length);
        dest.writeTypedArray(cards, flags);
        dest.writeByte((byte) (fullVersion ? 1 : 0));
        dest.writeString(filter);
    }

    public static final Creator<CardState> CREATOR = new Creator<CardState>() {
        @Override
        public CardState createFromParcel(Parcel source) {
            return new CardState(source);
        }

        @Override
        public CardState[] newArray(int size) {
            return new CardState[size];
        }
    };
}
