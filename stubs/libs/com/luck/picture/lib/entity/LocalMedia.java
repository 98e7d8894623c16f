// Stand-in for the picture picker library, written for this project: one picked picture.
package com.luck.picture.lib.entity;

/**
 * Keeps paths and cut state only, not the library's duration or type.
 */
public class LocalMedia {

    private String path;
    private String compressPath;
    private boolean cut;
    private String cutPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }
}
