/*
 * Defines one shared string constant, TAG, for use across the package.
 */
package com.renvovia.optlar;

public class Constants {
    public static final String TAG = "chatbubbles";
}
