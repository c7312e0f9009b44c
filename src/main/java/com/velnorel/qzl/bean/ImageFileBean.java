/*
 * Image file path with a selection flag; the no-argument constructor leaves the path null and the
 * flag false.
 */
package com.velnorel.qzl.bean;

public class ImageFileBean  {
    public String filePath;
    public boolean isSelect;

    public ImageFileBean(String filePath, boolean isSelect) {
        this.filePath = filePath;
        this.isSelect = isSelect;
    }
    public ImageFileBean() {
        super();
    }
}
