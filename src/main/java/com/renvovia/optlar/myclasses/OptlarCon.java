package com.renvovia.optlar.myclasses;

public class OptlarCon {
    //production; the settings optlar.api, optlar.faye and optlar.socket point the app at another server
    public static final String OPTLAR_URl_PRODUCTION=System.getProperty("optlar.api","http://203.0.113.10/api");
    public static final String FAYE_PRODUCTION=System.getProperty("optlar.faye","http://203.0.113.10:8000");
    public static final String SOCKET_PRODUCTION=System.getProperty("optlar.socket","http://203.0.113.10:8080/");

    public static final int APP_VERSION_ID=318;

}
