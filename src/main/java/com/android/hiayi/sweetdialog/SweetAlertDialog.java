/*
 * Setters store text, flags and the alert type in fields and call refresh. refresh copies them
 * into the views only after onCreate has found those views, so a dialog can be set up before or
 * after show. Button clicks go to the matching listener, falling back to dismiss or cancel. The
 * progress bar color travels through ProgressHelper, which holds it until the bar exists.
 */
package com.android.hiayi.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Alert dialog with a title, a message and confirm/cancel buttons. Alert types: 0 normal,
 * 2 success (green mark), 3 warning (orange mark), 5 progress (spinner, no buttons).
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public static class ProgressHelper {
        private ProgressBar bar;
        /**
         * Null until setBarColor is called, so apply leaves the bar's own color alone.
         */
        private Integer barColor;

        public void setBarColor(int color) {
            barColor = color;
            apply();
        }

        private void apply() {
            // Before onCreate, bar is null, so a color set early is kept and applied from
            // onCreate.
            if (bar != null && barColor != null) {
                bar.getIndeterminateDrawable().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private int alertType;
    private String titleText, contentText, confirmText, cancelText;
    private boolean showCancel, plainTitle;
    private OnSweetClickListener confirmListener, cancelListener;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private TextView iconView, titleView, contentView;
    private Button confirmButton, cancelButton;
    private View buttons;

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        this.alertType = alertType;
        // Touches outside the window do not close the dialog; the back key still can, since the
        // dialog stays cancelable.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sweet_alert_dialog);
        iconView = (TextView) findViewById(R.id.sweet_icon);
        titleView = (TextView) findViewById(R.id.sweet_title);
        contentView = (TextView) findViewById(R.id.sweet_content);
        confirmButton = (Button) findViewById(R.id.sweet_confirm);
        cancelButton = (Button) findViewById(R.id.sweet_cancel);
        buttons = findViewById(R.id.sweet_buttons);
        progressHelper.bar = (ProgressBar) findViewById(R.id.sweet_progress);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        progressHelper.apply();
        refresh();
    }

    private void refresh() {
        // The views exist only after onCreate. Until then, setters just keep state, and onCreate
        // calls refresh to apply it.
        if (titleView == null) return;
        titleView.setText(titleText);
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        titleView.setTypeface(null, plainTitle ? Typeface.NORMAL : Typeface.BOLD);
        titleView.setTextSize(plainTitle ? 16 : 19);
        contentView.setText(contentText);
        contentView.setVisibility(TextUtils.isEmpty(contentText) ? View.GONE : View.VISIBLE);
        // Null or empty text keeps the button label from the layout.
        if (!TextUtils.isEmpty(confirmText)) confirmButton.setText(confirmText);
        if (!TextUtils.isEmpty(cancelText)) cancelButton.setText(cancelText);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Type 5 shows the spinner and hides the whole button row, so such a dialog cannot be
        // closed by a button.
        boolean progress = alertType == 5;
        progressHelper.bar.setVisibility(progress ? View.VISIBLE : View.GONE);
        buttons.setVisibility(progress ? View.GONE : View.VISIBLE);
        iconView.setVisibility(alertType == 2 || alertType == 3 ? View.VISIBLE : View.GONE);
        // For types 0 and 5 the icon text and color are still set, but the icon stays hidden.
        iconView.setText(alertType == 2 ? "✓" : "!");
        iconView.setTextColor(alertType == 2 ? 0xFF8CC152 : 0xFFF8BB86);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        refresh();
        return this;
    }

    /** true shows the title as a plain, smaller line (used for loading hints). */
    public SweetAlertDialog setTitleTextStyle(boolean plain) {
        plainTitle = plain;
        refresh();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        // A non-empty label also shows the cancel button, and null or empty hides it. A later
        // showCancelButton call overrides this.
        showCancel = !TextUtils.isEmpty(text);
        refresh();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        refresh();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        // No refresh is needed, because the listeners are read only when a button is clicked.
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public void changeAlertType(int type) {
        // Going from type 5 to type 2, for example, swaps the spinner for the buttons and shows
        // the check mark.
        alertType = type;
        refresh();
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /** Closes the dialog; the window's exit animation of the dialog theme plays. */
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // A confirm listener takes over closing: the dialog stays open unless the listener
            // dismisses it.
            if (confirmListener != null) confirmListener.onClick(this);
            else dismiss();
        } else {
            // Any click not on the confirm button is treated as cancel. cancel also notifies any
            // OnCancelListener set on the dialog.
            if (cancelListener != null) cancelListener.onClick(this);
            else cancel();
        }
    }
}
