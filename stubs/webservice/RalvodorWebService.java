// Stand-in for the Ralvodor web service, which cannot be had here: a small working server on a
// port of this machine that keeps accounts, sessions, ticks, friends, trips and comments in
// memory and answers the XML and pages that the app asks for.
// Start: java -cp target/classes webservice.RalvodorWebService [port]
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RalvodorWebService {
    static final String COOKIE = "android_auth_token";
    static final double NEARBY_KM = 50;

    static class Account {
        int id;
        String slug, first = "", last = "", email = "", pass = "", fbUid, trip;
        boolean anonymous;
        final Set<Account> friends = new LinkedHashSet<Account>();
    }

    static class Tick {
        int id;
        Account user;
        String sport;
        long seconds, time;
        double meters;
        int points;
        Double lat, lon;
        final List<String> comments = new ArrayList<String>();
    }

    static class Reply {
        int code;
        String type, body;
        byte[] bytes;
        String location, cookie;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final List<Account> accounts = new ArrayList<Account>();
    private final List<Tick> ticks = new ArrayList<Tick>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final HttpServer server;

    public RalvodorWebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0: any free one) and returns its base URL. */
    public static String start(int port) throws IOException {
        RalvodorWebService service = new RalvodorWebService(port);
        service.server.start();
        return "http://127.0.0.1:" + service.server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Ralvodor web service stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Exception e) {
            r = error(422, String.valueOf(e.getMessage()));
        }
        byte[] out = r.bytes != null ? r.bytes : r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MMM-yy HH:mm:ss z", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.cookie + "; Path=/; Expires="
                    + f.format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
        }
        if (r.location != null) {
            ex.getResponseHeaders().set("Location", r.location);
        }
        ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Account me = sessionUser(ex);
        byte[] body = ex.getRequestBody().readAllBytes();
        String[] p = path.split("/");
        if (path.equals("login.xml")) {
            Element c = xml(body);
            Account a = byEmail(text(c, "email"));
            if (a == null || !a.pass.equals(text(c, "password"))) {
                return error(401, "Wrong email/password combination");
            }
            return signIn(a, base);
        } else if (path.equals("users.xml")) {
            return signUp(xml(body), me, base);
        } else if (path.equals("facebook_login.xml")) {
            return facebook(xml(body), me, base);
        } else if (path.equals("generic_ticks.xml")) {
            return addTick(xml(body), me, base);
        } else if (path.equals("leaderboard.xml")) {
            return leaderboard(null, q, base);
        } else if (path.equals("recent_updates.xml")) {
            return updates(q, base);
        } else if (path.equals("trips/current.xml")) {
            return me == null || me.trip == null ? new Reply(200, "text/plain", "success")
                    : new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><trip><location-name>"
                            + esc(me.trip) + "</location-name></trip>");
        } else if (path.equals("trips/current")) {
            return tripPage(me);
        } else if (path.equals("trips/set") && me != null && q.containsKey("name")) {
            me.trip = q.get("name");
            return redirect(base + "trips/current");
        } else if (p[0].equals("users") && p.length >= 2 && bySlug(p[1]) != null) {
            Account u = bySlug(p[1]);
            if (p.length == 2) {
                return userPage(u, me);
            } else if (p[2].equals("leaderboard.xml")) {
                return leaderboard(u, q, base);
            } else if (p[2].equals("thumb.png")) {
                return thumb(u);
            } else if (p[2].equals("follow") && me != null && me != u) {
                me.friends.add(u);
                u.friends.add(me);
                return redirect(base + "users/" + u.slug);
            }
        } else if (p[0].equals("activities") && p.length >= 2 && tick(p[1]) != null) {
            Tick t = tick(p[1]);
            if (p.length == 2) {
                return activityPage(t);
            } else if (p[2].equals("comment") && me != null && q.containsKey("text")) {
                t.comments.add(name(me) + ": " + q.get("text"));
                return redirect(base + "activities/" + t.id);
            }
        } else if (path.equals("terms")) {
            return page("Terms of service", "<p>Use Ralvodor at your own risk. Track safely.</p>");
        } else if (path.equals("login") || path.equals("signup")) {
            return page("Log in", "<p>Log in or sign up in the app.</p>");
        }
        return error(404, "Not found: " + path);
    }

    // accounts

    private Reply signIn(Account a, String base) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, a);
        Reply r = new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + userXml(a, base));
        r.cookie = token;
        return r;
    }

    private Reply signUp(Element u, Account me, String base) {
        String first = text(u, "first-name"), last = text(u, "last-name"), email = text(u, "email"), pass = text(u, "password");
        if (first.isEmpty() || last.isEmpty() || email.isEmpty() || pass.isEmpty()) {
            return error(422, "Please fill out all fields");
        }
        if (!pass.equals(text(u, "password-confirmation"))) {
            return error(422, "Password confirmation does not match");
        }
        if (byEmail(email) != null) {
            return error(422, "Email has already been taken");
        }
        Account a = me != null && me.anonymous ? me : newAccount();
        fill(a, first, last, email);
        a.pass = pass;
        return signIn(a, base);
    }

    private Reply facebook(Element c, Account me, String base) {
        String uid = text(c, "fb_uid");
        if (uid.isEmpty() || text(c, "access_token").isEmpty()) {
            return error(422, "Facebook id and token are needed");
        }
        Account owner = null;
        for (Account a : accounts) {
            if (uid.equals(a.fbUid)) {
                owner = a;
            }
        }
        boolean signedIn = me != null && !me.anonymous;
        if (owner != null) {
            return signedIn && me != owner ? error(409, "This Facebook user belongs to another account") : signIn(owner, base);
        }
        if (signedIn) {
            me.fbUid = uid;
            return signIn(me, base);
        }
        if (!"true".equals(text(c, "force_create"))) {
            return error(412, "No account has this Facebook user");
        }
        if (byEmail(text(c, "email")) != null) {
            return error(409, "Email has already been taken");
        }
        Account a = me != null ? me : newAccount();
        fill(a, text(c, "first_name"), text(c, "last_name"), text(c, "email"));
        a.fbUid = uid;
        return signIn(a, base);
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.anonymous = true;
        a.slug = "anonymous-" + a.id;
        accounts.add(a);
        return a;
    }

    private void fill(Account a, String first, String last, String email) {
        a.first = first;
        a.last = last;
        a.email = email;
        a.anonymous = false;
        a.slug = (first + "-" + last).toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + "-" + a.id;
    }

    // ticks

    private Reply addTick(Element doc, Account me, String base) {
        NodeList props = doc.getElementsByTagName("props");
        if (props.getLength() == 0) {
            return error(422, "The tick has no properties");
        }
        Map<String, String> v = new HashMap<String, String>();
        for (Node n = props.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                v.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        if (v.getOrDefault("sport_action_key", "").isEmpty()) {
            return error(422, "The tick names no sport");
        }
        Tick t = new Tick();
        try {
            t.seconds = Long.parseLong(v.getOrDefault("seconds", "0"));
            t.meters = Double.parseDouble(v.getOrDefault("meters", "0"));
            int times = Integer.parseInt(v.getOrDefault("times", "0"));
            int sets = Integer.parseInt(v.getOrDefault("sets", "0"));
            if (v.containsKey("latitude")) {
                t.lat = Double.valueOf(v.get("latitude"));
                t.lon = Double.valueOf(v.get("longitude"));
            }
            t.points = 1 + (int) (t.seconds / 600) + (int) (t.meters / 1000) + times + sets;
        } catch (NumberFormatException e) {
            return error(422, "The tick has a value that is no number: " + e.getMessage());
        }
        Reply r = null;
        if (me == null) {
            me = newAccount();
            r = signIn(me, base);
        }
        t.id = ticks.size() + 1;
        t.user = me;
        t.sport = v.get("sport_action_key");
        t.time = System.currentTimeMillis();
        ticks.add(t);
        String url = base + "activities/" + t.id;
        int place = 1, mine = monthPoints(me, null);
        for (Account f : me.friends) {
            if (monthPoints(f, null) > mine) {
                place++;
            }
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><generic-tick><activity-points>" + t.points
                + "</activity-points><activity-points-this-month>" + mine + "</activity-points-this-month><leaderboard-place>"
                + place + "</leaderboard-place><twitter-status-message>" + esc(describe(t) + " on Ralvodor: " + url)
                + "</twitter-status-message><activity-url>" + url + "</activity-url><personal-best-message></personal-best-message>"
                + userXml(me, base) + "</generic-tick>";
        if (r == null) {
            return new Reply(200, "application/xml", body);
        }
        r.body = body;
        return r;
    }

    private String describe(Tick t) {
        StringBuilder sb = new StringBuilder("Tracked ").append(t.sport.replace('_', ' '));
        if (t.seconds > 0) {
            sb.append(" for ").append(t.seconds / 60).append(" min");
        }
        if (t.meters > 0) {
            sb.append(String.format(Locale.US, ", %.2f km", t.meters / 1000));
        }
        return sb.toString();
    }

    private boolean thisMonth(Tick t) {
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTimeInMillis(t.time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.MONTH) == then.get(Calendar.MONTH);
    }

    private boolean near(Tick t, Map<String, String> q) {
        if (!q.containsKey("latitude")) {
            return true;
        }
        if (t.lat == null) {
            return false;
        }
        double la1 = Math.toRadians(t.lat), la2 = Math.toRadians(Double.parseDouble(q.get("latitude")));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(q.get("longitude")) - t.lon);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h)) <= NEARBY_KM;
    }

    private int monthPoints(Account a, Map<String, String> q) {
        int sum = 0;
        for (Tick t : ticks) {
            if (t.user == a && thisMonth(t) && (q == null || near(t, q))) {
                sum += t.points;
            }
        }
        return sum;
    }

    // leaderboard and updates

    private Reply leaderboard(Account circleOf, Map<String, String> q, String base) {
        List<Account> who = new ArrayList<Account>();
        if (circleOf != null) {
            who.add(circleOf);
            who.addAll(circleOf.friends);
        } else {
            who.addAll(accounts);
        }
        Map<Account, Integer> points = new HashMap<Account, Integer>();
        for (Account a : who) {
            points.put(a, monthPoints(a, q));
        }
        who.removeIf(a -> points.get(a) == 0);
        who.sort((a, b) -> points.get(b) - points.get(a));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><leaderboard><leaderboard-positions>");
        for (int i = 0; i < who.size(); i++) {
            sb.append("<leaderboard-position><place>").append(i + 1).append("</place><points>")
                    .append(points.get(who.get(i))).append("</points>").append(userXml(who.get(i), base))
                    .append("</leaderboard-position>");
        }
        return new Reply(200, "application/xml", sb.append("</leaderboard-positions></leaderboard>").toString());
    }

    private Reply updates(Map<String, String> q, String base) {
        Set<Account> circle = null;
        if (q.containsKey("user_id")) {
            Account a = bySlug(q.get("user_id"));
            if (a == null) {
                return error(404, "No such user");
            }
            circle = new LinkedHashSet<Account>(a.friends);
            circle.add(a);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US), shown = new SimpleDateFormat("MMM d, HH:mm", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><recent-updates>");
        Tick group = null;
        int related = 0;
        for (int i = ticks.size() - 1; i >= -1; i--) {
            Tick t = i >= 0 ? ticks.get(i) : null;
            if (t != null && ((circle != null && !circle.contains(t.user)) || !near(t, q))) {
                continue;
            }
            if (t != null && group != null && t.user == group.user && t.sport.equals(group.sport)
                    && day.format(new Date(t.time)).equals(day.format(new Date(group.time)))) {
                related++;
                continue;
            }
            if (group != null) {
                sb.append("<recent-update><timestamp>").append(shown.format(new Date(group.time))).append("</timestamp><text>")
                        .append(esc(describe(group))).append("</text><URL>").append(base).append("activities/").append(group.id)
                        .append("</URL><num_comments>").append(group.comments.size()).append("</num_comments><num_related>")
                        .append(related).append("</num_related>").append(userXml(group.user, base)).append("</recent-update>");
            }
            group = t;
            related = 0;
        }
        return new Reply(200, "application/xml", sb.append("</recent-updates>").toString());
    }

    // pages

    private Reply tripPage(Account me) {
        if (me == null) {
            return page("Trip", "<p><a href=\"/login\">Log in</a> to choose a location.</p>");
        }
        Set<String> known = new LinkedHashSet<String>();
        for (Account a : accounts) {
            if (a.trip != null) {
                known.add(a.trip);
            }
        }
        StringBuilder sb = new StringBuilder("<p>Current location: " + esc(me.trip == null ? "none" : me.trip) + "</p><ul>");
        for (String k : known) {
            sb.append("<li><a href=\"/trips/set?name=").append(java.net.URLEncoder.encode(k, StandardCharsets.UTF_8))
                    .append("\">").append(esc(k)).append("</a></li>");
        }
        sb.append("</ul><form action=\"/trips/set\"><input name=\"name\"/><input type=\"submit\" value=\"Set\"/></form>");
        return page("Choose a location", sb.toString());
    }

    private Reply userPage(Account u, Account me) {
        StringBuilder sb = new StringBuilder("<p><img src=\"/users/" + u.slug + "/thumb.png\"/> " + monthPoints(u, null)
                + " points this month</p><ul>");
        for (Tick t : ticks) {
            if (t.user == u) {
                sb.append("<li><a href=\"/activities/").append(t.id).append("\">").append(esc(describe(t))).append("</a></li>");
            }
        }
        sb.append("</ul>");
        if (me != null && me != u && !me.friends.contains(u)) {
            sb.append("<a href=\"/users/").append(u.slug).append("/follow\">Follow</a>");
        }
        return page(esc(name(u)), sb.toString());
    }

    private Reply activityPage(Tick t) {
        StringBuilder sb = new StringBuilder("<p>" + esc(describe(t)) + " by <a href=\"/users/" + t.user.slug + "\">"
                + esc(name(t.user)) + "</a>, " + t.points + " points</p><ul>");
        for (String c : t.comments) {
            sb.append("<li>").append(esc(c)).append("</li>");
        }
        sb.append("</ul><form action=\"/activities/").append(t.id)
                .append("/comment\"><input name=\"text\"/><input type=\"submit\" value=\"Comment\"/></form>");
        return page("Activity", sb.toString());
    }

    private Reply page(String title, String body) {
        return new Reply(200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                + "</body></html>");
    }

    private Reply thumb(Account u) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((u.slug.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Reply r = new Reply(200, "image/png", "");
        r.bytes = out.toByteArray();
        return r;
    }

    // helpers

    private Reply error(int code, String message) {
        return new Reply(code, "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors><error>" + esc(message) + "</error></errors>");
    }

    private Reply redirect(String to) {
        Reply r = new Reply(302, "text/plain", "");
        r.location = to;
        return r;
    }

    private String userXml(Account a, String base) {
        return "<user><first-name>" + esc(a.first) + "</first-name><last-name>" + esc(a.last) + "</last-name><email>" + esc(a.email)
                + "</email><login-slug>" + a.slug + "</login-slug><thumb-url>" + base + "users/" + a.slug
                + "/thumb.png</thumb-url><anonymous>" + a.anonymous + "</anonymous><pro>false</pro></user>";
    }

    private String name(Account a) {
        return a.anonymous ? "Anonymous" : a.first + " " + a.last;
    }

    private Account sessionUser(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account bySlug(String slug) {
        for (Account a : accounts) {
            if (a.slug.equals(slug)) {
                return a;
            }
        }
        return null;
    }

    private Tick tick(String id) {
        for (Tick t : ticks) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static Element xml(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }
}
