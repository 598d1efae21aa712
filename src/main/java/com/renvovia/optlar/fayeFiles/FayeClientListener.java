/*
 * Callback contract through which a FayeClient reports connecting, disconnecting and each received
 * text message, passing itself as the first argument.
 */
package com.renvovia.optlar.fayeFiles;

public interface FayeClientListener {
    public void onConnectedServer(FayeClient fayeClient);
    public void onDisconnectedServer(FayeClient fayeClient);
    public void onReceivedMessage(FayeClient fayeClient, String message);
}
