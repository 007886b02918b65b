/*
 * Popup that shows a Message's title and full text, with web links made clickable. The message
 * type picks the extra buttons: AD shows unlock and cancel, RATE shows rate and cancel, and any
 * other type hides all three. populate runs at init and on each updateMessage, and does nothing
 * while no message is set.
 */
package com.rallania.stresslesscards.popup;

import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallania.common.BasePopup;
import com.rallania.stresslesscards.R;
import com.rallania.stresslesscards.gcm.Message;

public class MessagePopup extends BasePopup {

    Message message;

    private MessagePopup(View parent) {
        super(parent, R.layout.message_popup, R.id.message_popup);
    }

    public static MessagePopup create(View parent) {
        MessagePopup popup = new MessagePopup(parent);
        popup.init();
        return popup;
    }

    private void populate() {
        // init calls populate before any setMessage, so that first call finds no message.
        if (message == null) {
            return;
        }
        TextView view = (TextView) getContentView().findViewById(R.id.message_text);
        TextView title = (TextView) getContentView().findViewById(R.id.message_title);
        view.setText(message.getFullMessage());
        // Runs after setText, since addLinks scans the text already in the view.
        Linkify.addLinks(view, Linkify.WEB_URLS);
        title.setText(message.mTitle);
        Button unlock = (Button) getContentView().findViewById(R.id.unlock_full_version);
        Button cancel = (Button) getContentView().findViewById(R.id.cancel_button);
        Button rate = (Button) getContentView().findViewById(R.id.rate_button);
        switch (message.mMessageType) {
            case AD:
                unlock.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                rate.setVisibility(View.GONE);
                break;
            case RATE:
                unlock.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                rate.setVisibility(View.VISIBLE);
                break;
            default:
                unlock.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Only stores the message; the views change when populate next runs, as in updateMessage.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public void init() {
        super.init();
        okButton = rootView.findViewById(R.id.close_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        setupButtons();
        populate();
    }

    /**
     * Fills and shows the popup in one call, so one popup can be reused for each new message.
     */
    public void updateMessage(Message message) {
        setMessage(message);
        populate();
        show();
    }
}
