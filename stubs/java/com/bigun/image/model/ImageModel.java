// Stand-in for the maker's image picker library: one picked image.
package com.bigun.image.model;

/**
 * 图片信息：MediaStore 中的 id 与文件路径。
 */
public class ImageModel {

    private final long id;
    private final String path;

    public ImageModel(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
