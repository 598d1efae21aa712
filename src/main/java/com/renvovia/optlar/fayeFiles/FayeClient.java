/*
 * Keeps a Bayeux session over one WebSocket. connectServer opens the socket, and onOpen sends a
 * handshake. In handleMessages, the handshake reply stores the client id, marks the client
 * connected, starts the /meta/connect loop and tells the listener. Each successful connect reply
 * sends the next connect, while a failed one starts a new handshake. Data on other channels
 * reaches the listener as text. mFayeConnected and mClientId are written on the socket thread and
 * read by callers on other threads.
 */
package com.renvovia.optlar.fayeFiles;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * A Bayeux (Faye) client over a WebSocket: handshake, a /meta/connect long-poll kept open, subscribe and
 * publish. The listener is called on the socket's own thread, so it must post any view work to the UI thread.
 */
public class FayeClient {
    private static final String TAG = "FayeClient";

    private URI mServerUri;
    private MetaMessage mMetaMessage;
    private FayeClientListener mListener;
    private WebSocketClient mWebSocket;
    /**
     * Volatile because the socket thread writes it while isConnectedServer and jsonpublish read it
     * from other threads.
     */
    private volatile boolean mFayeConnected = false;
    private String mClientId;
    /**
     * Incremented before use, so the first message gets id "1".
     */
    private int mMessageId = 0;

    public FayeClient(String url, MetaMessage metaMessage) {
        // http://host:port/faye is served over ws://host:port/faye
        mServerUri = URI.create(url.replaceFirst("^http", "ws"));
        mMetaMessage = metaMessage;
    }

    public void setListener(FayeClientListener listener) {
        mListener = listener;
    }

    public boolean isConnectedServer() {
        return mFayeConnected;
    }

    public void connectServer() {
        // Each call builds a new socket and replaces mWebSocket.
        mWebSocket = new WebSocketClient(mServerUri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                handshake();
            }

            @Override
            public void onMessage(String message) {
                handleMessages(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "closed: " + reason);
                mFayeConnected = false;
                // With a null id, org.json drops the clientId key from messages built before the
                // next successful handshake.
                mClientId = null;
                if (mListener != null) {
                    mListener.onDisconnectedServer(FayeClient.this);
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "websocket error", ex);
            }
        };
        mWebSocket.connect();
    }

    public void disconnectServer() {
        // The disconnect message is sent only while a session exists. The flag is then cleared and
        // the socket closed either way.
        if (mFayeConnected) {
            try {
                send(newMessage("/meta/disconnect"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mFayeConnected = false;
        if (mWebSocket != null) {
            mWebSocket.close();
        }
    }

    public void subscribeChannel(String channel) {
        try {
            // Unlike jsonpublish, this does not check mFayeConnected. send drops the message only
            // when the socket is not open.
            JSONObject subscribe = newMessage("/meta/subscribe");
            subscribe.put("subscription", channel);
            // mMetaMessage must be non-null here. A null ext object is left out of the message by
            // org.json.
            subscribe.put("ext", mMetaMessage.getSubscribeExtJSon());
            send(subscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // does nothing while the client is not connected
    public void jsonpublish(String channel, JSONObject data) {
        if (!mFayeConnected) {
            Log.d(TAG, "not connected, not published to " + channel);
            return;
        }
        try {
            JSONObject message = newMessage(channel);
            message.put("data", data);
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handshake() {
        try {
            JSONObject handshake = newMessage("/meta/handshake");
            // The server answers on /meta/handshake with a clientId, which handleMessages picks
            // up.
            handshake.put("version", "1.0");
            handshake.put("supportedConnectionTypes", new JSONArray().put("websocket"));
            send(handshake);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // the server holds each /meta/connect open until it has messages to deliver, so a new one follows each reply
    private void connect() throws JSONException {
        JSONObject connect = newMessage("/meta/connect");
        connect.put("connectionType", "websocket");
        send(connect);
    }

    private void handleMessages(String text) {
        try {
            // Incoming frames are JSON arrays of messages, just as send wraps each outgoing
            // message in an array.
            JSONArray messages = new JSONArray(text);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String channel = message.optString("channel");
                // optBoolean yields false when the key is absent, so a reply without "successful"
                // counts as failed.
                boolean successful = message.optBoolean("successful");
                if (channel.equals("/meta/handshake")) {
                    if (successful) {
                        // The id must be stored before connect(), because newMessage copies it
                        // into the connect message.
                        mClientId = message.getString("clientId");
                        mFayeConnected = true;
                        connect();
                        if (mListener != null) {
                            mListener.onConnectedServer(this);
                        }
                    } else {
                        Log.e(TAG, "handshake refused: " + message.optString("error"));
                    }
                } else if (channel.equals("/meta/connect")) {
                    if (successful) {
                        connect();
                    } else {
                        // the server no longer knows this client: start again
                        mFayeConnected = false;
                        handshake();
                    }
                } else if (channel.startsWith("/meta/")) {
                    // Other meta replies, such as subscribe and disconnect, are only logged.
                    Log.d(TAG, channel + " successful: " + successful);
                } else if (message.has("data") && mListener != null) {
                    // The data is passed in its string form, so an object arrives as JSON text.
                    mListener.onReceivedMessage(this, message.optString("data"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that callers on other threads and the socket thread never take the same id.
     */
    private synchronized JSONObject newMessage(String channel) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("channel", channel);
        message.put("clientId", mClientId);
        message.put("id", String.valueOf(++mMessageId));
        return message;
    }

    private void send(JSONObject message) {
        // Messages sent while the socket is not open are dropped without being queued.
        if (mWebSocket == null || !mWebSocket.isOpen()) {
            return;
        }
        try {
            mWebSocket.send(new JSONArray().put(message).toString());
        } catch (WebsocketNotConnectedException e) {
            Log.d(TAG, "socket closed before sending");
        }
    }
}
