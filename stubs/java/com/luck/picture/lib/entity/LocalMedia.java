// Stand-in for PictureSelector 2.x (com.luck.picture.lib), whose API no registry serves: one picked
// medium.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;

    /** path is a file path, or the content:// URI the system picker returned. */
    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
