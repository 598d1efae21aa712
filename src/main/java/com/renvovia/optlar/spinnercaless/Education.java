package com.renvovia.optlar.spinnercaless;

/**
 * A spinner entry: the label shown (toString) and the code sent. The code is kept in lower case,
 * the case the forms compare it in with the stored value.
 */
public class Education {

    private String name;
    private String value;

    public Education(String name, String value) {
        this.name = name;
        this.value = value.toLowerCase();
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
