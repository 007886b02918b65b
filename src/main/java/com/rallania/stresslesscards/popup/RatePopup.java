/*
 * Popup for the rate layout, whose rate_cancel_btn and rate_ok_btn become its cancel and OK
 * buttons.
 */
package com.rallania.stresslesscards.popup;

import android.view.View;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.R;

public class RatePopup extends BasePopup {

	private RatePopup(View parent) {
		super(parent, R.layout.rate_popup, R.id.rate_popup);
	}

	public static RatePopup create(View parent) {
		RatePopup popup = new RatePopup(parent);
		popup.init();
		return popup;
	}

	@Override
	public void init() {
		super.init();
		// Both buttons must be set before setupButtons, which runs only once here.
		cancelButton = rootView.findViewById(R.id.rate_cancel_btn);
		okButton = rootView.findViewById(R.id.rate_ok_btn);
		setupButtons();
	}
}
