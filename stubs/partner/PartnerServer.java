// Stand-in for the partner server (http://api.example/sdk/partner/...): a small HTTP server on loopback.
// login.php exchanges a 360 auth code (the player's 360 id) for the player and a refresh token; init_pay.php
// makes an order from the posted values. Answers are {code, msg, data}, code 1 on success. start() points the
// JVM's HTTP proxy at it, so the code's own URLs stay as written.
package partner;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PartnerServer {
    private static final Map<String, Map<String, Object>> players = new ConcurrentHashMap<>();
    private static final AtomicInteger orders = new AtomicInteger();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/sdk/partner/", PartnerServer::answer);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                in.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        Object out = exchange.getRequestURI().getPath().endsWith("/login.php") ? login(in) : initPay(in);
        byte[] body = new Gson().toJson(out).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, Object> login(Map<String, String> in) {
        String code = in.getOrDefault("code", "");
        if (!code.matches("\\d+"))
            return Map.of("code", 0, "msg", "授权码无效");
        Map<String, Object> player = new HashMap<>(Map.of("userid", code, "userName", "360用户" + code,
                "access_token", UUID.randomUUID().toString(), "refresh_token", UUID.randomUUID().toString()));
        players.put((String) player.get("refresh_token"), player);
        return Map.of("code", 1, "msg", "", "data", player);
    }

    private static Map<String, Object> initPay(Map<String, String> in) {
        for (String key : new String[] {"app_key", "order_id", "price"})
            if (in.getOrDefault(key, "").isEmpty())
                return Map.of("code", 0, "msg", "缺少参数 " + key);
        String token = in.get("refresh_token");
        if (token != null && !players.containsKey(token))
            return Map.of("code", 0, "msg", "登录已失效，请重新登录");
        Map<String, Object> order = new HashMap<>(token == null ? Map.of() : players.get(token));
        order.put("money", Float.parseFloat(in.get("price")));
        order.put("rate", "10");
        order.put("productName", in.get("product_name"));
        order.put("productId", "ingot");
        order.put("notifyUrl", "http://api.example/sdk/partner/notify.php");
        order.put("gameName", "FantasyTown");
        order.put("orderid", in.get("order_id") + "-" + orders.incrementAndGet());
        return Map.of("code", 1, "msg", "", "data", order);
    }
}
