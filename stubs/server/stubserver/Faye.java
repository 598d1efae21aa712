// Stand-in for the app's backend, which can't be had: its Faye server, Bayeux over WebSocket (at /faye) with handshake,
// connect, subscribe, unsubscribe, disconnect and publish to the subscribers of a channel (also /x/* and /x/** patterns).
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Faye extends WebSocketServer {
    static final int TIMEOUT = 20000;

    static class Client {
        WebSocket conn;
        boolean connected;
        Object pending;
        final Set<String> subs = new HashSet<>();
    }

    final Map<String, Client> clients = new HashMap<>();
    final CountDownLatch started = new CountDownLatch(1);
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "faye-timer");
        t.setDaemon(true);
        return t;
    });
    int ids;
    Exception failed;

    Faye(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public void onStart() { started.countDown(); }

    public void onOpen(WebSocket conn, ClientHandshake handshake) { }

    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.values().removeIf(c -> c.conn == conn);
    }

    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) { failed = ex; started.countDown(); }
    }

    public synchronized void onMessage(WebSocket conn, String text) {
        JSONArray replies = new JSONArray();
        try {
            JSONArray in = text.trim().startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < in.length(); i++) {
                JSONObject r = handle(conn, in.getJSONObject(i));
                if (r != null) replies.put(r);
            }
        } catch (JSONException e) {
            replies.put(Api.o("channel", "/meta/unknown", "successful", false, "error", "400::" + e.getMessage()));
        }
        if (replies.length() > 0) conn.send(replies.toString());
    }

    JSONObject handle(WebSocket conn, JSONObject m) throws JSONException {
        String channel = m.optString("channel"), cid = m.optString("clientId");
        JSONObject r = Api.o("channel", channel, "successful", true, "id", m.opt("id"));
        if (channel.equals("/meta/handshake")) {
            Client c = new Client();
            c.conn = conn;
            cid = "c" + (++ids) + Long.toHexString(System.nanoTime());
            clients.put(cid, c);
            return r.put("version", "1.0").put("clientId", cid).put("advice", advice("retry"))
                    .put("supportedConnectionTypes", new JSONArray().put("websocket").put("long-polling"));
        }
        Client c = clients.get(cid);
        r.put("clientId", cid);
        if (c == null)
            return r.put("successful", false).put("error", "401::Unknown client").put("advice", advice("handshake"));
        c.conn = conn;
        switch (channel) {
            case "/meta/connect":
                r.put("advice", advice("retry"));
                if (c.pending != null) answer(c, c.pending);
                if (!c.connected) { c.connected = true; return r; }
                // a later connect is held open until the timeout, as long polling does; deliveries go out meanwhile
                final JSONObject held = r;
                c.pending = held;
                timer.schedule(() -> { synchronized (Faye.this) { if (c.pending == held) answer(c, held); } }, TIMEOUT, TimeUnit.MILLISECONDS);
                return null;
            case "/meta/subscribe": case "/meta/unsubscribe": {
                Object sub = m.opt("subscription");
                // A subscribe with no subscription field is stored as the string "null" and
                // reported as successful, unlike Faye, which rejects a subscription that is not a
                // valid channel name.
                JSONArray subs = sub instanceof JSONArray ? (JSONArray) sub : new JSONArray().put(String.valueOf(sub));
                for (int i = 0; i < subs.length(); i++)
                    if (channel.endsWith("/subscribe")) c.subs.add(subs.getString(i)); else c.subs.remove(subs.getString(i));
                return r.put("subscription", sub);
            }
            case "/meta/disconnect":
                clients.remove(cid);
                return r;
        }
        if (channel.startsWith("/meta/")) return r.put("successful", false).put("error", "403::Unknown channel");
        if (!channel.startsWith("/service/")) publish(channel, m.opt("data"));
        return r;
    }

    void answer(Client c, Object reply) {
        c.pending = null;
        if (c.conn.isOpen()) c.conn.send(new JSONArray().put(reply).toString());
    }

    static JSONObject advice(String reconnect) {
        return Api.o("reconnect", reconnect, "interval", 0, "timeout", TIMEOUT);
    }

    synchronized void publish(String channel, Object data) {
        String msg = new JSONArray().put(Api.o("channel", channel, "data", data)).toString();
        for (Client c : clients.values())
            for (String p : c.subs)
                if (p.equals(channel) || p.endsWith("/**") && channel.startsWith(p.substring(0, p.length() - 2))
                        || p.endsWith("/*") && channel.startsWith(p.substring(0, p.length() - 1))
                        && channel.indexOf('/', p.length() - 1) < 0) {
                    if (c.conn.isOpen()) c.conn.send(msg);
                    break;
                }
    }
}
