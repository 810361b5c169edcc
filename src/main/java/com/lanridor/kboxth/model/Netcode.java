package com.lanridor.kboxth.model;

/**
 * Plain answer of the API: only the status code.
 */
public class Netcode {
    private int code;

    public int getCode() {
        return code;
    }
}
