// Stand-in for the app's backend, which can't be had: starts the REST API (Api, Store), the Faye server (Faye) and the
// socket.io presence server on 127.0.0.1, and stops them. Run main to use it with the app (see README).
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StubServer {
    private HttpServer http;
    private ExecutorService pool;
    private Faye faye;
    private SocketIOServer io;
    private int socketPort;
    private Store store;

    private StubServer() { }

    /** Starts the three servers on 127.0.0.1; a port of 0 takes a free one. */
    public static StubServer start(int httpPort, int fayePort, int socketPort) throws IOException {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
            Store store = s.store = new Store("http://127.0.0.1:" + s.http.getAddress().getPort());
            s.http.createContext("/", new Api(store));
            s.pool = Executors.newFixedThreadPool(8);
            s.http.setExecutor(s.pool);
            s.http.start();

            s.faye = new Faye(fayePort);
            s.faye.start();
            s.faye.started.await(10, TimeUnit.SECONDS);
            if (s.faye.failed != null || s.faye.started.getCount() > 0) throw new IOException("Faye server did not start: " + s.faye.failed);

            s.socketPort = socketPort != 0 ? socketPort : freePort();
            Configuration c = new Configuration();
            c.setHostname("127.0.0.1");
            c.setPort(s.socketPort);
            s.io = new SocketIOServer(c);
            // the app emits add_user {id, secret} right after connecting; the member is online until it disconnects
            s.io.addEventListener("add_user", Map.class, (client, data, ack) -> {
                synchronized (store) { store.connected(client.getSessionId(), Store.num(data.get("id")), Store.str(data.get("secret"))); }
            });
            s.io.addDisconnectListener(client -> { synchronized (store) { store.disconnected(client.getSessionId()); } });
            s.io.start();
            return s;
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        } catch (InterruptedException e) {
            s.stop();
            throw new IOException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return ss.getLocalPort();
        }
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int fayePort() { return faye.getPort(); }

    public int socketPort() { return socketPort; }

    /** Sets the newest app version and the oldest one still served, which the start answers compare the app's with. */
    public void appVersions(int finalVersion, int minVersion) throws org.json.JSONException {
        synchronized (store) { store.data.put("final_app_version", finalVersion).put("min_app_version", minVersion); }
    }

    /** Gives the member a picture in the album of that name (made when missing; the first picture of a main album
     *  becomes the profile picture), as the seed does, since the app uploads none; returns the picture's id. */
    public int addPicture(String email, String albumName, boolean main) {
        synchronized (store) {
            Store.Member m = store.byEmail(email);
            Store.Album al = null;
            for (Store.Album a : m.albums) if (a.name.equals(albumName)) al = a;
            if (al == null) al = store.album(m, albumName, main);
            Store.Img im = new Store.Img();
            im.id = ++store.seq; im.owner = m.id; im.album = al.id; im.rgb = 0x204080 + im.id * 0x10305;
            al.images.add(im);
            store.images.put(im.id, im);
            if (m.mainImage == 0 && al.main) m.mainImage = im.id;
            return im.id;
        }
    }

    public void stop() {
        if (io != null) { // netty's graceful shutdown takes seconds: let it finish in the background
            final SocketIOServer server = io;
            Thread t = new Thread(server::stop, "socketio-stop");
            t.setDaemon(true);
            t.start();
        }
        if (faye != null) {
            try { faye.stop(1000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
            faye.timer.shutdownNow();
        }
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** Usage: StubServer [httpPort fayePort socketPort] (defaults 8088 8000 8080); runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? Integer.parseInt(args[1]) : 8000,
                args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("-Doptlar.api=http://127.0.0.1:" + s.httpPort() + "/api -Doptlar.faye=http://127.0.0.1:" + s.fayePort()
                + " -Doptlar.socket=http://127.0.0.1:" + s.socketPort() + "/");
        Thread.currentThread().join();
    }
}
