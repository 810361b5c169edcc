/*
 * Pairs a status code with one InfoBean of where a video was left. Both values stay strings, so
 * callers must parse them into numbers before use. The nested class is Serializable too, which the
 * whole object needs in order to serialize.
 */
package com.lanridor.kboxth.model;

import java.io.Serializable;

/**
 * Where one video was left: episode index pos and time timed (ms), both as text.
 */
public class OneHistoryBean implements Serializable {
    private int code;
    private InfoBean info;

    public OneHistoryBean(int code, InfoBean info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {
        private String pos;
        private String timed;

        public InfoBean(String pos, String timed) {
            this.pos = pos;
            this.timed = timed;
        }

        public String getPos() {
            return pos;
        }

        public String getTimed() {
            return timed;
        }
    }
}
