/*
 * Popup showing the help layout, with its close button serving as the OK button.
 */
package com.rallania.stresslesscards.popup;

import android.view.View;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.R;

public class HelpPopup extends BasePopup {
	
	private HelpPopup(View parent) {
		super(parent, R.layout.help_popup, R.id.help_popup);
	}

	public static HelpPopup create(View parent) {
		HelpPopup popup = new HelpPopup(parent);
		popup.init();
		return popup;
	}

	@Override
	public void init() {
		super.init();
		// Assigned before setupButtons so that the call sees it.
		okButton = rootView.findViewById(R.id.close_button);
		setupButtons();
	}
}
