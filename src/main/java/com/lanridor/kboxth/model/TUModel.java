package com.lanridor.kboxth.model;

/**
 * Login and register answer. An empty ucode means the request failed; code then tells why.
 */
public class TUModel {
    private int code;
    private String ucode;
    private String email;

    public int getCode() {
        return code;
    }

    public String getUcode() {
        return ucode;
    }

    public String getEmail() {
        return email;
    }
}
