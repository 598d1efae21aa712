package com.renvovia.optlar.spinnercaless;

/**
 * A country in the account and search spinners, shown by its name (toString).
 */
public class CountryNormal {

    private int id;
    private int states_count;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStates_count(int states_count) {
        this.states_count = states_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
