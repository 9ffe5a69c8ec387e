/*
 * Requests a set of runtime permissions through XXPermissions and reports the outcome to a
 * CallBack. Success is reported only when every requested permission is granted. A permanent
 * denial shows PermissionsDialogVeldatix with the given text, letting the user open the settings
 * page or cancel; any other denial reports onError(false).
 */
package com.veldatix.base.permissions;

import android.content.Context;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionsVeldatix {

    public interface CallBack {
        void onSuccess();

        /**
         * The flag is true only when the user chose to open the settings page after a permanent
         * denial.
         */
        void onError(boolean b);
    }

    public static void requestPerissions(final Context context, String[] permissions, String text, final CallBack callBack) {
        XXPermissions.with(context)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant calls nothing on the callback here.
                        if (all) {
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            // Not cancelable, so the dialog cannot be dismissed without tapping
                            // one of the two buttons, and each of them reports back.
                            PermissionsDialogVeldatix.getInstance().show(context, text, false, true, "设置", "取消", new PermissionsDialogVeldatix.IPermissionClickCallback() {
                                @Override
                                public void onClickYes() {
                                    // permissions here is the denied list passed to onDenied,
                                    // which shadows the requested array, so the settings page is
                                    // opened for those.
                                    XXPermissions.startPermissionActivity(context, permissions);
                                    if (callBack != null) {
                                        callBack.onError(true);
                                    }
                                }

                                @Override
                                public void onClickNo() {
                                    if (callBack != null) {
                                        callBack.onError(false);
                                    }
                                }
                            });
                        } else {
                            if (callBack != null) {
                                callBack.onError(false);
                            }
                        }
                    }
                });
    }
}
