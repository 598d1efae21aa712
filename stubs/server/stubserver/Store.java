// Stand-in for the app's backend, which can't be had: the in-memory store of members, profiles, pictures, messages,
// trusts, answers and notifications, and the plain rules the answers are computed by. Reference lists and seed members
// come from data.json beside this file.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

class Store {
    static final int PAGE = 10, MSG_PAGE = 20, START_COINS = 5, NEW_DAYS = 30;
    // VIP is paid with the app's own coins: VIP_COST coins buy VIP_DAYS days (added to a running period); with fewer
    // coins the request is refused. A gift costs 1 coin; so does the first message to a member who has not written to
    // you (VIP members write for free). Coins come from sign-up (START_COINS) and one per vote another member gives
    // one of your pictures.
    static final int VIP_COST = 10, VIP_DAYS = 30;
    static final long DAY = 86400000L;
    static final String[] CODES = {"sexual", "religion", "ethnicity", "build", "relation", "kids", "income", "education",
            "smoker", "drinking", "job", "accommodation", "pets_cats", "pets_dogs"};
    static final String[] DETAILS = {"self_summary", "doing_life", "good_at", "first_notice", "fav_books", "spend_time",
            "friday", "things", "message_if"};
    static final String[] SEARCH = {"relations_id_eq", "gender_eq", "education_eq", "z_sign_eq", "build_eq",
            "ethnicity_eq", "smoker_eq", "drinking_eq", "income_eq", "accommodation_eq", "religion_eq", "kids_eq",
            "country_eq", "city_eq", "age_gteq", "age_lteq", "height_gteq", "height_lteq", "weight_gteq", "weight_lteq",
            "near", "matching_first"};

    static class Member {
        int id, pid, detailId, emoId, coins, height, weight, minAge, maxAge, signIns, mainImage, unseenNotifs,
                unseenViews;
        String email, password, token, secret, fbToken, firstName, gender = "", lookingFor = "", birthday = "",
                country = "", city = "", allowView = "everyone", allowMsg = "everyone";
        long created, lastSeen, vipUntil;
        boolean deactivated, detailsDone, near, allowSearch = true;
        final Map<String, String> prof = new HashMap<>(), details = new HashMap<>(), search = new HashMap<>();
        final Map<String, Boolean> emo = new LinkedHashMap<>();
        final List<Integer> relationIds = new ArrayList<>();
        final Set<Integer> favs = new LinkedHashSet<>(), blocks = new HashSet<>(), reports = new HashSet<>(),
                skips = new HashSet<>();
        final Map<Integer, Answer> answers = new LinkedHashMap<>();
        final List<Album> albums = new ArrayList<>();
        final List<Notif> notifs = new ArrayList<>();
        final Map<Integer, View> views = new HashMap<>();
    }

    static class Answer { int answer, importance; Set<Integer> accepted = new HashSet<>(); }
    static class Album { int id, owner; String name; boolean main; List<Img> images = new ArrayList<>(); }
    static class Img { int id, owner, album; int rgb; Set<Integer> voters = new HashSet<>(); }
    static class Conv { int id, a, b; long updated; List<Msg> msgs = new ArrayList<>(); }
    static class Msg { int id, from, to; String body; long time; boolean read; }
    static class Trust { int id, from, to; long time; boolean accepted; }
    static class Notif { int id, sender, image, object; String type, gift; long time; }
    static class View { int id, viewer; String via; long time; }

    static class Refuse extends RuntimeException {
        final int status; final String body;
        Refuse(int status, String text) { this(status, text, true); }
        Refuse(int status, String text, boolean wrap) {
            super(text); this.status = status;
            this.body = wrap ? Api.o("message", text, "msg", text, "error", text).toString() : text;
        }
    }

    final String base;
    final JSONObject data;
    final JSONArray countries, relations, questions, gifts;
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, Img> images = new HashMap<>();
    final Map<Integer, Album> albums = new HashMap<>();
    final Map<Integer, Conv> convs = new LinkedHashMap<>();
    final Map<Integer, Trust> trusts = new LinkedHashMap<>();
    final Map<Object, Integer> sockets = new HashMap<>();
    final List<JSONObject> contacts = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int seq = 1000, users = 0;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            data = new JSONObject(b.toString("UTF-8"));
            countries = data.getJSONArray("countries");
            relations = data.getJSONArray("relations");
            questions = data.getJSONArray("questions");
            gifts = data.getJSONArray("gifts");
            seed();
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/data.json: " + e, e);
        }
    }

    // ---- seed members from data.json
    private void seed() throws JSONException {
        Map<String, Member> byMail = new HashMap<>();
        JSONArray ms = data.getJSONArray("members");
        long now = System.currentTimeMillis();
        for (int i = 0; i < ms.length(); i++) {
            JSONObject s = ms.getJSONObject(i);
            Member m = newMember(s.getString("first_name"), s.getString("email"), s.getString("password"));
            byMail.put(m.email, m);
            m.created = now - s.optInt("joined_days_ago") * DAY - i * 60000L;
            m.coins = s.optInt("coins", START_COINS);
            if (s.has("vip_days")) m.vipUntil = now + s.getInt("vip_days") * DAY;
            updateProfile(m, s.getJSONObject("profile"));
            JSONObject d = s.optJSONObject("details");
            if (d != null) { for (String k : DETAILS) m.details.put(k, d.optString(k)); m.detailsDone = true; }
            m.allowSearch = s.optBoolean("allow_search", true);
            m.allowView = s.optString("allow_view", "everyone");
            m.allowMsg = s.optString("allow_msg", "everyone");
            JSONArray als = s.optJSONArray("albums");
            for (int a = 0; als != null && a < als.length(); a++) {
                JSONObject ja = als.getJSONObject(a);
                Album al = album(m, ja.getString("name"), ja.optBoolean("main"));
                JSONArray cs = ja.getJSONArray("colors");
                for (int c = 0; c < cs.length(); c++) {
                    Img im = new Img();
                    im.id = ++seq; im.owner = m.id; im.album = al.id;
                    im.rgb = Integer.parseInt(cs.getString(c).substring(1), 16);
                    al.images.add(im); images.put(im.id, im);
                    if (m.mainImage == 0 && al.main) m.mainImage = im.id;
                }
            }
            JSONArray ans = s.optJSONArray("answers");
            for (int a = 0; ans != null && a < ans.length(); a++) {
                JSONObject ja = ans.getJSONObject(a);
                Answer an = new Answer();
                an.answer = ja.getInt("answer"); an.importance = ja.optInt("importance");
                JSONArray acc = ja.getJSONArray("accept");
                for (int c = 0; c < acc.length(); c++) an.accepted.add(acc.getInt(c));
                m.answers.put(ja.getInt("question"), an);
            }
        }
        JSONArray ts = data.optJSONArray("trusts");
        for (int i = 0; ts != null && i < ts.length(); i++) {
            JSONObject t = ts.getJSONObject(i);
            Trust tr = new Trust();
            tr.id = ++seq; tr.from = byMail.get(t.getString("from")).id; tr.to = byMail.get(t.getString("to")).id;
            tr.accepted = t.optBoolean("accepted"); tr.time = now - (ts.length() - i) * 3600000L;
            trusts.put(tr.id, tr);
        }
        JSONArray msgs = data.optJSONArray("messages");
        for (int i = 0; msgs != null && i < msgs.length(); i++) {
            JSONObject t = msgs.getJSONObject(i);
            Msg mg = send(byMail.get(t.getString("from")), byMail.get(t.getString("to")), t.getString("body"), false);
            mg.time = now - (msgs.length() - i) * 600000L;
            mg.read = t.optBoolean("read", true);
            conv(mg.from, mg.to, false).updated = mg.time;
        }
    }

    Album album(Member m, String name, boolean main) {
        Album al = new Album();
        al.id = ++seq; al.owner = m.id; al.name = name; al.main = main;
        m.albums.add(al); albums.put(al.id, al);
        return al;
    }

    // ---- members and log-in
    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    Member newMember(String name, String email, String password) {
        Member m = new Member();
        users++;
        m.id = users; m.pid = 100 + users; m.detailId = 300 + users; m.emoId = 500 + users;
        m.firstName = name; m.email = email; m.password = password;
        m.token = hex(16); m.secret = hex(8);
        m.created = System.currentTimeMillis(); m.coins = START_COINS;
        for (String k : new String[]{"gift", "views", "trust_requests", "messages", "newsletters"}) m.emo.put(k, true);
        for (String k : SEARCH) m.search.put(k, "");
        members.put(m.id, m);
        return m;
    }

    Member signUp(String name, String email, String password, String confirmation) {
        List<String> errors = new ArrayList<>();
        if (name.trim().isEmpty()) errors.add("First name can't be blank");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Email is invalid");
        else if (byEmail(email) != null) errors.add("Email has already been taken");
        if (password.length() < 6) errors.add("Password is too short (minimum is 6 characters)");
        if (!password.equals(confirmation)) errors.add("Password confirmation doesn't match Password");
        if (!errors.isEmpty()) throw new Refuse(422, new JSONArray(errors).toString(), false);
        Member m = newMember(name.trim(), email.trim(), password);
        notify(m, "Coins", 0);
        return m;
    }

    Member byEmail(String email) {
        for (Member m : members.values()) if (m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    Member byToken(String token) {
        if (token != null) for (Member m : members.values()) if (token.equals(m.token) && !m.deactivated) return m;
        return null;
    }

    Member byPid(int pid) {
        for (Member m : members.values()) if (m.pid == pid) return m;
        throw new Refuse(404, "This member doesn't exist");
    }

    Member logIn(String email, String password) {
        Member m = byEmail(email);
        if (m == null || m.password == null || !m.password.equals(password)) throw new Refuse(401, "Invalid Email or password");
        m.deactivated = false;
        m.signIns++;
        tick(m);
        return m;
    }

    // The sign-in stand-in's token names one account: the first sight of a token creates it.
    Member facebook(String fbToken) {
        if (fbToken.isEmpty()) throw new Refuse(401, "There is an error in authentication with your facebook account");
        Member m = null;
        for (Member x : members.values()) if (fbToken.equals(x.fbToken)) m = x;
        if (m == null) {
            m = newMember("Friend", "fb-" + Math.abs(fbToken.hashCode()) + "@facebook.example", null);
            m.fbToken = fbToken;
            notify(m, "Coins", 0);
        }
        m.deactivated = false;
        m.signIns++;
        return m;
    }

    void deactivate(Member m) {
        m.deactivated = true;
        m.token = hex(16);
    }

    // Called on every request of a logged-in member: a finished VIP period leaves a Novip notification.
    void tick(Member m) {
        if (m.vipUntil != 0 && m.vipUntil < System.currentTimeMillis()) {
            m.vipUntil = 0;
            notify(m, "Novip", 0);
        }
    }

    boolean vip(Member m) { return m.vipUntil > System.currentTimeMillis(); }

    String makeVip(Member m) {
        if (m.coins < VIP_COST) throw new Refuse(401, "You need " + VIP_COST + " coins to become VIP, you have " + m.coins);
        spend(m, VIP_COST);
        m.vipUntil = Math.max(m.vipUntil, System.currentTimeMillis()) + VIP_DAYS * DAY;
        return date(m.vipUntil);
    }

    void spend(Member m, int coins) {
        m.coins -= coins;
        if (m.coins == 0) notify(m, "Nocoins", 0);
    }

    // online = connected over socket.io (add_user {id, secret} on a connection that is still open)
    boolean online(Member m) { return sockets.containsValue(m.id); }

    void connected(Object session, int id, String secret) {
        Member m = members.get(id);
        if (m != null && m.secret.equals(secret)) sockets.put(session, id);
    }

    void disconnected(Object session) {
        Integer id = sockets.remove(session);
        if (id != null) members.get(id).lastSeen = System.currentTimeMillis();
    }

    // ---- profile values
    static int num(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        try { return Integer.parseInt(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static boolean bool(Object v) { return v instanceof Boolean ? (Boolean) v : "1".equals(v + "") || "true".equals(v + ""); }

    static String str(Object v) { return v == null || v == JSONObject.NULL ? "" : v.toString(); }

    // Settings of the first-profile wizard, edit profile and privacy (PUT /profiles/{id}.json): every key sent is kept.
    void updateProfile(Member m, JSONObject p) throws JSONException {
        if (p.has("location")) location(m, p.getString("location"));
        if (p.has("relation_ids")) {
            JSONArray r = p.getJSONArray("relation_ids");
            if (r.length() < 1 || r.length() > 5) throw new Refuse(422, "Choose between one and five relationship goals");
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < r.length(); i++) {
                if (relation(num(r.get(i))) == null) throw new Refuse(422, "Unknown relationship goal " + r.get(i));
                if (!ids.contains(num(r.get(i)))) ids.add(num(r.get(i)));
            }
            m.relationIds.clear(); m.relationIds.addAll(ids);
        }
        String g = p.optString("gender", m.gender), lf = p.optString("looking_for", m.lookingFor);
        if (!g.matches("male|female|") || !lf.matches("guy|girl|")) throw new Refuse(422, "Unknown gender");
        m.gender = g; m.lookingFor = lf;
        if (p.has("birthday")) {
            if (!p.getString("birthday").matches("\\d{1,2}-\\d{1,2}-\\d{4}")) throw new Refuse(422, "Birthday is invalid");
            m.birthday = p.getString("birthday");
        }
        for (String k : CODES) if (p.has(k)) m.prof.put(k, str(p.get(k)));
        if (p.has("find_text")) m.prof.put("find_text", str(p.get("find_text")));
        if (p.has("height")) m.height = num(p.get("height"));
        if (p.has("weight")) m.weight = num(p.get("weight"));
        if (p.has("min_age")) m.minAge = num(p.get("min_age"));
        if (p.has("max_age")) m.maxAge = num(p.get("max_age"));
        if (p.has("near")) m.near = bool(p.get("near"));
        if (p.has("first_name")) {
            if (p.getString("first_name").trim().isEmpty()) throw new Refuse(422, "First name can't be blank");
            m.firstName = p.getString("first_name").trim();
        }
        if (p.has("allow_search")) m.allowSearch = bool(p.get("allow_search"));
        if (p.has("allow_view")) m.allowView = p.getString("allow_view");
        if (p.has("allow_msg")) m.allowMsg = p.getString("allow_msg");
    }

    // The about-me cards; find_text is kept as the profile's.
    void updateDetails(Member m, JSONObject d) throws JSONException {
        for (String k : DETAILS) if (d.has(k)) m.details.put(k, str(d.get(k)));
        if (d.has("find_text")) m.prof.put("find_text", str(d.get("find_text")));
        m.detailsDone = true;
    }

    // "City,Country" with names from the reference lists; for a country without cities the city part is empty or the
    // country's name.
    void location(Member m, String loc) throws JSONException {
        int c = loc.lastIndexOf(',');
        String city = c < 0 ? "" : loc.substring(0, c).trim(), country = loc.substring(c + 1).trim();
        JSONObject co = null;
        for (int i = 0; i < countries.length(); i++)
            if (countries.getJSONObject(i).getString("name").equalsIgnoreCase(country)) co = countries.getJSONObject(i);
        if (co == null) throw new Refuse(422, "We can't recognize your location ,try again");
        JSONArray cities = co.getJSONArray("cities");
        String found = cities.length() == 0 && (city.isEmpty() || city.equalsIgnoreCase(country)) ? "" : null;
        for (int i = 0; i < cities.length(); i++)
            if (cities.getJSONObject(i).getString("name").equalsIgnoreCase(city)) found = cities.getJSONObject(i).getString("name");
        if (found == null) throw new Refuse(422, "We can't recognize your location ,try again");
        m.country = co.getString("name");
        m.city = found;
    }

    JSONObject country(String name) throws JSONException {
        for (int i = 0; i < countries.length(); i++)
            if (countries.getJSONObject(i).getString("name").equals(name)) return countries.getJSONObject(i);
        return null;
    }

    JSONObject relation(int id) throws JSONException {
        for (int i = 0; i < relations.length(); i++) if (relations.getJSONObject(i).getInt("id") == id) return relations.getJSONObject(i);
        return null;
    }

    String locText(Member m) { return m.city.isEmpty() ? m.country : m.city + ", " + m.country; }

    int[] birth(Member m) {
        String[] p = m.birthday.split("-");
        return p.length == 3 ? new int[]{num(p[0]), num(p[1]), num(p[2])} : null;
    }

    int age(Member m) {
        int[] b = birth(m);
        if (b == null) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b[2];
        if (now.get(Calendar.MONTH) + 1 < b[1] || now.get(Calendar.MONTH) + 1 == b[1] && now.get(Calendar.DAY_OF_MONTH) < b[0]) age--;
        return age;
    }

    static final String[] SIGNS = {"capricorn", "aquarius", "pisces", "aries", "taurus", "gemini", "cancer", "leo",
            "virgo", "libra", "scorpio", "sagittarius", "capricorn"};
    static final int[] CUT = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    String zodiac(Member m) {
        int[] b = birth(m);
        if (b == null || b[1] < 1 || b[1] > 12) return "";
        return b[0] < CUT[b[1] - 1] ? SIGNS[b[1] - 1] : SIGNS[b[1]];
    }

    // ---- pictures
    String url(int imageId) { return base + "/pictures/" + imageId + ".png"; }

    String mainUrl(Member m) { return m.mainImage == 0 ? null : url(m.mainImage); }

    int imagesCount(Member m) { int n = 0; for (Album a : m.albums) n += a.images.size(); return n; }

    Img image(int id) {
        Img im = images.get(id);
        if (im == null) throw new Refuse(404, "This image doesn't exist");
        return im;
    }

    void vote(Member m, Img im, boolean up) {
        if (im.owner == m.id) throw new Refuse(401, "You can't vote for your own image");
        if (up != !im.voters.contains(m.id)) throw new Refuse(401, up ? "You already voted for this image" : "You didn't vote for this image");
        if (up) {
            im.voters.add(m.id);
            Member owner = members.get(im.owner);
            notify(owner, "Vote", 0).image = im.id;
            owner.coins++;
            notify(owner, "Coin", 0).image = im.id;
        } else im.voters.remove(m.id);
    }

    void deleteImage(Member m, Img im) {
        if (im.owner != m.id) throw new Refuse(401, "You can't remove this image");
        albums.get(im.album).images.remove(im);
        images.remove(im.id);
        if (m.mainImage == im.id) {
            m.mainImage = 0;
            for (Album a : m.albums) if (a.main && !a.images.isEmpty()) m.mainImage = a.images.get(0).id;
        }
        notify(m, "Removal", 0).object = im.id;
    }

    // ---- relations between members
    boolean blockedEither(Member a, Member b) { return a.blocks.contains(b.id) || b.blocks.contains(a.id); }

    boolean trusted(Member owner, Member other) {
        for (Trust t : trusts.values()) if (t.accepted && t.to == owner.id && t.from == other.id) return true;
        return false;
    }

    // Privacy values: everyone; picpeople / picpeopleimage / realpeople = members with a profile picture;
    // peoplecountry = members of the same country; peopletrusted = members the owner trusts.
    boolean allows(String rule, Member owner, Member other) {
        switch (rule) {
            case "picpeople": case "picpeopleimage": case "realpeople": return other.mainImage != 0;
            case "peoplecountry": return !owner.country.isEmpty() && owner.country.equals(other.country);
            case "peopletrusted": return trusted(owner, other);
            default: return true;
        }
    }

    boolean canView(Member viewer, Member owner) {
        return viewer == owner || !owner.deactivated && !owner.blocks.contains(viewer.id) && allows(owner.allowView, owner, viewer);
    }

    String cantSend(Member from, Member to) {
        if (from == to) return "You can't send messages to yourself";
        if (to.deactivated) return "This member deactivated the account";
        if (to.blocks.contains(from.id)) return "This member blocked you, you can't send messages to this member";
        if (from.blocks.contains(to.id)) return "You blocked this member";
        if (!allows(to.allowMsg, to, from)) return "This member accepts messages from some members only";
        return null;
    }

    Conv conv(int a, int b, boolean create) {
        for (Conv c : convs.values()) if (c.a == a && c.b == b || c.a == b && c.b == a) return c;
        if (!create) return null;
        Conv c = new Conv();
        c.id = ++seq; c.a = a; c.b = b;
        convs.put(c.id, c);
        return c;
    }

    Conv conv(Member m, int id) {
        Conv c = convs.get(id);
        if (c == null || c.a != m.id && c.b != m.id) throw new Refuse(404, "This conversation doesn't exist");
        return c;
    }

    Member partner(Member m, Conv c) { return members.get(c.a == m.id ? c.b : c.a); }

    Msg send(Member from, Member to, String body, boolean check) {
        if (check) {
            String no = cantSend(from, to);
            if (no != null) throw new Refuse(422, no);
            if (body.trim().isEmpty()) throw new Refuse(422, "The message is empty");
        }
        Conv c = conv(from.id, to.id, false);
        boolean answered = false;
        if (c != null) for (Msg x : c.msgs) if (x.from == to.id) answered = true;
        if (check && !answered && !vip(from) && (c == null || c.msgs.stream().noneMatch(x -> x.from == from.id))) {
            if (from.coins < 1) throw new Refuse(422, "You don't have enough coins to contact new members");
            spend(from, 1);
        }
        c = conv(from.id, to.id, true);
        Msg mg = new Msg();
        mg.id = ++seq; mg.from = from.id; mg.to = to.id; mg.body = body; mg.time = System.currentTimeMillis();
        c.msgs.add(mg); c.updated = mg.time;
        return mg;
    }

    // A conversation sits in "ignored" for a member who blocked the partner, in "favourites" when the partner is one
    // of the member's favourites, else in "main".
    String folder(Member m, Conv c) {
        Member p = partner(m, c);
        return m.blocks.contains(p.id) ? "ignored" : m.favs.contains(p.id) ? "favourites" : "main";
    }

    int unread(Member m, Conv c) { int n = 0; for (Msg x : c.msgs) if (x.to == m.id && !x.read) n++; return n; }

    int unread(Member m) { int n = 0; for (Conv c : convs.values()) n += unread(m, c); return n; }

    int requests(Member m) {
        int n = 0;
        for (Trust t : trusts.values()) if (!t.accepted && t.to == m.id && !members.get(t.from).deactivated) n++;
        return n;
    }

    void gift(Member from, Member to, int giftId) {
        if (giftId < 1 || giftId > gifts.length()) throw new Refuse(422, "Choose a gift");
        String no = cantSend(from, to);
        if (no != null) throw new Refuse(422, no);
        if (from.coins < 1) throw new Refuse(422, "You don't have enough coins to send a gift");
        spend(from, 1);
        notify(to, "Gift", from.id).gift = gifts.optString(giftId - 1);
    }

    void view(Member viewer, Member owner, String via) {
        if (viewer == owner) return;
        View v = owner.views.get(viewer.id);
        if (v == null) { v = new View(); v.id = ++seq; v.viewer = viewer.id; owner.views.put(viewer.id, v); }
        v.time = System.currentTimeMillis(); v.via = via;
        owner.unseenViews++;
    }

    Notif notify(Member m, String type, int sender) {
        Notif n = new Notif();
        n.id = ++seq; n.type = type; n.sender = sender; n.time = System.currentTimeMillis();
        m.notifs.add(0, n);
        m.unseenNotifs++;
        return n;
    }

    Trust trust(Member m, int id) {
        Trust t = trusts.get(id);
        if (t == null || t.to != m.id && t.from != m.id) throw new Refuse(401, "This request doesn't exist");
        return t;
    }

    // ---- questions and the match percent
    // Match percent of members A and B, from the questions both answered: each answer weighs its importance + 1 (the
    // app's levels 0, 10, 50, 250 give 1, 11, 51, 251). A's satisfaction is the weight of A's questions where B's
    // answer is one A accepts, over the weight of all of them; likewise B's. Match = round(100 * sqrt(sA * sB)),
    // 0 when they share no answered question.
    int match(Member a, Member b) {
        double wa = 0, sa = 0, wb = 0, sb = 0;
        for (Map.Entry<Integer, Answer> e : a.answers.entrySet()) {
            Answer x = e.getValue(), y = b.answers.get(e.getKey());
            if (y == null) continue;
            wa += x.importance + 1; wb += y.importance + 1;
            if (x.accepted.contains(y.answer)) sa += x.importance + 1;
            if (y.accepted.contains(x.answer)) sb += y.importance + 1;
        }
        return wa == 0 ? 0 : (int) Math.round(100 * Math.sqrt(sa / wa * sb / wb));
    }

    JSONObject question(int id) throws JSONException {
        for (int i = 0; i < questions.length(); i++) if (questions.getJSONObject(i).getInt("id") == id) return questions.getJSONObject(i);
        throw new Refuse(404, "This question doesn't exist");
    }

    void answer(Member m, int qid, int aid, int importance, JSONArray accepted) throws JSONException {
        JSONArray ans = question(qid).getJSONArray("answers");
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < ans.length(); i++) ids.add(ans.getJSONObject(i).getInt("id"));
        if (!ids.contains(aid)) throw new Refuse(422, "Choose your answer");
        Answer a = new Answer();
        a.answer = aid; a.importance = importance;
        for (int i = 0; accepted != null && i < accepted.length(); i++) if (ids.contains(num(accepted.get(i)))) a.accepted.add(num(accepted.get(i)));
        if (a.accepted.isEmpty()) throw new Refuse(422, "you need to select at least one preferred answer");
        m.answers.put(qid, a);
        m.skips.remove(qid);
    }

    // ---- lists
    // Members another member may see in lists: not themselves, not deactivated, not hidden from search, no block
    // either way.
    List<Member> visible(Member m) {
        List<Member> out = new ArrayList<>();
        for (Member c : members.values())
            if (c != m && !c.deactivated && c.allowSearch && !blockedEither(m, c)) out.add(c);
        return out;
    }

    // Home: members of the gender the member looks for (else the other gender); typo new = newest first,
    // pop = most viewed and voted first, match = highest match percent first.
    List<Member> home(Member m, String typo) {
        String g = m.lookingFor.equals("girl") ? "female" : m.lookingFor.equals("guy") ? "male"
                : m.gender.equals("male") ? "female" : m.gender.equals("female") ? "male" : "";
        List<Member> out = new ArrayList<>();
        for (Member c : visible(m)) if (g.isEmpty() || g.equals(c.gender)) out.add(c);
        out.sort(Comparator.comparingLong((Member c) -> -c.created));
        if ("pop".equals(typo)) out.sort(Comparator.comparingInt((Member c) -> -popularity(c)));
        if ("match".equals(typo)) out.sort(Comparator.comparingInt((Member c) -> -match(m, c)));
        return out;
    }

    int popularity(Member c) {
        int n = c.views.size();
        for (Album a : c.albums) for (Img i : a.images) n += i.voters.size();
        return n;
    }

    static String norm(String v) {
        v = v.trim().toLowerCase();
        return v.equals("link") ? "like" : v.equals("tryq") ? "try" : v;
    }

    // The saved search: every filter that is set must hold; numeric ranges exclude members without that value;
    // near = same country and, when the member has a city, the same city.
    boolean passes(Member m, Member c) {
        Map<String, String> q = m.search;
        for (String k : new String[]{"education", "build", "ethnicity", "smoker", "drinking", "income", "accommodation", "religion", "kids"}) {
            String v = q.get(k + "_eq");
            if (!v.isEmpty() && !norm(v).equals(norm(c.prof.getOrDefault(k, "")))) return false;
        }
        if (!q.get("gender_eq").isEmpty() && !q.get("gender_eq").equalsIgnoreCase(c.gender)) return false;
        if (!q.get("z_sign_eq").isEmpty() && !q.get("z_sign_eq").equalsIgnoreCase(zodiac(c))) return false;
        if (!q.get("country_eq").isEmpty() && !q.get("country_eq").equalsIgnoreCase(c.country)) return false;
        if (!q.get("city_eq").isEmpty() && !q.get("city_eq").equalsIgnoreCase(c.city)) return false;
        if (!q.get("relations_id_eq").isEmpty() && !c.relationIds.contains(num(q.get("relations_id_eq")))) return false;
        if (!range(q, "age", age(c)) || !range(q, "height", c.height) || !range(q, "weight", c.weight)) return false;
        if (q.get("near").equals("1") && (m.country.isEmpty() || !m.country.equals(c.country) || !m.city.isEmpty() && !m.city.equals(c.city)))
            return false;
        return true;
    }

    static boolean range(Map<String, String> q, String k, int v) {
        String lo = q.get(k + "_gteq"), hi = q.get(k + "_lteq");
        if ((!lo.isEmpty() || !hi.isEmpty()) && v == 0) return false;
        return (lo.isEmpty() || v >= num(lo)) && (hi.isEmpty() || v <= num(hi));
    }

    // People tabs: all = the saved search, newest first (best match first when matching_first is 1);
    // new = joined within NEW_DAYS days; online = connected over socket.io.
    List<Member> search(Member m, String tab) {
        List<Member> out = new ArrayList<>();
        long since = System.currentTimeMillis() - NEW_DAYS * DAY;
        for (Member c : visible(m))
            if (passes(m, c) && (!tab.equals("new") || c.created >= since) && (!tab.equals("online") || online(c))) out.add(c);
        out.sort(Comparator.comparingLong((Member c) -> -c.created));
        if (m.search.get("matching_first").equals("1")) out.sort(Comparator.comparingInt((Member c) -> -match(m, c)));
        return out;
    }

    // The search form as the app sends it (accomodation_eq with one m, city under city_eq or city_name, the looking-for
    // relation as a one-id array or a plain id); everything is kept as text, "" = not important.
    void updateSearch(Member m, JSONObject q) throws JSONException {
        for (String k : SEARCH) m.search.put(k, "");
        for (Iterator<String> it = q.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = q.get(k);
            String key = k.equals("accomodation_eq") ? "accommodation_eq" : k.equals("city_name") ? "city_eq" : k;
            if (v instanceof JSONArray) v = ((JSONArray) v).length() > 0 ? ((JSONArray) v).get(0) : "";
            if (m.search.containsKey(key) && !(k.equals("city_name") && q.has("city_eq"))) m.search.put(key, str(v).trim());
        }
    }

    static String date(long t) { return new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date(t)); }

    static String time(long t) { return new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US).format(new Date(t)); }

    static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }
}
