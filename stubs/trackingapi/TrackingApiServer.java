package trackingapi;

/*
 * A small working stand-in for the tracking API, the outside web service that the app's
 * authorization and upload code (authorization, spotwallaservice, messageservice,
 * gpsprioritymessages) calls. The real service is not available here. This one was written
 * from the calls the app makes. It serves only those calls, and it does real work: it checks
 * credentials, issues session and device keys, stores messages and pictures, and answers errors.
 *
 * {base} = http://127.0.0.1:<port>/api/<any API key>/user
 *   POST {base}                         <api><user><email/><password/></user></api> -> sessionKey
 *   GET  {base}/{session}/device        every device (id, description)
 *   GET  {base}/{session}/device?id=ID  that device with its key
 *   POST {base}/{session}/device/{key}/message   <api><user><devices><device><messages><message>...
 *   POST {base}/{session}/device/{key}/picture?messageId=N&token=T   body: the JPEG
 *   errors: non-2xx status, body <error><status/><code/><message/></error>
 *
 * Started in process:
 *   TrackingApiServer s = new TrackingApiServer("a@b.c", "pw", Map.of("1", "Phone"));
 *   int port = s.start(0);   String base = s.baseUrl();   ...   s.stop();
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackingApiServer {
    /** The API key segment that baseUrl() uses; any non-empty key is accepted. */
    public static final String API_KEY = "local-key";

    private final String email;
    private final String password;
    private final Map<String, String> devices;                           // id -> description
    private final Map<String, String> deviceKeys = new LinkedHashMap<>(); // id -> issued key
    private final List<String> sessionKeys = new ArrayList<>();
    private final Map<Long, Map<String, String>> messages = new LinkedHashMap<>();
    private final Map<Long, String> messageDevice = new LinkedHashMap<>(); // message id -> device id
    private final Map<Long, byte[]> pictures = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextMessageId = 1;
    private HttpServer server;

    /** The account: its e-mail, password, and devices (id -> description, in order). */
    public TrackingApiServer(String email, String password, Map<String, String> devices) {
        this.email = email;
        this.password = password;
        this.devices = new LinkedHashMap<>(devices);
    }

    /** Binds 127.0.0.1:port (0 = any free port), starts serving, returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public int start() throws IOException { return start(0); }

    public synchronized int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/" + API_KEY + "/user"; }

    // Not synchronized: HttpServer.stop waits for a request in progress, which needs the lock.
    public void stop() { if (server != null) server.stop(0); }

    // Accessors for tests: copies of what the server holds.
    public synchronized Map<Long, Map<String, String>> messages() {
        Map<Long, Map<String, String>> copy = new LinkedHashMap<>();
        messages.forEach((id, m) -> copy.put(id, new LinkedHashMap<>(m)));
        return copy;
    }
    public synchronized Map<Long, byte[]> pictures() { return new LinkedHashMap<>(pictures); }
    public synchronized List<String> sessionKeys() { return new ArrayList<>(sessionKeys); }
    public synchronized Map<String, String> deviceKeys() { return new LinkedHashMap<>(deviceKeys); }

    /** Thrown inside a handler to answer an error. */
    private static final class ApiError extends Exception {
        final int status; final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(ex);
        } catch (ApiError e) {
            status = e.status;
            body = "<error><status>" + e.status + "</status><code>" + e.code + "</code><message>"
                    + esc(e.getMessage()) + "</message></error>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String route(HttpExchange ex) throws ApiError, IOException {
        String method = ex.getRequestMethod();
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) p.add(s);
        if (p.size() < 3 || !p.get(0).equals("api") || !p.get(2).equals("user"))
            throw new ApiError(404, "NOT_FOUND", "Unknown path");
        List<String> rest = p.subList(3, p.size());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] in = ex.getRequestBody().readAllBytes();
        if (rest.isEmpty()) {
            need(method, "POST");
            return login(in);
        }
        if (!sessionKeys.contains(rest.get(0))) throw new ApiError(401, "INVALID_SESSION", "Unknown session key");
        if (rest.size() == 2 && rest.get(1).equals("device")) {
            need(method, "GET");
            return query.containsKey("id") ? device(query.get("id")) : deviceList();
        }
        if (rest.size() == 4 && rest.get(1).equals("device")) {
            String deviceId = deviceForKey(rest.get(2));
            need(method, "POST");
            if (rest.get(3).equals("message")) return postMessages(deviceId, in);
            if (rest.get(3).equals("picture")) return postPicture(deviceId, query, in);
        }
        throw new ApiError(404, "NOT_FOUND", "Unknown path");
    }

    private static void need(String method, String wanted) throws ApiError {
        if (!method.equals(wanted)) throw new ApiError(405, "METHOD_NOT_ALLOWED", "Use " + wanted);
    }

    private String login(byte[] in) throws ApiError {
        Element user = child(parse(in).getDocumentElement(), "user");
        String e = text(child(user, "email")), pw = text(child(user, "password"));
        if (e == null || pw == null) throw new ApiError(400, "BAD_REQUEST", "email and password required");
        if (!e.equals(email) || !pw.equals(password))
            throw new ApiError(401, "BAD_CREDENTIALS", "Wrong e-mail or password");
        String key = newKey();
        sessionKeys.add(key);
        return "<api><user><sessionKey>" + key + "</sessionKey></user></api>";
    }

    private String deviceList() {
        StringBuilder sb = new StringBuilder("<api><user><devices>");
        devices.forEach((id, d) -> sb.append("<device><id>").append(esc(id)).append("</id><description>")
                .append(esc(d)).append("</description></device>"));
        return sb.append("</devices></user></api>").toString();
    }

    private String device(String id) throws ApiError {
        if (!devices.containsKey(id)) throw new ApiError(404, "DEVICE_NOT_FOUND", "Unknown device id");
        String key = deviceKeys.computeIfAbsent(id, k -> newKey()); // issued once, then kept
        return "<api><user><devices><device><id>" + esc(id) + "</id><description>" + esc(devices.get(id))
                + "</description><key>" + key + "</key></device></devices></user></api>";
    }

    private String deviceForKey(String key) throws ApiError {
        for (Map.Entry<String, String> e : deviceKeys.entrySet()) if (e.getValue().equals(key)) return e.getKey();
        throw new ApiError(403, "INVALID_DEVICE_KEY", "Unknown device key");
    }

    private String postMessages(String deviceId, byte[] in) throws ApiError {
        Element messagesEl = child(child(child(child(parse(in).getDocumentElement(), "user"), "devices"), "device"), "messages");
        if (messagesEl == null) throw new ApiError(400, "BAD_REQUEST", "Expected api/user/devices/device/messages");
        List<Map<String, String>> parsed = new ArrayList<>();
        for (Node n = messagesEl.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !n.getNodeName().equals("message")) continue;
            Map<String, String> m = new LinkedHashMap<>();
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element) m.put(c.getNodeName(), c.getTextContent());
            if (m.getOrDefault("utcSeconds", "").isBlank())
                throw new ApiError(400, "BAD_REQUEST", "Each message needs utcSeconds");
            parsed.add(m);
        }
        StringBuilder sb = new StringBuilder("<api><user><devices><device><messages>");
        for (Map<String, String> m : parsed) { // all valid: store them
            long id = nextMessageId++;
            messages.put(id, m);
            messageDevice.put(id, deviceId);
            sb.append("<message><id>").append(id).append("</id><utcSeconds>").append(esc(m.get("utcSeconds")))
              .append("</utcSeconds></message>");
        }
        return sb.append("</messages></device></devices></user></api>").toString();
    }

    private String postPicture(String deviceId, Map<String, String> query, byte[] in) throws ApiError {
        String token = query.get("token");
        if (token == null || token.isEmpty()) throw new ApiError(400, "BAD_REQUEST", "token required");
        long id;
        try { id = Long.parseLong(query.getOrDefault("messageId", "")); }
        catch (NumberFormatException e) { throw new ApiError(404, "MESSAGE_NOT_FOUND", "Unknown message id"); }
        if (!deviceId.equals(messageDevice.get(id))) throw new ApiError(404, "MESSAGE_NOT_FOUND", "Unknown message id");
        if (in.length == 0) throw new ApiError(400, "BAD_REQUEST", "Empty picture");
        pictures.put(id, in);
        return "<api><user><requestToken>" + esc(token) + "</requestToken></user></api>";
    }

    private static Document parse(byte[] in) throws ApiError {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(in));
        } catch (Exception e) {
            throw new ApiError(400, "BAD_REQUEST", "Malformed XML");
        }
    }

    /** The first child element named name, or null (also when parent is null). */
    private static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        return null;
    }

    private static String text(Element e) { return e == null ? null : e.getTextContent(); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
