/*
 * Popup listing cards through CardListAdapter, with the root view serving as the cancel button.
 * Tapping a row stores that card's number, sets the inherited confirmed flag and dismisses the
 * popup. When the filtered list is empty, a no-items text replaces the list; this is checked in
 * init and again on every show.
 */
package com.rallania.stresslesscards.popup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.Card;
import com.rallania.stresslesscards.R;

import java.util.List;

public class CardListPopup extends BasePopup {

	CardListAdapter adapter;
	int selectedNumber;

	private CardListPopup(View parent, List<Card> cards) {
		super(parent, R.layout.card_list, R.id.card_list_popup);
		adapter = new CardListAdapter(parent.getContext(), cards);
	}

	public static CardListPopup create(View parent, List<Card> cards) {
		CardListPopup popup = new CardListPopup(parent, cards);
		popup.init();
		return popup;
	}
	
	@Override
	public void init() {
		super.init();
		cancelButton = rootView;
		setupButtons();
		
		ListView listView = (ListView) rootView.findViewById(R.id.card_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the card's number rather than the row position, since positions refer to
				// the filtered list.
				selectedNumber = ((Card) adapter.getItem(position)).getNumber();
				confirmed = true;
				dismiss();
			}
		});
		listView.setAdapter(adapter);
		updateEmptyState();
	}

	private void updateEmptyState() {
		TextView noItems = (TextView) getContentView().findViewById(R.id.card_list_no_items_text);
		ListView listView = (ListView) getContentView().findViewById(R.id.card_list);

		int count = adapter.getCount();
		if(count == 0) {
			noItems.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else{
			noItems.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Re-filters the cards and redraws the list. The empty state is only updated at the next show.
	 */
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.refreshCards();
			adapter.notifyDataSetChanged();
		}
	}

	public List<Card> getCards(){
		return this.adapter.getCards();
	}

	public int getSelectedNumber() {
		return selectedNumber;
	}

	@Override
	public void show() {
		updateEmptyState();
		super.show();
	}
}
