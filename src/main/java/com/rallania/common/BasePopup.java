package com.rallania.common;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the parent view, filled from a layout. Subclasses find their ok and cancel buttons
 * in init and wire them with setupButtons; ok confirms and dismisses, cancel only dismisses.
 * Callers read confirmed from an OnDismissListener.
 */
public abstract class BasePopup extends PopupWindow {
    protected final View parent;
    private final int rootViewId;
    protected View rootView;
    protected View okButton;
    protected View cancelButton;
    public boolean confirmed = false;

    protected BasePopup(View parent, int layoutId, int rootViewId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.parent = parent;
        this.rootViewId = rootViewId;
    }

    public void init() {
        rootView = getContentView().findViewById(rootViewId);
    }

    public void setupButtons() {
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOkClick(view);
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    public void onOkClick(View view) {
        confirm();
    }

    public void confirm() {
        confirmed = true;
        dismiss();
    }

    public void show() {
        confirmed = false;
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
