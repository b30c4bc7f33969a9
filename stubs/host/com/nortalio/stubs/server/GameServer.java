// Stand-in for the SDK's game server: answers GBHttpHelper's form POSTs on 127.0.0.1 from its own in-memory state.
package com.nortalio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class GameServer {

    interface Handler {
        JSONObject answer(Map<String, String> p) throws Exception;
    }

    interface AccountHandler {
        JSONObject answer(Account a, Map<String, String> p) throws Exception;
    }

    static class Account {
        String uid, accName, password, email = "", mobile = "";
        boolean phoneVerified, loggedInBefore;
        int revenue;
        List<JSONObject> claimed = new ArrayList<>();
    }

    /** The server says "review version" to the SDK's config request while this is set. */
    public volatile boolean reviewVersion;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> apps = new HashMap<>();          // client id -> secret
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, Account> accounts = new HashMap<>();     // "acc:", "guest:", "facebook:"... key -> account
    private final Map<String, Account> loginTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();      // phone -> code
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<JSONObject> treasures = new ArrayList<>();
    private final List<JSONObject> questions = new ArrayList<>();
    private final Random random = new Random();
    private String lastSmsCode;
    private int nextId = 10001;

    private GameServer() throws Exception {
        apps.put("YOUR_APP_ID", "YOUR_APP_SECRET");
        String[][] rows = {{"S001", "新手禮包", "金幣 x100"}, {"S002", "週末禮包", "鑽石 x20"}, {"S003", "回歸禮包", "體力 x50"}};
        for (String[] row : rows) {
            treasures.add(new JSONObject().put("SerID", row[0]).put("SerName", row[1]).put("StrDate", "2024-01-01")
                    .put("EndDate", "2030-12-31").put("Award", row[2]).put("Memo", "序號請於遊戲內兌換，每次領取發給新序號"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();

        handlers.put("/sdk/config", p -> ok("").put("agreeBook1", "《" + p.get("gameCode") + " 用戶協議》使用本遊戲即表示同意本協議。")
                .put("agreeBook2", "《隱私權政策》本遊戲僅為提供服務蒐集必要資料。").put("isReviewVersion", reviewVersion)
                .put("memRuleUrl", base + "/rules").put("noticeUrl", base + "/notice").put("fansUrl", base + "/fans"));
        handlers.put("/oauth/token", p -> {
            if (!p.get("client_secret").equals(apps.get(p.get("client_id")))) {
                return fail("client_id 或 client_secret 錯誤");
            }
            String token = UUID.randomUUID().toString();
            accessTokens.add(token);
            return ok("初始化成功").put("access_token", token).put("token_type", "bearer")
                    .put("expires", (int) (System.currentTimeMillis() / 1000) + 7200).put("expires_in", 7200);
        });
        handlers.put("/user/login", app(p -> {
            Account a = accounts.get("acc:" + p.get("account"));
            if (a == null) {
                return fail("帳號不存在");
            }
            return a.password.equals(p.get("password")) ? login(a) : fail("密碼錯誤");
        }));
        handlers.put("/user/guest", app(p -> login(account("guest:" + p.get("device"), null))));
        for (String kind : new String[]{"facebook", "google", "line"}) {
            handlers.put("/user/" + kind, app(p -> login(account(kind + ":" + p.get("id"),
                    p.get("name").isEmpty() ? p.get("id") : p.get("name")))));
        }
        handlers.put("/user/register", app(p -> {
            String account = p.get("account");
            if (accounts.containsKey("acc:" + account)) {
                return fail("帳號已存在");
            }
            boolean phone = !account.contains("@");
            if (phone && !p.get("smsCode").equals(smsCodes.get(account))) {
                return fail("驗證碼錯誤");
            }
            smsCodes.remove(account);
            Account a = account("acc:" + account, account);
            a.password = p.get("password");
            a.email = phone ? "" : account;
            a.mobile = phone ? p.get("smsRegId") : "";
            a.phoneVerified = phone;
            return login(a);
        }));
        handlers.put("/user/password/find", app(p -> {
            Account a = accounts.get("acc:" + p.get("account"));
            if (a == null) {
                return fail("帳號不存在");
            }
            a.password = "pw" + (100000 + random.nextInt(900000));
            System.out.println((a.email.isEmpty() ? "[sms] " : "[mail] ") + p.get("account") + ": new password " + a.password);
            return ok("新密碼已寄出，請查收");
        }));
        handlers.put("/user/password/update", user((a, p) -> {
            if (a.password == null || !a.password.equals(p.get("oldPwd"))) {
                return fail("舊密碼錯誤");
            }
            a.password = p.get("newPwd");
            return ok("密碼修改成功");
        }));
        handlers.put("/user/bind/mail", user((a, p) -> {
            if (accounts.containsKey("acc:" + p.get("mail"))) {
                return fail("帳號已存在");
            }
            accounts.put("acc:" + p.get("mail"), a);
            a.accName = a.email = p.get("mail");
            a.password = p.get("password");
            return ok("綁定成功");
        }));
        handlers.put("/user/bind/phone", user((a, p) -> {
            String phone = phoneKey(p.get("countryCode"), p.get("phone"));
            if (accounts.containsKey("acc:" + phone)) {
                return fail("帳號已存在");
            }
            if (!p.get("smsCode").equals(smsCodes.get(phone))) {
                return fail("驗證碼錯誤");
            }
            smsCodes.remove(phone);
            accounts.put("acc:" + phone, a);
            a.password = p.get("password");
            a.mobile = p.get("countryCode") + "-" + phone.substring(p.get("countryCode").length());
            a.phoneVerified = true;
            return ok("綁定成功");
        }));
        handlers.put("/sms/send", p -> {
            String phone = phoneKey(p.get("countryCode"), p.get("phone"));
            if (!p.get("type").equals("0") && accounts.containsKey("acc:" + phone)) {
                return fail("此電話已註冊");
            }
            lastSmsCode = String.valueOf(100000 + random.nextInt(900000));
            smsCodes.put(phone, lastSmsCode);
            System.out.println("[sms] " + phone + ": " + lastSmsCode);
            return ok("驗證碼已發送");
        });
        handlers.put("/sms/verify", user((a, p) -> {
            String phone = phoneKey(p.get("countryCode"), p.get("phone"));
            if (!p.get("code").equals(smsCodes.get(phone))) {
                return fail("驗證碼錯誤");
            }
            smsCodes.remove(phone);
            a.mobile = p.get("countryCode") + "-" + phone.substring(p.get("countryCode").length());
            a.phoneVerified = true;
            return ok("驗證成功");
        }));
        handlers.put("/user/info", user((a, p) -> ok("").put("Uid", a.uid).put("AccID", a.accName).put("AccName", a.accName)
                .put("AccBirthday", "").put("AccEmail", a.email).put("AccIDNo", "").put("AccMobile", a.mobile)
                .put("StoredFlag", a.phoneVerified ? "1" : "0")));
        handlers.put("/oauth/refresh", user((a, p) -> {
            loginTokens.remove(p.get("token"));
            String token = UUID.randomUUID().toString();
            loginTokens.put(token, a);
            return ok("").put("token", token);
        }));
        handlers.put("/pay/order", user((a, p) -> {
            if (!p.get("amount").matches("[1-9][0-9]{0,6}")) {
                return fail("金額錯誤");
            }
            String orderId = "NO" + (nextId++);
            orders.put(orderId, new JSONObject().put("uid", a.uid).put("sku", p.get("sku"))
                    .put("amount", Integer.parseInt(p.get("amount"))).put("verified", false));
            return ok("").put("orderId", orderId);
        }));
        handlers.put("/pay/verify", user((a, p) -> {
            JSONObject order = orders.get(p.get("orderId"));
            if (order == null || !order.getString("uid").equals(a.uid) || p.get("purchaseToken").isEmpty()) {
                return fail("訂單不存在");
            }
            if (order.getBoolean("verified")) {
                return fail("訂單已驗證");
            }
            order.put("verified", true).put("googleOrderId", p.get("googleOrderId"));
            a.revenue += order.getInt("amount");
            return ok("驗證成功").put("price", order.getInt("amount")).put("revenue", a.revenue);
        }));
        handlers.put("/game/enter", user((a, p) -> ok("")));
        handlers.put("/event/backup", p -> ok(""));
        handlers.put("/pay/third", user((a, p) -> p.get("serverId").isEmpty() ? fail("尚未進入遊戲") : ok("")));
        handlers.put("/treasure/list", user((a, p) -> ok("").put("data", new JSONArray(treasures))));
        handlers.put("/treasure/claimed", user((a, p) ->
                a.claimed.isEmpty() ? new JSONObject().put("code", 1).put("message", "無領取紀錄") : ok("").put("data", new JSONArray(a.claimed))));
        handlers.put("/treasure/claim", user((a, p) -> {
            for (JSONObject row : treasures) {
                if (row.getString("SerID").equals(p.get("SerID"))) {
                    String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                    a.claimed.add(new JSONObject().put("SerName", row.getString("SerName"))
                            .put("UseDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("SerNum", code));
                    return ok(code);
                }
            }
            return fail("活動不存在");
        }));
        handlers.put("/customer/question", user((a, p) -> {
            if (p.get("subject").isEmpty() || p.get("content").isEmpty()) {
                return fail("主旨與內容不得為空");
            }
            questions.add(new JSONObject(p));
            return ok("問題已送出");
        }));

        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("code", 0).put("message", message);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("code", 2).put("message", message);
    }

    /** A request of the app: it must carry an access token this server gave out. */
    private Handler app(Handler h) {
        return p -> accessTokens.contains(p.get("access_token")) ? h.answer(p) : fail("access token 無效");
    }

    /** A request of a logged-in player: it must carry a login token this server gave out. */
    private Handler user(AccountHandler h) {
        return p -> loginTokens.containsKey(p.get("token")) ? h.answer(loginTokens.get(p.get("token")), p) : fail("請重新登入");
    }

    private Account account(String key, String accName) {
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            a.uid = (key.startsWith("acc:") ? "100" : "200") + (nextId++);
            a.accName = accName != null ? accName : "Guest" + a.uid;
            accounts.put(key, a);
        }
        return a;
    }

    private JSONObject login(Account a) throws Exception {
        String token = UUID.randomUUID().toString();
        loginTokens.put(token, a);
        JSONObject answer = ok("登入成功").put("uid", a.uid).put("accName", a.accName).put("token", token)
                .put("isFirst", !a.loggedInBefore).put("isBindingAcc", a.password != null ? "1" : "0");
        a.loggedInBefore = true;
        return answer;
    }

    /** The phone as the SDK's account id: country code, then the number without 886's leading 0. */
    private static String phoneKey(String countryCode, String phone) {
        if (countryCode.equals("886") && phone.length() == 10 && phone.startsWith("0")) {
            phone = phone.substring(1);
        }
        return countryCode + phone;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            if (handlers.containsKey(path)) {
                Map<String, String> p = new HashMap<>();
                for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                body = handlers.get(path).answer(p).toString();
            } else if (path.equals("/rules") || path.equals("/notice") || path.equals("/fans")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h1>" + path.substring(1) + "</h1></body></html>";
            } else {
                status = 404;
                body = "{\"code\":2,\"message\":\"not found\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"code\":2,\"message\":\"server error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
