/*
 * Stand-in server for this machine: plays the app's API host (https://app.example) and the
 * cloud ad server, which are not here. Start: see README. Point the app at it with the system
 * property magapp.host=http://127.0.0.1:<port>.
 *
 *   GET /mag/circle/v2/contentDeclaration/list      declarations from stubs/data/declarations.json
 *   GET /cloudad/request?media_code=..&data=..      decrypts the request, answers the ad of its adType
 *                                                   from stubs/data/ads.json (or none), encrypted
 *   GET /cloudad/exposure|click?media_code=..&data=..  counts reports per request id
 *   GET /static/<file>                              files of stubs/data (the ad's image, a page)
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.duohuo.core.util.StrUtil;

public class StubServer {

    public static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));

    /** the declaration list served */
    public static volatile JSONArray declarations;
    /** ad of each adType; a missing type means no ad */
    public static volatile JSONObject ads;
    /** answer every API call with HTTP 500 */
    public static volatile boolean failing;
    /** wait this long before answering an API call */
    public static volatile long delayMillis;
    /** the last decrypted ad request */
    public static volatile JSONObject lastAdRequest;
    /** reports counted by "requestId#exposure" / "requestId#click" */
    public static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    /** starts once (port 0 = any free port), then reloads the data and resets the state; answers the port */
    public static synchronized int start(int port) throws IOException {
        declarations = JSON.parseArray(read("declarations.json"));
        ads = JSON.parseObject(read("ads.json"));
        failing = false;
        delayMillis = 0;
        lastAdRequest = null;
        counts.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", StubServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // a URI reads "//mag/..." as a host name: take the raw path and collapse the slashes
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        try {
            if (path.startsWith("/static/")) {
                Path file = DATA.resolve(path.substring("/static/".length())).normalize();
                if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Files.readAllBytes(file));
                }
                return;
            }
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            if (failing) {
                send(exchange, 500, "error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("success", true);
            answer.put("code", 0);
            if (path.equals("/mag/circle/v2/contentDeclaration/list")) {
                answer.put("list", declarations);
            } else if (path.startsWith("/cloudad/")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String key = StrUtil.md5(StrUtil.md5(query.get("media_code")));
                JSONObject data = JSON.parseObject(aes(Cipher.DECRYPT_MODE, query.get("data"), key));
                Object result;
                String event = path.substring("/cloudad/".length());
                if (event.equals("request")) {
                    lastAdRequest = data;
                    JSONObject response = new JSONObject();
                    response.put("requestId", UUID.randomUUID().toString());
                    response.put("ad", ads.get(data.getString("adType")));
                    result = response;
                } else if (event.equals("exposure") || event.equals("click")) {
                    counts.merge(data.getString("requestId") + "#" + event, 1, Integer::sum);
                    result = true;
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer.put("data", aes(Cipher.ENCRYPT_MODE, JSON.toJSONString(result), key));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** AES-256/ECB/PKCS5 with the 32 characters of key; Base64 on the wire */
    private static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
