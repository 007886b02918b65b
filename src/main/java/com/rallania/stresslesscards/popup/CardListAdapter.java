/*
 * Adapter for card rows showing the number, the formatted title, and favorite, audio and lock
 * icons. It keeps the full card list plus a list filtered by CardFilter. Counts, items and rows
 * all come from the filtered list, which is rebuilt only in the constructor and in refreshCards.
 */
package com.rallania.stresslesscards.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallania.stresslesscards.Card;
import com.rallania.stresslesscards.CardFilter;
import com.rallania.stresslesscards.R;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

	private List<Card> cards;
	private List<Card> displayCards;

	private Context context;
	
	public CardListAdapter(Context applicationContext, List<Card> cards) {
		this.context = applicationContext;
		this.cards = cards;
		this.displayCards = CardFilter.filterCards(this.cards);
	}

	/**
	 * Callers must follow this with notifyDataSetChanged before the list view redraws, as
	 * CardListPopup.refreshAdapter does.
	 */
	public void refreshCards() {
		this.displayCards = CardFilter.filterCards(this.cards);
	}

	/**
	 * Returns the unfiltered list, not the cards being displayed.
	 */
	public List<Card> getCards() {
		return cards;
	}

	@Override
	public int getCount() {
		return cards != null ? displayCards.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cards != null ? displayCards.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id -1, and CardListPopup reads the card by position instead.
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.card_list_item, parent, false);
		}
		Card item = (Card) getItem(position);
		// The tag is the row's position within the filtered list.
		view.setTag(position);
		((TextView) view.findViewById(R.id.card_list_item_number)).setText(Integer.toString(item.getNumber()) + ".");
		((TextView) view.findViewById(R.id.card_list_item_text)).setText(item.getTitleText());

		// note that Android reuses view objects,
		// therefore it's important to properly set visibility for each icon
		ImageView favIcon = (ImageView) view.findViewById(R.id.card_list_item_fav);
		ImageView audioIcon = (ImageView) view.findViewById(R.id.card_list_item_audio);
		ImageView lockIcon = (ImageView) view.findViewById(R.id.card_list_item_lock);

		if (item.isFavorite()) {
			favIcon.setVisibility(View.VISIBLE);
		} else{
			favIcon.setVisibility(View.GONE);
		}

		if (item.hasAudio()) {
			audioIcon.setVisibility(View.VISIBLE);
		} else{
			// INVISIBLE keeps the space the audio icon takes up, while the favorite and lock icons
			// use GONE.
			audioIcon.setVisibility(View.INVISIBLE);
		}

		if (item.isLocked()) {
			lockIcon.setVisibility(View.VISIBLE);
		} else{
			lockIcon.setVisibility(View.GONE);
		}

		return view;
	}

	
}
