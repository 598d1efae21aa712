package com.renvovia.optlar.spinnercaless;

/**
 * A spinner entry built code first, e.g. new Job("student", "Student"): the code sent and the label
 * shown (toString). The code is kept in lower case, like the other entries.
 */
public class Job {

    private String value;
    private String name;

    public Job(String value, String name) {
        this.value = value.toLowerCase();
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
