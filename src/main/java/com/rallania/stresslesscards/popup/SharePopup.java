/*
 * Popup with two share choices, where the root view acts as the cancel button. Either choice sets
 * facebookChosen to true or false, sets the inherited confirmed flag and dismisses the popup.
 */
package com.rallania.stresslesscards.popup;

import android.view.View;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.R;

public class SharePopup extends BasePopup {

    /**
     * Stays false unless the first share button was tapped. A cancel leaves it unchanged.
     */
    private boolean facebookChosen = false;

    private SharePopup(View parent) {
        super(parent, R.layout.share_chooser, R.id.share_chooser);
    }

    public static SharePopup create(View parent) {
        SharePopup popup = new SharePopup(parent);
        popup.init();
        return popup;
    }

    @Override
    public void init() {
        super.init();
        cancelButton = rootView;
        setupButtons();
        rootView.findViewById(R.id.fb_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePopup.this.facebookChosen = true;
                SharePopup.this.confirmed = true;
                SharePopup.this.dismiss();
            }
        });
        rootView.findViewById(R.id.share_other_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset to false here too, or the field would keep a true from an earlier tap on
                // the same popup.
                SharePopup.this.facebookChosen = false;
                SharePopup.this.confirmed = true;
                SharePopup.this.dismiss();
            }
        });
    }

    public boolean isFacebookChosen() {
        return facebookChosen;
    }
}
