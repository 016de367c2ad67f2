/*
 * Stand-in for the app's backend (http://api.lottery.example), which cannot be had.
 * The app reaches it through the JVM proxy settings: http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> (OkHttp and Glide use the default ProxySelector), so every request
 * line holds the absolute URI and any path is accepted.
 *
 * A POST names its action in the X-Target header and carries a JSON body (the avatar upload,
 * UrentService.UpdateUserPic, is multipart/form-data with parts UserId, SecurityCode, File).
 * Every answer is a JSON object with Code ("0000", or an error code of Constants.CodeMessage)
 * plus the fields the callers read. A GET of /pic/... answers an uploaded picture.
 * The data lives in memory, seeded from stubs/seed.json (relative to the working directory).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final String HOST = "http://api.lottery.example";
    static final int PAGE = 10;
    static final long HOUR = 3600000L;

    /** The live data: analysts, users, articles, applications, pictures (path -> JPEG bytes). */
    public final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final long startTime = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> activeCodes = new HashMap<>(); // phone#type -> code, consumed on use
    private final Map<String, String> sentCodes = new HashMap<>();   // phone#type -> last code "sent"
    private int picCounter;

    /** An answer with an error code. */
    static class ApiError extends RuntimeException {
        final String code;
        ApiError(int code) { super(String.valueOf(code), null, false, false); this.code = String.valueOf(code); }
    }

    /** Newest first; the id breaks ties. */
    static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        public int compare(JSONObject a, JSONObject b) {
            int c = Long.compare(b.getLongValue("date_added"), a.getLongValue("date_added"));
            return c != 0 ? c : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
        }
    };

    private StubServer(int port, JSONObject seed) throws IOException {
        data = seed;
        for (String key : new String[]{"analysts", "users", "articles", "applications"}) list(data, key);
        data.put("pictures", new JSONObject());
        for (Object o : data.getJSONArray("articles")) {
            JSONObject a = (JSONObject) o;
            if (!a.containsKey("date_added"))
                a.put("date_added", startTime - (long) (a.getDoubleValue("hoursAgo") * HOUR));
            a.remove("hoursAgo");
            if (a.getString("sign_key") == null) a.put("sign_key", md5("article-" + a.getIntValue("id")).substring(0, 16));
            a.put("praiseNums", a.getIntValue("praiseNums"));
            a.put("chargeable", a.getBooleanValue("chargeable"));
        }
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            for (String key : new String[]{"follows", "collections", "purchases", "praised"}) list(u, key);
            if (u.getString("PicPath") == null) u.put("PicPath", "");
            u.put("Money", u.getIntValue("Money"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> handle(ex));
        server.setExecutor(executor);
    }

    public static StubServer start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8);
        StubServer s = new StubServer(port, JSON.parseObject(text));
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code "sent by SMS" for that number and type, or null. */
    public String verifyCode(String phoneNumber, int type) {
        synchronized (data) { return sentCodes.get(phoneNumber + "#" + type); }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if ("GET".equals(method)) {
                byte[] pic;
                synchronized (data) { pic = (byte[]) data.getJSONObject("pictures").get(ex.getRequestURI().getPath()); }
                if (pic == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", pic);
                return;
            }
            if (!"POST".equals(method)) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String target = ex.getRequestHeaders().getFirst("X-Target");
            JSONObject out = new JSONObject(true);
            out.put("Code", "0000");
            try {
                synchronized (data) {
                    if ("UrentService.UpdateUserPic".equals(target))
                        updateUserPic(parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body), out);
                    else
                        action(target == null ? "" : target, parseJson(body), out);
                }
            } catch (ApiError e) {
                out.clear();
                out.put("Code", e.code);
            }
            System.out.println(target + " -> " + out.getString("Code"));
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static JSONObject parseJson(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JSONObject();
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new ApiError(1001);
        }
    }

    /** The parts of a multipart/form-data body by name: text parts as String, the File part as byte[]. */
    private static Map<String, Object> parseMultipart(String contentType, byte[] body) {
        Map<String, Object> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new ApiError(1005);
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, "File".equals(name) ? content : new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- actions

    private void action(String target, JSONObject in, JSONObject out) {
        JSONObject user;
        switch (target) {
            // ---- TrentService: accounts
            case "TrentService.GetVerifyCode": {
                String phone = phone(in);
                Integer t = intArg(in, "Type");
                int type = t == null ? 0 : t;
                if (type < 1 || type > 3) throw new ApiError(1004);
                JSONObject owner = userByPhone(phone);
                if ((type == 1 || type == 3) && owner != null) throw new ApiError(2003);
                if (type == 2 && owner == null) throw new ApiError(2000);
                String code = String.format("%04d", random.nextInt(10000));
                activeCodes.put(phone + "#" + type, code);
                sentCodes.put(phone + "#" + type, code);
                System.out.println("verify code for " + phone + " (type " + type + "): " + code);
                break;
            }
            case "TrentService.Register": {
                String phone = phone(in), pass = required(in, "PassWord"), nick = required(in, "NikeName");
                if (userByPhone(phone) != null) throw new ApiError(2003);
                checkCode(phone, 1, in);
                for (JSONObject u : all("users")) if (nick.equals(u.getString("NikeName"))) throw new ApiError(3010);
                String invite = str(in, "InviteId");
                if (!invite.isEmpty() && (!invite.trim().matches("\\d{1,9}") || userById(invite) == null))
                    throw new ApiError(3011);
                consumeCode(phone, 1);
                int id = 10001;
                for (JSONObject u : all("users")) id = Math.max(id, u.getIntValue("UserId") + 1);
                user = new JSONObject(true);
                user.put("UserId", id);
                user.put("PhoneNumber", phone);
                user.put("PassWord", pass);
                user.put("NikeName", nick);
                user.put("PicPath", "");
                user.put("Money", 0);
                if (!invite.isEmpty()) user.put("InviteId", Integer.valueOf(invite.trim()));
                for (String key : new String[]{"follows", "collections", "purchases", "praised"}) list(user, key);
                data.getJSONArray("users").add(user);
                out.put("UserId", id);
                out.put("SecurityKey", newKey(user));
                out.put("NikeName", nick);
                break;
            }
            case "TrentService.LogIn": {
                user = userByPhone(str(in, "PhoneNumber"));
                if (user == null || !user.getString("PassWord").equals(str(in, "PassWord"))) throw new ApiError(2000);
                out.put("UserId", user.getIntValue("UserId"));
                out.put("SecurityKey", newKey(user));
                out.put("NikeName", user.getString("NikeName"));
                out.put("PicPath", user.getString("PicPath"));
                break;
            }
            case "TrentService.ForgetPassWord": {
                String phone = phone(in), pass = required(in, "NewPassWord");
                checkCode(phone, 2, in);
                user = userByPhone(phone);
                if (user == null) throw new ApiError(2000);
                consumeCode(phone, 2);
                user.put("PassWord", pass);
                break;
            }
            case "TrentService.UpdatePassWord": {
                user = auth(in);
                String pass = required(in, "NewPassWord");
                if (!user.getString("PassWord").equals(str(in, "PassWord"))) throw new ApiError(2001);
                user.put("PassWord", pass);
                break;
            }
            case "TrentService.ChangePhoneNumber": {
                user = auth(in);
                String phone = phone(in);
                checkCode(phone, 3, in);
                JSONObject owner = userByPhone(phone);
                if (owner != null && owner != user) throw new ApiError(2003);
                consumeCode(phone, 3);
                user.put("PhoneNumber", phone);
                break;
            }
            case "TrentService.GetUserFortune":
                out.put("Money", auth(in).getIntValue("Money"));
                break;
            case "TrentService.GetMessageNums": { // sends UserId only
                user = userById(str(in, "UserId"));
                if (user == null) throw new ApiError(2006);
                long since = user.getLongValue("lastFollowedFetch");
                int n = 0;
                for (JSONObject a : all("articles"))
                    if (has(user, "follows", a.getIntValue("author_id")) && a.getLongValue("date_added") > since) n++;
                out.put("Nums", n);
                break;
            }
            // ---- ArentService: articles
            case "ArentService.GetTopPageArticles":
                out.put("Articles", page(articles(null), null, optionalAuth(in)));
                break;
            case "ArentService.GetTopPagePreArticles":
                out.put("Articles", page(articles(null), anchor(in, true), optionalAuth(in)));
                break;
            case "ArentService.GetFollowedAuhorArticles":
                user = auth(in);
                out.put("Articles", page(articles(followedBy(user)), null, user));
                user.put("lastFollowedFetch", System.currentTimeMillis());
                break;
            case "ArentService.GetFollowedAuhorPreArticles":
                user = auth(in);
                out.put("Articles", page(articles(followedBy(user)), anchor(in, true), user));
                break;
            case "ArentService.GetSingleArticle":
                user = optionalAuth(in);
                out.put("Articles", articleView(anchor(in, true), user));
                break;
            case "ArentService.AddArticlePraise": {
                user = auth(in);
                JSONObject a = anchor(in, true);
                if (has(user, "praised", a.getIntValue("id"))) throw new ApiError(3009);
                user.getJSONArray("praised").add(a.getIntValue("id"));
                a.put("praiseNums", a.getIntValue("praiseNums") + 1);
                out.put("PraiseNums", a.getIntValue("praiseNums"));
                break;
            }
            // ---- CrentService / PrentService: collections and purchases
            case "CrentService.GetCollections":
                user = auth(in);
                out.put("Articles", page(articles(user.getJSONArray("collections"), "id"), anchor(in, false), user));
                break;
            case "CrentService.AddCollection":
            case "CrentService.ReleaseCollection": {
                user = auth(in);
                Integer id = anchor(in, true).getInteger("id");
                JSONArray collections = user.getJSONArray("collections");
                collections.remove(id); // both are idempotent
                if (target.equals("CrentService.AddCollection")) collections.add(id);
                break;
            }
            case "PrentService.GetPurchasedArticles":
                user = auth(in);
                out.put("Articles", page(articles(user.getJSONArray("purchases"), "id"), anchor(in, false), user));
                break;
            // ---- FrentService: analysts
            case "FrentService.GetFollowedAuthors":
            case "FrentService.GetUnFollowedAuthors": {
                boolean followed = target.equals("FrentService.GetFollowedAuthors");
                user = followed ? auth(in) : optionalAuth(in); // logged out: every analyst is unfollowed
                JSONArray list = new JSONArray();
                if (followed) {
                    for (Object id : user.getJSONArray("follows")) if (analyst(id) != null) list.add(analystView(analyst(id), user));
                } else {
                    for (JSONObject an : all("analysts"))
                        if (user == null || !has(user, "follows", an.getIntValue("id"))) list.add(analystView(an, user));
                }
                out.put("Author", list);
                break;
            }
            case "FrentService.SearchAuthors": {
                user = optionalAuth(in);
                String word = str(in, "KeyWord").trim();
                JSONArray list = new JSONArray();
                if (!word.isEmpty())
                    for (JSONObject an : all("analysts"))
                        if (an.getString("nickname").contains(word) || an.getString("brief").contains(word))
                            list.add(analystView(an, user));
                out.put("Author", list);
                break;
            }
            case "FrentService.GetRecommendedAuthors": {
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject an : all("analysts")) views.add(analystView(an, null));
                views.sort(new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        int c = Integer.compare(b.getIntValue("follownum"), a.getIntValue("follownum"));
                        return c != 0 ? c : Integer.compare(a.getIntValue("id"), b.getIntValue("id"));
                    }
                });
                JSONArray names = new JSONArray();
                for (JSONObject v : views) names.add(v.getString("nickname"));
                out.put("Author", names);
                break;
            }
            case "FrentService.GetAuthorInfo": { // UserId without SecurityCode
                user = userById(str(in, "UserId"));
                JSONObject an = analyst(required(in, "AuthorId"));
                if (an == null) throw new ApiError(1004);
                out.put("Author", analystView(an, user));
                JSONArray list = new JSONArray();
                for (JSONObject a : articles(an.getIntValue("id"), "author_id")) list.add(articleView(a, user));
                out.put("Articles", list);
                break;
            }
            case "FrentService.AddFollow":
            case "FrentService.ReleaseFollow": {
                user = auth(in);
                JSONObject an = analyst(required(in, "AuthorId"));
                if (an == null) throw new ApiError(1004);
                Integer id = an.getInteger("id");
                boolean following = has(user, "follows", id);
                if (target.equals("FrentService.AddFollow")) {
                    if (following) throw new ApiError(3002);
                    user.getJSONArray("follows").add(id);
                } else {
                    if (!following) throw new ApiError(3003);
                    user.getJSONArray("follows").remove(id);
                }
                break;
            }
            case "FrentService.ApplyAuthor": {
                JSONObject application = new JSONObject(true);
                for (String key : new String[]{"RealName", "Mobile", "Brief"}) application.put(key, required(in, key));
                for (String key : new String[]{"QQ", "Email", "WeiChat", "UserId"}) application.put(key, str(in, key));
                application.put("date_added", System.currentTimeMillis());
                data.getJSONArray("applications").add(application);
                break;
            }
            default:
                throw new ApiError(1000);
        }
    }

    private void updateUserPic(Map<String, Object> parts, JSONObject out) {
        JSONObject in = new JSONObject();
        in.put("UserId", parts.get("UserId"));
        in.put("SecurityCode", parts.get("SecurityCode"));
        JSONObject user = auth(in);
        Object file = parts.get("File");
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0) throw new ApiError(1005);
        String path = "/pic/" + user.getIntValue("UserId") + "-" + (++picCounter) + ".jpg";
        data.getJSONObject("pictures").put(path, file);
        user.put("PicPath", HOST + path);
        out.put("PicPath", HOST + path);
    }

    // ---------------------------------------------------------------- views

    private JSONObject articleView(JSONObject a, JSONObject user) {
        int id = a.getIntValue("id");
        JSONObject an = analyst(a.get("author_id"));
        boolean bought = user != null && has(user, "purchases", id);
        JSONObject v = new JSONObject(true);
        v.put("id", id);
        v.put("author_id", a.getIntValue("author_id"));
        v.put("authorName", an == null ? "" : an.getString("nickname"));
        v.put("authorPic", an == null ? "" : an.getString("picurl"));
        v.put("authorBrief", an == null ? "" : an.getString("brief"));
        v.put("digest", a.getString("digest"));
        v.put("text", a.getBooleanValue("chargeable") && !bought ? a.getString("digest") : a.getString("text"));
        v.put("sign_key", a.getString("sign_key"));
        v.put("date_added", a.getLongValue("date_added"));
        v.put("praiseNums", a.getIntValue("praiseNums"));
        v.put("chargeable", a.getBooleanValue("chargeable"));
        v.put("articlePurchased", bought);
        v.put("articlePraised", user != null && has(user, "praised", id));
        v.put("articleCollected", user != null && has(user, "collections", id));
        v.put("authorFollowed", user != null && has(user, "follows", a.getIntValue("author_id")));
        return v;
    }

    /** An analyst as model.Analyst reads it; the counts come from the data. */
    private JSONObject analystView(JSONObject an, JSONObject user) {
        int id = an.getIntValue("id");
        List<JSONObject> own = articles(id, "author_id");
        int followers = 0;
        for (JSONObject u : all("users")) if (has(u, "follows", id)) followers++;
        JSONObject v = new JSONObject(true);
        v.put("id", id);
        v.put("nickname", an.getString("nickname"));
        v.put("brief", an.getString("brief"));
        v.put("picurl", an.getString("picurl") == null ? "" : an.getString("picurl"));
        v.put("aticlenum", perDay(own));
        v.put("allaticlenum", String.valueOf(own.size()));
        v.put("follownum", String.valueOf(followers));
        if (!own.isEmpty()) v.put("newarticletime", own.get(0).getLongValue("date_added"));
        v.put("authorFollowed", user != null && has(user, "follows", id));
        return v;
    }

    /** Articles per day (rounded up) over the span from the analyst's oldest article to now. */
    private String perDay(List<JSONObject> own) {
        if (own.isEmpty()) return "0";
        long oldest = own.get(own.size() - 1).getLongValue("date_added");
        double days = Math.max(1, Math.ceil((System.currentTimeMillis() - oldest) / (24.0 * HOUR)));
        return String.valueOf((long) Math.ceil(own.size() / days));
    }

    /** The next PAGE articles of a newest-first list, after the anchor article (or from the top). */
    private JSONArray page(List<JSONObject> sorted, JSONObject anchor, JSONObject user) {
        int from = 0;
        if (anchor != null) while (from < sorted.size() && NEWEST_FIRST.compare(sorted.get(from), anchor) <= 0) from++;
        JSONArray list = new JSONArray();
        for (JSONObject a : sorted.subList(from, Math.min(sorted.size(), from + PAGE))) list.add(articleView(a, user));
        return list;
    }

    // ---------------------------------------------------------------- data helpers

    /** Articles, newest first: all (key null), those whose key field equals the value, or whose key field is in a JSONArray. */
    private List<JSONObject> articles(Object value, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : all("articles")) {
            int field = key == null ? 0 : a.getIntValue(key);
            if (key == null || (value instanceof JSONArray ? ((JSONArray) value).contains(field) : value.equals(field)))
                list.add(a);
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    private List<JSONObject> articles(JSONArray authorIds) {
        return authorIds == null ? articles(null, null) : articles(authorIds, "author_id");
    }

    private JSONArray followedBy(JSONObject user) { return user.getJSONArray("follows"); }

    /** The article named by ArticleId: 1003 if required and missing, 3005 if no such article. */
    private JSONObject anchor(JSONObject in, boolean required) {
        Integer id = intArg(in, "ArticleId");
        if (id == null) {
            if (required) throw new ApiError(1003);
            return null;
        }
        for (JSONObject a : all("articles")) if (a.getIntValue("id") == id) return a;
        throw new ApiError(3005);
    }

    private JSONObject analyst(Object id) {
        Integer n = toInt(id);
        if (n != null) for (JSONObject an : all("analysts")) if (an.getIntValue("id") == n) return an;
        return null;
    }

    private JSONObject userById(Object id) {
        Integer n = toInt(id);
        if (n != null) for (JSONObject u : all("users")) if (u.getIntValue("UserId") == n) return u;
        return null;
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : all("users")) if (phone.equals(u.getString("PhoneNumber"))) return u;
        return null;
    }

    /** The user named by UserId whose SecurityCode is MD5(UserId + SecurityKey), else 2006. */
    private JSONObject auth(JSONObject in) {
        JSONObject user = userById(in.get("UserId"));
        String key = user == null ? null : user.getString("SecurityKey");
        if (key == null || !md5(user.getIntValue("UserId") + key).equals(str(in, "SecurityCode").toLowerCase()))
            throw new ApiError(2006);
        return user;
    }

    /** No UserId: a logged-out caller (null); with one, it must authenticate. */
    private JSONObject optionalAuth(JSONObject in) {
        return str(in, "UserId").isEmpty() ? null : auth(in);
    }

    private String newKey(JSONObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String key = hex(bytes);
        user.put("SecurityKey", key);
        return key;
    }

    private void checkCode(String phone, int type, JSONObject in) {
        String code = activeCodes.get(phone + "#" + type);
        if (code == null || !code.equals(str(in, "VerifyCode").trim())) throw new ApiError(2002);
    }

    private void consumeCode(String phone, int type) { activeCodes.remove(phone + "#" + type); }

    private String phone(JSONObject in) {
        String phone = required(in, "PhoneNumber").trim();
        if (!phone.matches("1[3-9]\\d{9}")) throw new ApiError(1004);
        return phone;
    }

    private boolean has(JSONObject user, String key, Object id) { return user.getJSONArray(key).contains(toInt(id)); }

    @SuppressWarnings("unchecked")
    private List<JSONObject> all(String key) { return (List<JSONObject>) (List<?>) data.getJSONArray(key); }

    private static JSONArray list(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    private static String str(JSONObject in, String key) {
        Object v = in.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String required(JSONObject in, String key) {
        String v = str(in, key);
        if (v.trim().isEmpty()) throw new ApiError(1003);
        return v;
    }

    /** Ids arrive as numbers or strings. */
    private static Integer intArg(JSONObject in, String key) { return toInt(in.get(key)); }

    private static Integer toInt(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        if (v == null || String.valueOf(v).trim().isEmpty()) return null;
        try {
            return Integer.valueOf(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1004);
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
