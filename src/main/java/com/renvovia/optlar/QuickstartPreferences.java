/*
 * Defines two string key constants, REGISTRATION_COMPLETE and SENT_TOKEN_TO_SERVER.
 */
package com.renvovia.optlar;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
