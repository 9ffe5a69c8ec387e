/*
 * Shows one permission-explanation dialog at a time through a shared singleton. Every public show
 * overload funnels into createAndShowDialog, which fills unspecified options with cancelable,
 * titled, default button texts and no callback. The created Dialog is kept in mDialog, so a later
 * show first closes the one still on screen, and dismiss works on that same field. Each button
 * dismisses the dialog before running the matching callback method.
 */
package com.veldatix.base.permissions;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldatix.base.R;

public class PermissionsDialogVeldatix {

    /**
     * Lazily created in getInstance and shared by all callers, so only one dialog is tracked at a
     * time.
     */
    private static PermissionsDialogVeldatix instance;
    private Dialog mDialog = null;

    private PermissionsDialogVeldatix() {
    }

    public static PermissionsDialogVeldatix getInstance() {
        // Locking on the class keeps two threads from each creating their own instance.
        synchronized (PermissionsDialogVeldatix.class) {
            if (instance == null) {
                instance = new PermissionsDialogVeldatix();
            }
        }
        return instance;
    }

    public Dialog show(Context context, String msg) {
        return createAndShowDialog(context, msg, true, true, null, null, null);
    }

    public Dialog show(Context context, String msg, IPermissionClickCallback callback) {
        return createAndShowDialog(context, msg, true, true, null, null, callback);
    }

    public Dialog show(Context context, String msg, boolean cancelable, boolean showTitle, IPermissionClickCallback callback) {
        return createAndShowDialog(context, msg, cancelable, showTitle, null, null, callback);

    }

    public Dialog show(Context context, String msg, boolean cancelable, boolean showTitle, String yes, String no, IPermissionClickCallback callback) {
        return createAndShowDialog(context, msg, cancelable, showTitle, yes, no, callback);
    }

    private Dialog createAndShowDialog(final Context context, String msg, boolean cancelable, boolean showTitle, String yes, String no, final IPermissionClickCallback callback) {
        // Replaces rather than stacks: a dialog from an earlier call that is still visible is
        // closed first.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(context);
        mDialog.setCancelable(cancelable);
        View view = View.inflate(context, R.layout.base_permissions_dialog, null);
        mDialog.show();
        mDialog.setContentView(view);
        mDialog.getWindow();

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // GONE rather than INVISIBLE, so the hidden title leaves no empty space in the layout.
        if (!showTitle) {
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) view.findViewById(R.id.tvNo);
        // TextUtils.isEmpty is true for null or a zero-length string, which selects the default
        // text; a string of only spaces is not empty, so "   " passes and is trimmed to an empty
        // label.
        tvMsg.setText(TextUtils.isEmpty(msg) ? "提示" : msg.trim());
        tvYes.setText(TextUtils.isEmpty(yes) ? "下一步" : yes.trim());
        tvNo.setText(TextUtils.isEmpty(no) ? "取消" : no.trim());
        // dismiss runs before the callback, so a callback that calls show again gets a new dialog
        // that this click does not close.
        tvYes.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onClickYes();
            }
        });
        tvNo.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onClickNo();
            }
        });

        return mDialog;
    }

    public void dismiss() {
        if (mDialog == null) {
            return;
        }
        // mDialog is cleared only after a showing dialog is dismissed without error; a dialog
        // already hidden stays referenced until the next show replaces it.
        if (mDialog.isShowing()) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers may pass null, in which case both buttons only close the dialog.
     */
    public interface IPermissionClickCallback {
        void onClickYes();

        void onClickNo();
    }
}
