/*
 * Serializable so it can travel in an intent or bundle; it holds the list of local videos and the
 * index vpos in that list at which playback starts.
 */
package com.lanridor.kboxth.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The finished downloads to play offline, starting at vpos.
 */
public class LocalPlaylistModel implements Serializable {
    private int vpos;
    private ArrayList<LocalVidModel> alist;

    public LocalPlaylistModel(int vpos, ArrayList<LocalVidModel> alist) {
        this.vpos = vpos;
        this.alist = alist;
    }

    public int getVpos() {
        return vpos;
    }

    public ArrayList<LocalVidModel> getAlist() {
        return alist;
    }
}
