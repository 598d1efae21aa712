package com.renvovia.optlar.myclasses;

import com.github.nkzawa.socketio.client.IO;

public class OptlarCon {
    //production; the settings optlar.api, optlar.faye and optlar.socket point the app at another server
    public static final String OPTLAR_URl_PRODUCTION=System.getProperty("optlar.api","http://203.0.113.10/api");
    public static final String FAYE_PRODUCTION=System.getProperty("optlar.faye","http://203.0.113.10:8000");
    public static final String SOCKET_PRODUCTION=System.getProperty("optlar.socket","http://203.0.113.10:8080/");
    // each screen its own socket.io connection, so a screen that stops does not disconnect the one just shown
    public static final IO.Options SOCKET_OPTIONS=new IO.Options();
    static { SOCKET_OPTIONS.forceNew=true; }

    public static final int APP_VERSION_ID=318;

}
