package com.lanridor.kboxth.model;

import java.io.Serializable;

/**
 * One downloaded video: its download id (shown as name) and its uri.
 */
public class LocalVidModel implements Serializable {
    private String vname;
    private String vuri;

    public LocalVidModel(String vname, String vuri) {
        this.vname = vname;
        this.vuri = vuri;
    }

    public String getVname() {
        return vname;
    }

    public String getVuri() {
        return vuri;
    }
}
