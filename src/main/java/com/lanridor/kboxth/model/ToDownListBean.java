package com.lanridor.kboxth.model;

/**
 * One episode picked for download: its number (the file name) and its link.
 */
public class ToDownListBean {
    private String filename;
    private String url;

    public ToDownListBean(String filename, String url, String path) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }
}
