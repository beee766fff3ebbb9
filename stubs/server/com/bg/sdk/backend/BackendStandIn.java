// Stand-in for the SDK's backend (sign-in, billing, reports, uploads, files, socket) used by tests and the example: state, routes and the socket.
package com.bg.sdk.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's backend on 127.0.0.1 and a free port: HTTP routes and the WebSocket, both behind {@link #url()}. */
public class BackendStandIn {

    /** One multipart upload: its text fields and the part named "file". */
    public static class Upload {
        public final Map<String, String> fields;
        public final byte[] file;
        public final String fileName;

        Upload(Map<String, String> fields, byte[] file, String fileName) {
            this.fields = fields;
            this.file = file;
            this.fileName = fileName;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requestPaths = new CopyOnWriteArrayList<>();
    private final Map<String, Object> initData = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private volatile int realnameDefault = 1;
    private volatile int fileRate;

    private HttpServer http;
    private WebSocketServer socket;
    private BackendFront front;

    private BackendStandIn() {
    }

    /** Starts the HTTP server, the WebSocket server and the one public port in front of both. */
    public static BackendStandIn start() throws IOException {
        final BackendStandIn b = new BackendStandIn();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.http.setExecutor(Executors.newCachedThreadPool(BackendFront.DAEMONS));
        b.http.createContext("/", ex -> b.handle(ex));
        b.http.start();
        final CountDownLatch started = new CountDownLatch(1);
        b.socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
                broadcast(message);
            }

            public void onMessage(WebSocket conn, ByteBuffer message) {
                broadcast(message);
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
                started.countDown();
            }
        };
        b.socket.setDaemon(true);
        b.socket.setReuseAddr(true);
        b.socket.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("WebSocket server did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        b.front = new BackendFront(b.http.getAddress().getPort(), b.socket.getPort());
        b.defaults();
        return b;
    }

    private void defaults() {
        Map<String, Object> shortcut = new LinkedHashMap<>();
        shortcut.put("icon", url() + "/files/icon.png");
        shortcut.put("package_name", "com.bg.demo.shortcut");
        shortcut.put("app_name", "示例游戏");
        shortcut.put("url", url() + "/play/");
        Object[] d = {"is_visitor_reg", 1, "is_phone_reg", 1, "is_tx_login", 0, "is_must_realname", 0,
                "privacy_url", "", "protocal_url", "", "is_user", 1, "is_customer", 1, "is_game", 1, "is_find", 1,
                "is_gift_package", 1, "is_news", 1, "is_vip", 1, "is_get_router", 0, "router", "",
                "shortcut", shortcut, "is_show_ad", "1", "recommend_url", ""};
        for (int i = 0; i < d.length; i += 2) {
            initData.put((String) d[i], d[i + 1]);
        }
        files.put("icon.png", BackendFormats.png(96, 0x2E7D32));
    }

    /** "http://127.0.0.1:port": HTTP and ws://…/v2/socket on the same port. */
    public String url() {
        return "http://127.0.0.1:" + front.port();
    }

    /** Closes the front, the HTTP server and the WebSocket server. */
    public void stop() {
        front.close();
        http.stop(0);
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- state for tests ----
    public Map<String, Object> initData() {
        return initData;
    }

    public void addAccount(String account, String pwd) {
        accounts.put(account, pwd);
    }

    public String password(String account) {
        return accounts.get(account);
    }

    public void setRealnameDefault(int isRealname) {
        realnameDefault = isRealname;
    }

    public String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Sends (prints) a new 6-digit code to the phone and returns it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] 短信验证码 " + phone + ": " + code);
        return code;
    }

    public Map<String, Map<String, String>> orders() {
        return orders;
    }

    public List<Map<String, String>> reports() {
        return reports;
    }

    public List<Upload> uploads() {
        return uploads;
    }

    public List<String> requestPaths() {
        return requestPaths;
    }

    /** Served at GET /files/name (Range: bytes=N- honoured). */
    public void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** Limits /files downloads to this many bytes a second (0 = no limit), so a download can be paused mid-way. */
    public void setFileRate(int bytesPerSecond) {
        fileRate = bytesPerSecond;
    }

    /** Closes every socket client from the server side. */
    public void closeSockets() {
        for (WebSocket conn : new ArrayList<>(socket.getConnections())) {
            conn.close(1001, "server closed");
        }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requestPaths.add(path);
            byte[] body = BackendFormats.readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if (path.startsWith("/v2/h5/") || path.startsWith("/play")) {
                send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + path + "</title></head><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v2/upload")) {
                upload(ex, body);
            } else {
                Map<String, String> p = BackendFormats.form(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || !type.startsWith("multipart/")) {
                    p.putAll(BackendFormats.form(new String(body, StandardCharsets.UTF_8)));
                }
                route(ex, path, p);
            }
        } catch (Exception e) {
            json(ex, 500, 500, "服务器错误：" + e, null);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "/v2/init":
                synchronized (initData) {
                    data.putAll(initData);
                }
                ok(ex, data);
                return;
            case "/v2/user/login":
                String pwd = accounts.get(p.getOrDefault("account", ""));
                if (pwd == null || !pwd.equals(p.get("password"))) {
                    json(ex, 200, 401, "账号或密码错误", null);
                } else {
                    ok(ex, login(p.get("account")));
                }
                return;
            case "/v2/user/phone_login":
                if (!checkCode(ex, p)) {
                    return;
                }
                accounts.putIfAbsent(p.get("phone"), randomPassword());
                ok(ex, login(p.get("phone")));
                return;
            case "/v2/user/send_code":
                if (p.getOrDefault("phone", "").trim().isEmpty()) {
                    json(ex, 200, 400, "请输入手机号码", null);
                    return;
                }
                sendCode(p.get("phone").trim());
                ok(ex, data);
                return;
            case "/v2/user/new_account":
                String account;
                do {
                    account = "bg" + String.format("%06d", RANDOM.nextInt(1000000));
                } while (accounts.putIfAbsent(account, "") != null);
                String password = randomPassword();
                accounts.put(account, password);
                data.put("account", account);
                data.put("password", password);
                ok(ex, data);
                return;
            case "/v2/user/reset_pwd":
                if (!checkCode(ex, p)) {
                    return;
                }
                if (p.getOrDefault("password", "").isEmpty()) {
                    json(ex, 200, 400, "请输入新密码", null);
                    return;
                }
                accounts.put(p.get("phone"), p.get("password"));
                ok(ex, data);
                return;
            case "/v2/user/info":
                String uid = p.getOrDefault("user_id", "");
                String token = tokens.get(uid);
                if (token == null || !token.equals(p.get("token"))) {
                    json(ex, 200, 401, "登录已失效，请重新登录", null);
                    return;
                }
                for (Map.Entry<String, String> e : userIds.entrySet()) {
                    if (e.getValue().equals(uid)) {
                        data.put("user_id", uid);
                        data.put("account", e.getKey());
                        data.put("is_realname", realnameDefault);
                    }
                }
                ok(ex, data);
                return;
            case "/v2/pay/order":
                double money;
                try {
                    money = Double.parseDouble(p.getOrDefault("money", ""));
                } catch (NumberFormatException e) {
                    money = 0;
                }
                if (!(money > 0)) {
                    json(ex, 200, 400, "订单金额错误", null);
                    return;
                }
                String orderId = "BG" + nextId.getAndIncrement();
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("status", "unpaid");
                order.put("order_id", orderId);
                String tradeNo = p.getOrDefault("trade_no", "");
                orders.put(tradeNo.isEmpty() ? orderId : tradeNo, order);
                data.put("order_id", orderId);
                data.put("pay_url", url() + "/v2/h5/pay?order_id=" + orderId);
                ok(ex, data);
                return;
            case "/v2/report":
                reports.add(p);
                ok(ex, data);
                return;
            default:
                json(ex, 404, 404, "接口不存在：" + path, null);
        }
    }

    private boolean checkCode(HttpExchange ex, Map<String, String> p) throws IOException {
        String code = codes.get(p.getOrDefault("phone", ""));
        if (code == null || !code.equals(p.get("code"))) {
            json(ex, 200, 401, "验证码错误", null);
            return false;
        }
        return true;
    }

    private Map<String, Object> login(String account) {
        String uid = userIds.computeIfAbsent(account, a -> String.valueOf(nextId.getAndIncrement()));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", uid);
        data.put("token", token);
        data.put("account", account);
        data.put("ad_position_id", "8001");
        data.put("is_realname", realnameDefault);
        return data;
    }

    private static String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Upload up = BackendFormats.multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, fields);
        if (up == null) {
            json(ex, 200, 400, "未收到文件", null);
            return;
        }
        uploads.add(up);
        Map<String, Object> data = new LinkedHashMap<>(fields);
        data.put("size", up.file.length);
        data.put("name", up.fileName);
        ok(ex, data);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            json(ex, 404, 404, "文件不存在", null);
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(r[1].trim()));
            }
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        int len = to - from + 1;
        ex.sendResponseHeaders(status, len);
        OutputStream out = ex.getResponseBody();
        int chunk = fileRate > 0 ? Math.max(1, fileRate / 20) : 65536;
        try {
            for (int off = from; off <= to; off += chunk) {
                out.write(bytes, off, Math.min(chunk, to + 1 - off));
                out.flush();
                if (fileRate > 0) {
                    Thread.sleep(50);
                }
            }
        } catch (InterruptedException | IOException e) {
            // 客户端中途断开（暂停下载）
        }
    }

    private void ok(HttpExchange ex, Map<String, Object> data) throws IOException {
        json(ex, 200, 200, "成功", data);
    }

    private void json(HttpExchange ex, int httpStatus, int code, String msg, Map<String, Object> data) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data == null ? new LinkedHashMap<>() : data);
        send(ex, httpStatus, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
