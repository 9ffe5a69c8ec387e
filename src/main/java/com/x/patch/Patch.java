package com.x.patch;

import java.io.File;

import io.sigpipe.jbsdiff.ui.FileUI;

/**
 * 二进制差分与合成（bsdiff 格式），PatchUtils 的底层实现
 */
final class Patch {

    private Patch() {}

    /** Writes newApk from oldApk and the patch; false when any step fails. */
    static boolean make(String oldApk, String newApk, String patch) {
        try {
            FileUI.patch(new File(oldApk), new File(newApk), new File(patch));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the patch that turns oldApk into newApk; false when any step fails. */
    static boolean diff(String oldApk, String newApk, String patch) {
        try {
            FileUI.diff(new File(oldApk), new File(newApk), new File(patch));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
