// Stand-in for the app's backend, which can't be had: the REST API under /api (JSON over HTTP, the member named by
// the "token" header) and the placeholder pictures under /pictures, computed from the Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Store.*;

class Api implements HttpHandler {
    final Store s;

    Api(Store s) { this.s = s; }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
        return j;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int e = p.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(p.substring(0, e), UTF_8), URLDecoder.decode(p.substring(e + 1), UTF_8));
        }
        return m;
    }

    public void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/pictures/")) {
                synchronized (s) { out = picture(path.substring(10)); }
                type = "image/png";
            } else {
                String raw = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
                JSONObject in = new JSONObject();
                if (raw.startsWith("{")) in = new JSONObject(raw);
                else for (Map.Entry<String, String> e : form(raw).entrySet()) in.put(e.getKey(), e.getValue());
                Object r;
                synchronized (s) {
                    r = route(x.getRequestMethod(), path, form(x.getRequestURI().getRawQuery()), in,
                            x.getRequestHeaders().getFirst("token"));
                }
                out = r.toString().getBytes(UTF_8);
            }
        } catch (Refuse r) {
            status = r.status;
            out = r.body.getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = o("message", "" + e, "msg", "" + e).toString().getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    // Every call the app makes, plus three that only the missing screens need and this server defines:
    // GET profiles/{id} (see profile()), GET albums/{id} {"album": ...} and POST images/{id}/make_profile
    // {main_image, thumb_image}. Refusals: 401 where the screen shows an AuthFailureError text, 403/422 with
    // "message" and "msg" where it reads the body, 422 with a JSON array of texts for sign-up.
    Object route(String method, String path, Map<String, String> q, JSONObject in, String token) throws JSONException {
        if (!path.startsWith("/api/")) throw new Refuse(404, "No such call");
        String[] seg = path.substring(5).replaceAll("\\.json$", "").split("/");
        List<Integer> ids = new ArrayList<>();
        StringBuilder k = new StringBuilder(method);
        for (int i = 0; i < seg.length; i++) {
            boolean n = seg[i].matches("\\d{1,9}");
            if (n) ids.add(Integer.parseInt(seg[i]));
            k.append(i == 0 ? " " : "/").append(n ? "#" : seg[i]);
        }
        int id = ids.isEmpty() ? 0 : ids.get(0), page = Math.max(1, num(q.getOrDefault("page", "1")));
        switch (k.toString()) {
            case "POST users/sign_in":
                return start(s.logIn(in.optString("email"), in.optString("password")), in.opt("app_version_id"), true);
            case "POST users": {
                JSONObject u = in.optJSONObject("user"), app = in.optJSONObject("app_data");
                if (u == null) u = new JSONObject();
                Member m = s.signUp(u.optString("first_name"), u.optString("email"), u.optString("password"),
                        u.optString("password_confirmation"));
                return start(m, app == null ? null : app.opt("app_version_id"), true);
            }
            case "POST check_fb": {
                JSONObject a = in.optJSONObject("auth");
                if (a == null) a = new JSONObject();
                return start(s.facebook(a.optString("token")), a.opt("app_version_id"), false);
            }
            case "POST send_me_pass": {
                JSONObject u = in.optJSONObject("user");
                if (u == null || s.byEmail(u.optString("email")) == null) throw new Refuse(403, "There is no member with this email");
                return o();
            }
            case "POST contacts/create_from_api": {
                JSONObject c = in.optJSONObject("contact");
                if (c == null || !c.optString("email").matches("[^@\\s]+@[^@\\s]+") || c.optString("body").trim().isEmpty())
                    throw new Refuse(403, "Write a valid email and a message");
                s.contacts.add(c);
                return o();
            }
        }
        Member me = s.byToken(token != null ? token : in.optString("token", null));
        if (me == null) throw new Refuse(401, "You need to log in");
        s.tick(me);
        switch (k.toString()) {
            case "POST check_access":
                return start(me, in.opt("app_version_id"), true);
            case "POST update_location":
                s.location(me, in.optString("location"));
                return o("profile", o("gender", me.gender, "city", me.city, "country", me.country));
            case "GET profiles/#":
                return profile(me, s.byPid(id), q.getOrDefault("via", "profile"));
            case "PUT profiles/#":
                s.updateProfile(own(me, id), sub(in, "profile"));
                return o();
            case "POST profiles/#/update_from_api":
                s.updateProfile(own(me, id), sub(in, "profile"));
                return o();
            case "POST profiles/#/update_details":
                s.updateDetails(own(me, id), sub(in, "detail"));
                return o();
            case "PUT details/#":
                if (me.detailId != id) throw new Refuse(401, "You can't update these details");
                s.updateDetails(me, sub(in, "detail"));
                return o();
            case "POST profiles/#/deactivate":
                s.deactivate(own(me, id));
                return o();
            case "PUT emailnotifications/#": {
                if (me.emoId != id) throw new Refuse(401, "You can't update these email settings");
                JSONObject e = sub(in, "emailnotification");
                for (String key : me.emo.keySet()) if (e.has(key)) me.emo.put(key, bool(e.get(key)));
                return o();
            }
            case "GET get_user_settings":
                return o("settings", settings(me));
            case "GET trust_requests": {
                List<Trust> l = new ArrayList<>();
                for (Trust t : s.trusts.values()) if (!t.accepted && t.to == me.id && !s.members.get(t.from).deactivated) l.add(0, t);
                JSONObject r = new JSONObject();
                JSONArray a = new JSONArray();
                for (Trust t : page(l, page, PAGE, r)) {
                    Member f = s.members.get(t.from);
                    a.put(o("id", t.id, "age", s.age(f), "banned", me.blocks.contains(f.id), "profile_id", f.pid,
                            "gender", f.gender, "created_at", time(t.time), "image", s.mainUrl(f), "name", f.firstName,
                            "location", f.country.isEmpty() ? null : s.locText(f)));
                }
                return r.put("requests", a);
            }
            case "POST trusts/#/accept": {
                Trust t = s.trust(me, id);
                if (t.to != me.id || t.accepted) throw new Refuse(401, "You can't accept this request");
                t.accepted = true;
                s.notify(s.members.get(t.from), "Trust", me.id).object = t.id;
                return o();
            }
            case "DELETE trusts/#":
                s.trusts.remove(s.trust(me, id).id);
                return o();
            case "GET home": {
                JSONObject r = new JSONObject();
                JSONArray a = new JSONArray();
                for (Member c : page(s.home(me, q.getOrDefault("typo", "new")), page, PAGE, r))
                    a.put(o("id", c.pid, "vip", s.vip(c), "online", s.online(c), "thumb_image", thumb(c),
                            "first_name", c.firstName, "images_count", s.imagesCount(c), "age", s.age(c),
                            "location", s.locText(c), "match_count", s.match(me, c)));
                return r.put("sprofiles", a);
            }
            case "GET mysearch": case "GET searchnew": case "GET searchonline": {
                JSONObject r = new JSONObject();
                JSONArray a = new JSONArray();
                for (Member c : page(s.search(me, seg[0].replace("search", "")), page, PAGE, r))
                    a.put(o("id", c.pid, "country", c.country.isEmpty() ? null : c.country, "city", c.city,
                            "match_count", s.match(me, c), "thumb_image", thumb(c), "first_name", c.firstName,
                            "gender", c.gender, "age", s.age(c), "looking_for", c.lookingFor));
                return r.put("sprofiles", a).put("q_m", searchJson(me, true));
            }
            case "GET getsearchdata":
                return o("countries", countriesJson(), "states", statesJson(), "relations", s.relations,
                        "info", o("qy", searchJson(me, false)));
            case "POST update_search":
                s.updateSearch(me, sub(in, "q"));
                return o();
            case "GET all_questions": {
                JSONArray a = new JSONArray();
                for (int i = 0; i < s.questions.length(); i++) {
                    JSONObject qu = s.questions.getJSONObject(i);
                    if (!me.answers.containsKey(qu.getInt("id")) && !me.skips.contains(qu.getInt("id"))) a.put(qu);
                }
                return o("questions", a);
            }
            case "POST questions/#/skip":
                s.question(id);
                me.skips.add(id);
                return o();
            case "POST useranswers": {
                JSONObject u = sub(in, "useranswer");
                s.answer(me, num(u.opt("question_id")), num(u.opt("answer_id")), num(u.opt("importance")),
                        in.optJSONArray("custom_field"));
                return o();
            }
            case "GET views": {
                List<View> l = new ArrayList<>(me.views.values());
                l.sort(Comparator.comparingLong((View v) -> -v.time));
                JSONObject r = new JSONObject();
                JSONArray a = new JSONArray();
                for (View v : page(l, page, PAGE, r)) {
                    Member w = s.members.get(v.viewer);
                    a.put(o("id", v.id, "created_at", time(v.time), "via", v.via, "viewer",
                            o("first_name", w.firstName, "thumb_image", s.mainUrl(w), "profile_id", w.pid)));
                }
                if (page == 1) me.unseenViews = 0;
                return r.put("views", a);
            }
            case "GET notifications": {
                JSONObject r = new JSONObject();
                JSONArray a = new JSONArray();
                for (Notif n : page(me.notifs, page, PAGE, r)) {
                    JSONObject j = o("id", n.id, "n_type", n.type, "created_at_not_iso", time(n.time),
                            "n_object_id", n.object != 0 ? (Object) n.object : n.image != 0 ? (Object) n.image : null);
                    if (n.image != 0) j.put("image_url", s.url(n.image));
                    if (n.gift != null) j.put("gift_name", n.gift);
                    Member f = s.members.get(n.sender);
                    if (f != null) j.put("sender", o("profile_id", f.pid, "first_name", f.firstName, "thumb_image", s.mainUrl(f)));
                    a.put(j);
                }
                if (page == 1) me.unseenNotifs = 0;
                return r.put("notifications", a);
            }
            case "GET check_points":
                return o("user", o("coins", me.coins, "id", me.id));
            case "GET check_vip_status":
                return o("user", o("current_vip", s.vip(me), "vip_time", s.vip(me) ? date(me.vipUntil) : "", "coins", me.coins));
            case "POST make_vip":
                return o("time", s.makeVip(me), "coins", me.coins);
            case "POST contacts": {
                JSONObject c = sub(in, "contact");
                if (c.optString("body").trim().isEmpty()) throw new Refuse(422, "Write your message");
                s.contacts.add(c.put("email", me.email));
                return o();
            }
            case "GET inbox/main": case "GET inbox/favourites": case "GET inbox/ignored": {
                List<Conv> l = new ArrayList<>();
                int unread = 0;
                for (Conv c : s.convs.values())
                    if ((c.a == me.id || c.b == me.id) && s.folder(me, c).equals(seg[1])) { l.add(c); unread += s.unread(me, c); }
                l.sort(Comparator.comparingLong((Conv c) -> -c.updated));
                JSONObject r = o("unread_for_folder", unread);
                JSONArray a = new JSONArray();
                for (Conv c : page(l, page, PAGE, r)) {
                    Member p = s.partner(me, c);
                    a.put(o("id", c.id, "pt", o("first_name", p.firstName, "profile_id", p.pid), "last_message",
                            c.msgs.isEmpty() ? "" : c.msgs.get(c.msgs.size() - 1).body, "avatar",
                            s.mainUrl(p) == null ? "empty" : s.mainUrl(p), "blocked", s.blockedEither(me, p),
                            "unread_for_me", s.unread(me, c), "online", s.online(p), "last_updated", time(c.updated)));
                }
                return r.put("conversations", a);
            }
            case "GET messages/#": {
                Conv c = s.conv(me, id);
                Member p = s.partner(me, c);
                JSONObject r = messages(me, c, 1);
                for (Msg m : c.msgs) if (m.to == me.id) m.read = true;
                return r.put("pt", o("vip", s.vip(p), "profile_id", p.pid, "secret", p.secret, "first_name", p.firstName))
                        .put("in_fav", me.favs.contains(p.id)).put("fol_name", s.folder(p, c))
                        .put("cant_send", s.cantSend(me, p) != null).put("pt_image", s.mainUrl(p) == null ? "" : s.mainUrl(p))
                        .put("pt_online", s.online(p)).put("pt_online_normal", p.lastSeen == 0 ? JSONObject.NULL : time(p.lastSeen));
            }
            case "GET messages/#/load_more":
                return messages(me, s.conv(me, id), page);
            case "POST make_read":
                for (Msg m : s.conv(me, num(q.get("sel"))).msgs) if (m.to == me.id) m.read = true;
                return o();
            case "POST profiles/#/sendmsg": {
                // The sending screen publishes the message over Faye to the partner's channel itself
                // (ConversationShowActivity), so the server publishes nothing here: no message arrives twice.
                Msg m = s.send(me, s.byPid(id), in.optString("body"), true);
                JSONObject j = message(s.byPid(id), m);
                return o("data_send", j.toString(), "conversation_id", s.conv(me.id, m.to, false).id, "message", message(me, m));
            }
            case "POST profiles/#/block_me": {
                Member p = other(me, id);
                if (!me.blocks.add(p.id)) throw new Refuse(422, "You already blocked this member");
                me.favs.remove(p.id);
                return o();
            }
            case "POST profiles/#/report_me":
                if (!me.reports.add(other(me, id).id)) throw new Refuse(422, "You already reported this member");
                return o();
            case "POST profiles/#/addtofav":
                if (!me.favs.add(other(me, id).id)) throw new Refuse(422, "This member is already in your favourites");
                return o();
            case "POST profiles/#/removefav":
                if (!me.favs.remove(other(me, id).id)) throw new Refuse(422, "This member isn't in your favourites");
                return o();
            case "POST profiles/#/send_me":
                s.gift(me, other(me, id), num(q.get("gift_id")));
                return o("coins", me.coins);
            case "GET images/#": {
                Img im = s.image(id);
                Album al = s.albums.get(im.album);
                if (!s.canView(me, s.members.get(im.owner))) throw new Refuse(403, "This member's pictures are private");
                JSONArray a = new JSONArray();
                for (Img i : al.images)
                    a.put(o("id", i.id, "owner", i.owner == me.id, "votes_count", i.voters.size(), "confirmed", true,
                            "index", a.length(), "voter", i.voters.contains(me.id), "url", s.url(i.id)));
                return o("image", o("main_index", al.images.indexOf(im), "title", al.name, "album_id", al.id, "images", a));
            }
            case "POST images/#/vote": case "POST images/#/unvote":
                s.vote(me, s.image(id), seg[2].equals("vote"));
                return o();
            case "DELETE images/#":
                s.deleteImage(me, s.image(id));
                return o();
            case "POST images/#/make_profile": {
                Img im = s.image(id);
                if (im.owner != me.id) throw new Refuse(401, "You can't use this image");
                me.mainImage = im.id;
                return o("main_image", s.url(im.id), "thumb_image", s.url(im.id));
            }
            case "GET albums/#": {
                Album al = s.albums.get(id);
                if (al == null) throw new Refuse(404, "This album doesn't exist");
                if (!s.canView(me, s.members.get(al.owner))) throw new Refuse(403, "This member's pictures are private");
                return o("album", album(me, al));
            }
        }
        throw new Refuse(404, "No such call: " + k);
    }

    static JSONObject sub(JSONObject in, String key) {
        JSONObject j = in.optJSONObject(key);
        if (j == null) throw new Refuse(422, "Missing " + key);
        return j;
    }

    Member own(Member me, int pid) {
        if (me.pid != pid) throw new Refuse(401, "You can't change another member's profile");
        return me;
    }

    Member other(Member me, int pid) {
        Member p = s.byPid(pid);
        if (p == me) throw new Refuse(422, "That is your own profile");
        return p;
    }

    static <T> List<T> page(List<T> all, int page, int size, JSONObject out) throws JSONException {
        out.put("total_pages", (all.size() + size - 1) / size).put("current_page", page);
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    String thumb(Member m) { return m.mainImage == 0 ? s.base + "/pictures/blank.png" : s.url(m.mainImage); }

    // The answer of the start and log-in calls; app_version_id is compared with data.json's versions.
    JSONObject start(Member m, Object version, boolean nested) throws JSONException {
        int fin = s.data.getInt("final_app_version"), v = num(version) == 0 ? fin : num(version);
        JSONObject u = o("id", m.id, "profile_id", m.pid, "token", m.token, "email", m.email, "first_name", m.firstName,
                "gender", m.gender, "main_image", s.mainUrl(m) == null ? "empty" : s.mainUrl(m),
                "thumb_image", s.mainUrl(m) == null ? "empty" : s.mainUrl(m), "coins", m.coins, "current_vip", s.vip(m),
                "vip_time", s.vip(m) ? date(m.vipUntil) : "", "notifs_count", m.unseenNotifs, "v_count", m.unseenViews,
                "requests_count", s.requests(m), "unread_messages", s.unread(m),
                // a country without cities counts as a whole location: its name stands as the city
                "city", m.country.isEmpty() ? null : m.city.isEmpty() ? m.country : m.city,
                "country", m.country.isEmpty() ? null : m.country, "secret", m.secret, "empty_details", !m.detailsDone,
                "sign_in_count", m.signIns);
        JSONObject r = o("final_app_version", fin, "need_update", v < fin,
                "need_update_must", v < s.data.getInt("min_app_version"), "relations", s.relations,
                "countries", countriesJson(), "states", statesJson());
        if (nested) return r.put("user", u);
        for (Iterator<String> it = u.keys(); it.hasNext(); ) { String key = it.next(); r.put(key, u.get(key)); }
        return r;
    }

    JSONArray countriesJson() throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < s.countries.length(); i++) {
            JSONObject c = s.countries.getJSONObject(i);
            a.put(o("id", c.getInt("id"), "name", c.getString("name"), "states_count", c.getJSONArray("cities").length()));
        }
        return a;
    }

    JSONArray statesJson() throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < s.countries.length(); i++) {
            JSONArray cs = s.countries.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cs.length(); j++)
                a.put(o("id", cs.getJSONObject(j).getInt("id"), "name", cs.getJSONObject(j).getString("name"),
                        "country_id", s.countries.getJSONObject(i).getInt("id")));
        }
        return a;
    }

    // info.qy (every value as text) or q_m (ranges, near and matching_first as numbers or null); accommodation under
    // the one-m name accomodation_eq the app writes.
    JSONObject searchJson(Member m, boolean numbers) throws JSONException {
        JSONObject j = new JSONObject();
        for (String key : SEARCH) {
            String v = m.search.get(key);
            boolean n = numbers && key.matches(".*_(gteq|lteq)|near|matching_first");
            j.put(key, n ? (v.isEmpty() ? JSONObject.NULL : (Object) num(v)) : v);
        }
        return j.put("accomodation_eq", j.remove("accommodation_eq"));
    }

    JSONObject settings(Member m) throws JSONException {
        JSONObject co = s.country(m.country);
        int cityId = 0;
        if (co != null) for (int i = 0; i < co.getJSONArray("cities").length(); i++)
            if (co.getJSONArray("cities").getJSONObject(i).getString("name").equals(m.city)) cityId = co.getJSONArray("cities").getJSONObject(i).getInt("id");
        int[] b = s.birth(m);
        String shown = "";
        if (b != null) { Calendar c = Calendar.getInstance(); c.clear(); c.set(b[2], b[1] - 1, b[0]); shown = date(c.getTimeInMillis()); }
        JSONArray trusted = new JSONArray();
        for (Trust t : s.trusts.values())
            if (t.accepted && t.to == m.id) {
                Member f = s.members.get(t.from);
                trusted.put(o("id", t.id, "banned", f.deactivated || m.blocks.contains(f.id), "profile_id", f.pid,
                        "image", s.mainUrl(f), "name", f.firstName));
            }
        JSONObject emo = o("id", m.emoId);
        for (Map.Entry<String, Boolean> e : m.emo.entrySet()) emo.put(e.getKey(), e.getValue());
        return o("profile", o("id", m.pid, "profile_country", m.country, "profile_city", m.city, "first_name", m.firstName,
                        "gender", m.gender, "birthday", shown, "location", m.country.isEmpty() ? "" : m.city + "," + m.country,
                        "normal_birthday", m.birthday),
                "city_matched", o("id", cityId, "country_id", co == null ? 0 : co.getInt("id")),
                "countries", countriesJson(), "states", statesJson(),
                "search_data", o("allow_search", m.allowSearch, "allow_msg", m.allowMsg, "allow_view", m.allowView),
                "emo", emo, "trusts", trusted);
    }

    // GET /api/profiles/{id}.json: "profile" (the shape ProfileEditActivity's "info" extra takes), "details" (its
    // "details" extra) and "albums" (SmallAlbumsAdapter's rows). Opening another member's profile records a view.
    JSONObject profile(Member me, Member p, String via) throws JSONException {
        if (!s.canView(me, p)) throw new Refuse(403, "This member's profile is private");
        s.view(me, p, via);
        JSONArray rel = new JSONArray();
        for (int r : p.relationIds) rel.put(s.relation(r));
        Conv c = s.conv(me.id, p.id, false);
        JSONObject j = o("id", p.pid, "user_id", p.id, "first_name", p.firstName, "gender", p.gender, "age", s.age(p),
                "birthday", p.birthday, "location", s.locText(p), "country", p.country, "city", p.city,
                "main_image", s.mainUrl(p) == null ? "empty" : s.mainUrl(p), "thumb_image", s.mainUrl(p) == null ? "empty" : s.mainUrl(p),
                "main_image_id", p.mainImage, "images_count", s.imagesCount(p), "online", s.online(p), "vip", s.vip(p),
                "looking_for", p.lookingFor, "near", p.near, "min_age", p.minAge == 0 ? null : p.minAge,
                "max_age", p.maxAge == 0 ? null : p.maxAge, "height", p.height == 0 ? null : p.height,
                "weight", p.weight == 0 ? null : p.weight, "zodiac", s.zodiac(p),
                "find_text", p.prof.getOrDefault("find_text", ""), "about_sum", p.details.getOrDefault("self_summary", ""),
                "relations", rel, "main_optlar_relations", s.relations, "match_count", s.match(me, p),
                "own", me == p, "in_fav", me.favs.contains(p.id), "blocked", me.blocks.contains(p.id),
                "trusted", s.trusted(me, p), "conversation_id", c == null ? 0 : c.id, "can_msg", s.cantSend(me, p) == null);
        for (String key : CODES) j.put(key, p.prof.containsKey(key) ? p.prof.get(key) : JSONObject.NULL);
        JSONObject d = o("detail_id", p.detailId);
        for (String key : DETAILS) d.put(key, p.details.getOrDefault(key, ""));
        JSONArray al = new JSONArray();
        for (Album a : p.albums) al.put(album(me, a));
        return o("profile", j, "details", d, "albums", al);
    }

    JSONObject album(Member me, Album a) throws JSONException {
        Member owner = s.members.get(a.owner);
        JSONArray imgs = new JSONArray();
        for (Img i : a.images)
            imgs.put(o("id", i.id, "confirmed", true, "url", s.url(i.id), "owner", i.owner == me.id, "voter", i.voters.contains(me.id),
                    "votes_count", i.voters.size(), "index", imgs.length(), "album_is_main", a.main, "inview", owner.mainImage == i.id));
        return o("id", a.id, "name", a.name, "is_main", a.main, "images_count", a.images.size(),
                "main_image", a.images.isEmpty() ? "empty" : s.url(a.images.get(0).id), "album_images", imgs);
    }

    // Pages of a conversation count from the newest: page 1 holds the latest MSG_PAGE messages, oldest first.
    JSONObject messages(Member me, Conv c, int page) throws JSONException {
        int n = c.msgs.size();
        JSONArray a = new JSONArray();
        for (Msg m : c.msgs.subList(Math.max(0, n - page * MSG_PAGE), Math.max(0, n - (page - 1) * MSG_PAGE))) a.put(message(me, m));
        return o("total_pages", (n + MSG_PAGE - 1) / MSG_PAGE, "current_page", page, "messages", a);
    }

    static JSONObject message(Member me, Msg m) {
        return o("id", m.id, "body", m.body, "formatted_time", time(m.time), "created_at_to_iso", iso(m.time),
                "delivered", m.from != me.id || m.read, "done_sending", true, "ero_send", false, "from_me", m.from == me.id);
    }

    // A tiny solid-colour PNG: each picture has its own colour; blank.png is the grey stand-in for "no picture".
    byte[] picture(String name) throws IOException {
        int rgb = 0xB0B0B0;
        if (!name.equals("blank.png")) {
            Img im = name.matches("\\d{1,9}\\.png") ? s.images.get(Integer.parseInt(name.substring(0, name.length() - 4))) : null;
            if (im == null) throw new Refuse(404, "No such picture");
            rgb = im.rgb;
        }
        int w = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(png);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(w); h.writeInt(w); h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(UTF_8));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
