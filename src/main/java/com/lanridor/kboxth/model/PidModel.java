/*
 * Carries everything the player needs in one Serializable object. Every value is fixed at
 * construction except cpos, which setCpos moves so the player can switch episodes without
 * rebuilding the model. plays holds LinkBeanX items, which are Serializable, as they must be for
 * the whole model to serialize.
 */
package com.lanridor.kboxth.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the player gets: the episode links, the one to play (cpos), the video and where to resume.
 */
public class PidModel implements Serializable {
    private ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> plays;
    private int cpos;
    private int vid;
    private String vname;
    private String pic;
    /**
     * Resume position, held as a long here while OneHistoryBean keeps its time as text.
     */
    private long histime;
    private String vnote;
    private String vsubid;

    public PidModel(ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> plays, int cpos, int vid, String vname, String pic, long histime, String vnote, String vsubid) {
        this.plays = plays;
        this.cpos = cpos;
        this.vid = vid;
        this.vname = vname;
        this.pic = pic;
        this.histime = histime;
        this.vnote = vnote;
        this.vsubid = vsubid;
    }

    public ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> getPlays() {
        return plays;
    }

    public int getCpos() {
        return cpos;
    }

    /**
     * cpos indexes plays; nothing checks the range, so a value outside 0 to plays.size() - 1 fails
     * only when the list is read.
     */
    public void setCpos(int cpos) {
        this.cpos = cpos;
    }

    public int getVid() {
        return vid;
    }

    public String getVname() {
        return vname;
    }

    public String getPic() {
        return pic;
    }

    public long getHistime() {
        return histime;
    }

    public String getVnote() {
        return vnote;
    }

    public String getVsubid() {
        return vsubid;
    }
}
