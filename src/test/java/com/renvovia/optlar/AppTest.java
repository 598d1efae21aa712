package com.renvovia.optlar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.renvovia.optlar.activities.IndexActivity;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: one stand-in server for the test JVM, the app pointed at it, and waiting for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer server;
    protected static final String api;

    static {
        try {
            server = StubServer.start(0, 0, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        api = "http://127.0.0.1:" + server.httpPort() + "/api";
        System.setProperty("optlar.api", api);
        System.setProperty("optlar.faye", "http://127.0.0.1:" + server.fayePort());
        System.setProperty("optlar.socket", "http://127.0.0.1:" + server.socketPort() + "/");
    }

    private static int unique;

    /** How the app reaches the network; a test that changes it has it back after. */
    protected static final ProxySelector NETWORK = ProxySelector.getDefault();

    private static final List<HttpServer> answering = new ArrayList<HttpServer>();

    @After
    public void networkBack() {
        ProxySelector.setDefault(NETWORK);
        for (HttpServer s : answering) s.stop(0);
        answering.clear();
    }

    @Before
    public void clearStoredLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserData.MY_PREFS_NAME, 0).edit().clear().commit();
    }

    /** An e-mail address no member has yet. */
    protected static String newEmail() {
        return "member" + (++unique) + "_" + System.nanoTime() + "@example.com";
    }

    /** Runs the main looper until the condition holds, while the app's requests come back (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("timed out waiting");
    }

    /** Live Volley network threads: four for each request queue that has not been stopped. */
    protected static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof NetworkDispatcher && t.isAlive()) n++;
        return n;
    }

    /** A server on this machine, until the test ends, answering every request with the status and body, and
     *  counting them; a ProxySelector that hands it the app's requests makes it stand for wherever they were sent. */
    protected static HttpServer answering(final int status, final String body, final int[] count) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                count[0]++;
                byte[] out = body.getBytes("UTF-8");
                x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                x.getResponseBody().write(out);
                x.close();
            }
        });
        s.start();
        answering.add(s);
        return s;
    }

    /** All the app's requests go to the server instead of where they were sent. */
    protected static void sendAllTo(final HttpServer s) {
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, s.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** The connection drops for the requests whose address holds this text: they go to a closed port. */
    protected static void dropRequestsTo(final String part) {
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return uri.toString().contains(part)
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
                        : NETWORK.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Runs the main looper for about that long, while replies still on their way come back. */
    protected static void letRepliesArrive(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** A plain request to the stand-in server, for setting a scene up; returns the answer's body. */
    protected static String http(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(api + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes("UTF-8"));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs a new member up over http, as the sign-up screen does (password secret12); returns the server's user
     *  (id, profile_id, email, token, secret, ...). */
    protected static JSONObject signUp(String name, String email) {
        try {
            return new JSONObject(http("POST", "/users.json", null, new JSONObject()
                    .put("user", new JSONObject().put("first_name", name).put("email", email)
                            .put("password", "secret12").put("password_confirmation", "secret12"))
                    .put("app_data", new JSONObject().put("app_version_id", 318)).toString())).getJSONObject("user");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new member with a city and an about-me text, whose log-in goes on to the main screen; returns the server's user. */
    protected static JSONObject finishedMember(String name, String email) {
        JSONObject u = signUp(name, email);
        String token = u.optString("token");
        http("POST", "/update_location.json", token, "{\"location\":\"Cairo,Egypt\"}");
        http("POST", "/profiles/" + u.optInt("profile_id") + "/update_details.json", token, "{\"detail\":{\"self_summary\":\"Hello\"}}");
        return u;
    }

    /** The member's token from the server's log-in. */
    protected static String tokenOf(String email, String password) {
        try {
            return new JSONObject(http("POST", "/users/sign_in.json", null,
                    new JSONObject().put("email", email).put("password", password).toString()))
                    .getJSONObject("user").getString("token");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs the member in the way a returning user starts the app: a stored token, then the launcher screen,
     *  which stores the member's data; returns the intent of the screen it goes on to. */
    protected static Intent logIn(String email, String password) {
        new UserData(RuntimeEnvironment.getApplication()).setAuth(tokenOf(email, password));
        return nextStarted(Robolectric.buildActivity(IndexActivity.class).setup().get());
    }
}
