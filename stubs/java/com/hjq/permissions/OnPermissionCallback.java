// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: the result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when the user denied for good (never reported by this stand-in). */
    void onDenied(List<String> permissions, boolean never);
}
