/*
 * Holds one immutable name/value request parameter; the value may be null, which UrlEncodedUtils
 * writes as a bare "name=".
 */
package com.brivonia.net.form;

import java.io.Serializable;

/**
 * One request parameter.
 */
public class BasicNameValuePair implements Serializable {

    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
