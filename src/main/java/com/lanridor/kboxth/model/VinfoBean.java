/*
 * Holds a video's detail answer in nested types: the info block, play sources each with their own
 * episode links (num, rlink), and download sources each with their own links (num, dlink). The
 * play links are Serializable because PidModel carries an ArrayList of them to the player. The
 * download links are not, so they can only be read from this answer and cannot be put inside a
 * serialized model.
 */
package com.lanridor.kboxth.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One video's details: its info ("if"), play sources (pd) and download sources (vd).
 */
public class VinfoBean {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        /**
         * if is a Java keyword, so the field is named ifX and SerializedName maps the JSON key if
         * onto it; without the annotation the block would stay null.
         */
        @SerializedName("if")
        private IfBean ifX;
        /**
         * Each entry is one source with its own list of episode links.
         */
        private List<PdBean> pd;
        private List<VdBean> vd;

        public IfBean getIfX() {
            return ifX;
        }

        public List<PdBean> getPd() {
            return pd;
        }

        public List<VdBean> getVd() {
            return vd;
        }

        /**
         * v_note lists the subtitle languages ("en.zh"), v_nickname the episodes that have
         * subtitles ("1,3").
         */
        public static class IfBean {
            private int v_id;
            private String v_name;
            private String v_pic;
            private String v_actor;
            private String v_des;
            private int v_state;
            private String v_note;
            private String v_nickname;

            public int getV_id() {
                return v_id;
            }

            public String getV_name() {
                return v_name;
            }

            public String getV_pic() {
                return v_pic;
            }

            public String getV_actor() {
                return v_actor;
            }

            public String getV_des() {
                return v_des;
            }

            public int getV_state() {
                return v_state;
            }

            public String getV_note() {
                return v_note;
            }

            public String getV_nickname() {
                return v_nickname;
            }
        }

        public static class PdBean {
            private List<LinkBeanX> link;

            public List<LinkBeanX> getLink() {
                return link;
            }

            /**
             * Must stay Serializable because PidModel is Serializable and stores these; without
             * it, serializing a PidModel throws NotSerializableException.
             */
            public static class LinkBeanX implements Serializable {
                /**
                 * Episode label as text, not a number.
                 */
                private String num;
                private String rlink;

                public String getNum() {
                    return num;
                }

                public String getRlink() {
                    return rlink;
                }
            }
        }

        public static class VdBean {
            private List<LinkBean> link;

            public List<LinkBean> getLink() {
                return link;
            }

            /**
             * Not Serializable, so it cannot go inside PidModel or any other serialized object.
             */
            public static class LinkBean {
                private String num;
                private String dlink;

                public String getNum() {
                    return num;
                }

                public String getDlink() {
                    return dlink;
                }
            }
        }
    }
}
