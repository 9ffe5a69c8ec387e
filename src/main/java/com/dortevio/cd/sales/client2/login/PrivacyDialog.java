/*
 * Shows a centred privacy-consent dialog with a disagree button, an agree button and a privacy
 * text, each reporting to a caller-supplied OnDialogClick listener. The window's width is set from
 * the screen width when the dialog is created.
 */
package com.dortevio.cd.sales.client2.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dortevio.cd.sales.client.R;

public class PrivacyDialog extends Dialog {
    /**
     * Set this through setOnPrivacyDialogClick before the user can tap anything, because all three
     * click handlers call it directly.
     */
    private OnDialogClick onPrivacyDialogClick;

    public PrivacyDialog(Context context) {
        super(context, R.style.DefDialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_privacy);
        findViewById(R.id.dtb_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagreeing leaves the dialog open and lets the listener decide what happens
                // next.
                onPrivacyDialogClick.onDisagree();
            }
        });
        findViewById(R.id.dtb_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing dismisses the dialog first, so the listener runs with it already
                // closed.
                dismiss();
                onPrivacyDialogClick.onAgree();
            }
        });
        findViewById(R.id.privacy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyDialogClick.onClickPrivacy();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int dialogMargin = (int) getContext().getResources().getDimension(R.dimen.dialog_margin);
        // The width is the screen width minus dialog_margin on each side. For example, a 1080 px
        // screen with a 48 px margin gives 984 px.
        lp.width = dm.widthPixels - dialogMargin * 2;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    public void setOnPrivacyDialogClick(OnDialogClick onPrivacyDialogClick) {
        this.onPrivacyDialogClick = onPrivacyDialogClick;
    }

    public interface OnDialogClick {

        void onAgree();
        void onClickPrivacy();
        void onDisagree();
    }
}
