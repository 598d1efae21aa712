package com.renvovia.optlar.myclasses;

public class OptlarCon {
    //production
    public static final String OPTLAR_URl_PRODUCTION="http://203.0.113.10/api";
    public static final String FAYE_PRODUCTION="http://203.0.113.10:8000";

    public static final int APP_VERSION_ID=318;

}
