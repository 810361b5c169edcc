/*
 * Holds the danmaku on/off flag in a static field shared by every screen in the process; it starts
 * as false.
 */
package com.lanridor.kboxth.model;

/**
 * App-wide values shared between screens.
 */
public class DataAll {
    private static boolean danmuswitch;

    public static boolean isDanmuswitch() {
        return danmuswitch;
    }

    public static void setDanmuswitch(boolean danmuswitch) {
        DataAll.danmuswitch = danmuswitch;
    }
}
