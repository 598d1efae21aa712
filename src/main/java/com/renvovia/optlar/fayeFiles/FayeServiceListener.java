/*
 * Callback contract for a FayeClient reaching its server and for incoming text messages; unlike
 * FayeClientListener it has no disconnect callback.
 */
package com.renvovia.optlar.fayeFiles;

public interface FayeServiceListener {
    public void onConnectedToServer(FayeClient fayeClient);
    public void onMessageReceived(FayeClient fayeClient, String message);
}
