package com.yanzhenjie.album;

/**
 * Stand-in for the Album library (served only as an old support-library build): a picked image.
 */
public class AlbumFile {
    private final String path;

    AlbumFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
