/*
 * A non-cancelable dialog with three buttons. Each button is created hidden and appears only once
 * its setter attaches a click listener, so a caller shows just the choices it wires up.
 */
package com.brilavan.pay.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 支付失败弹窗：换用微信 / 支付宝支付，或取消
 */
public class PayFailDailog extends Dialog {
    final Button wxButton;
    final Button zfbButton;
    final Button cancelButton;

    public PayFailDailog(Context context) {
        super(context);
        setTitle("支付失败");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        wxButton = addButton(layout, "微信支付");
        zfbButton = addButton(layout, "支付宝支付");
        cancelButton = addButton(layout, "取消");
        setContentView(layout);
        // The back key does not dismiss the dialog, so it stays until code dismisses it, for
        // example from one of the button listeners.
        setCancelable(false);
    }

    private static Button addButton(LinearLayout layout, String text) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        // GONE takes no layout space, so a button that never gets a listener leaves no gap in the
        // vertical list.
        button.setVisibility(View.GONE);
        layout.addView(button);
        return button;
    }

    /**
     * Attaches the listener and reveals the button in one step; this is the only place a button
     * becomes visible.
     */
    private static void listen(Button button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setWxClickListener(View.OnClickListener listener) {
        listen(wxButton, listener);
    }

    public void setZfbClickListener(View.OnClickListener listener) {
        listen(zfbButton, listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        listen(cancelButton, listener);
    }
}
