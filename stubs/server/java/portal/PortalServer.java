// The replacement for the app's server: it serves the portal's JSON calls, the upload, the
// attachment files and the map services stand-in on 127.0.0.1 (see Portal for the rules).
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement for the app's server, on HTTP: POST /Portable/PortalService.svc/&lt;service&gt;/&lt;call&gt;
 * (a JSON body; the call's name in any case), POST /UplodFileService.ashx (multipart), GET
 * /Files/&lt;attachment id&gt;[.ext], GET /records/&lt;users|reports|cartables|attachments|messages&gt;/&lt;id&gt;
 * (what the server holds, for the tests and a look by hand), and under /neshan/ the place search (GET v1/search) and the
 * address of a point (GET v2/reverse) that the map services stand-in asks for.
 * Start: {@code PortalServer <port> [seed file]}.
 */
public class PortalServer {

    /** Starts the server on 127.0.0.1 at the port, with the data of the seed file. */
    public static HttpServer start(int port, String seedFile) throws IOException {
        Portal portal = new Portal(JsonParser.parseString(Files.readString(Path.of(seedFile))).getAsJsonObject());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(portal, exchange));
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8035;
        start(port, args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("The replacement server listens on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static void serve(Portal portal, HttpExchange x) throws IOException {
        try {
            String path = URLDecoder.decode(x.getRequestURI().getRawPath(), StandardCharsets.UTF_8).trim();
            String lower = path.toLowerCase(Locale.ROOT);
            byte[] body = x.getRequestBody().readAllBytes();
            if (lower.startsWith("/neshan/")) {
                Map<String, String> q = query(x.getRequestURI().getRawQuery());
                double lat = number(q.get("lat")), lng = number(q.get("lng"));
                send(x, 200, lower.endsWith("/search") ? portal.neshanSearch(q.get("term"), lat, lng) : portal.neshanReverse(lat, lng));
            } else if (lower.startsWith("/files/")) {
                String id = path.substring(7).replaceAll("\\..*", "");
                byte[] bytes = portal.file(id);
                if (bytes == null) send(x, 404, Portal.refusal("پیوست پیدا نشد"));
                else send(x, 200, Portal.mime(path), bytes);
            } else if (lower.startsWith("/records/")) {
                String[] kindAndId = path.substring(9).split("/");
                JsonObject record = kindAndId.length == 2 ? portal.record(kindAndId[0], kindAndId[1]) : null;
                if (record == null) send(x, 404, Portal.refusal("پیدا نشد: " + path));
                else send(x, 200, record);
            } else if (lower.equals("/uplodfileservice.ashx")) {
                Map<String, byte[]> parts = new HashMap<>();
                Map<String, String> fields = new HashMap<>(), fileNames = new HashMap<>();
                multipart(x.getRequestHeaders().getFirst("Content-Type"), body, parts, fileNames);
                parts.forEach((name, value) -> fields.put(name, new String(value, StandardCharsets.UTF_8)));
                send(x, 200, portal.upload(fields, fileNames.get("elements"), parts.get("elements")));
            } else if (lower.startsWith("/portable/portalservice.svc/")) {
                JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                JsonObject request = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
                send(x, 200, portal.call(path.substring(path.lastIndexOf('/') + 1), request));
            } else {
                send(x, 404, Portal.refusal("نشانی پیدا نشد: " + path));
            }
        } catch (RuntimeException e) {
            send(x, 500, Portal.refusal("خطای سرور: " + e));
        }
    }

    private static void send(HttpExchange x, int code, JsonObject answer) throws IOException {
        send(x, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Splits a multipart/form-data body into its parts by name; file parts also give their file name. */
    static void multipart(String contentType, byte[] body, Map<String, byte[]> parts, Map<String, String> fileNames) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length, next = indexOf(body, delimiter, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + blank.length, next - 2));
                if (file.find()) fileNames.put(name.group(1), file.group(1));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
