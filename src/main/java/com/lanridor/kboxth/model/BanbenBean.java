package com.lanridor.kboxth.model;

/**
 * Update dialog info: v is the newest versionCode, links the download address.
 */
public class BanbenBean {
    private int v;
    private String title;
    private String des;
    private String links;

    public int getV() {
        return v;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getLinks() {
        return links;
    }
}
