/*
 * Stand-in for the SDK's account server, for tests and runs: an HTTPS server on this machine
 * (localhost:18443, the SDK's setting lilith_sdk_host_list) with a self-signed certificate
 * (stubs/server/standin.p12) that start() makes this JVM trust, as a device trusts an installed
 * certificate. It keeps its state in memory (accounts, tokens, verification codes, saved data, the
 * current EULA version, the records of the SDK's log, failed logins) and answers each action from
 * the request and that state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SdkServer {

    public static final int PORT = 18443;
    private static final char[] PASSWORD = "standin".toCharArray();

    /** Codes of the replies, as the SDK reads them. */
    public static final int OK = 0;
    public static final int ADDRESS_REFUSED = 1;
    public static final int LOGIN_FORBIDDEN = 11001;
    public static final int BANNED = 11006;
    public static final int PARAM_ERROR = 1001;
    public static final int VERIFY_CODE_FAIL = 11010;
    public static final int LOGIN_FAILED = 11401;
    public static final int TOKEN_INVALID = 10020011;
    public static final int ALREADY_BOUND = 12006;
    public static final int INVALID_ACCOUNT = -22;
    public static final int FORCE_BIND = 139;
    public static final int ACTIVATION_FAILED = 150;
    public static final int CAPTCHA_NEEDED = 11027;
    public static final int CAPTCHA_FAIL = 11028;
    public static final int CAPTCHA_TOO_OFTEN = 11029;
    /** Failed logins in a row after which a player id's logins need a captcha ticket. */
    public static final int CAPTCHA_AFTER = 3;
    /** Failed logins with a captcha after which the captcha counts as tried too often. */
    public static final int CAPTCHA_TRIES = 3;
    /** The app's captcha id (the SDK's setting lilith_sdk_captcha_app_id), the key of its tickets. */
    public static final String CAPTCHA_APP_ID = "2046001";
    /** Login types of the third-party accounts that the server checks: Google, Play Games. */
    public static final int GOOGLE = 9;
    public static final int PLAY_GAMES = 14;

    private static SdkServer instance;

    public static final class Account {
        public final long appUid;
        public volatile String appToken;
        public volatile String email;
        public volatile String passHash;
        public final long lilithId;
        public final String accessToken;
        public volatile String region = "";
        /** The phone number associated with the account, or null. */
        public volatile String phone;
        public volatile boolean registered;
        public final Map<String, String> data = new ConcurrentHashMap<>();
        /** The third-party account bound to this one, by login type (GOOGLE, PLAY_GAMES). */
        public final Map<Integer, String> bound = new ConcurrentHashMap<>();
        /** The code that activates the account (a closed test), null once it is active. */
        public volatile String activationCode;
        /** Whether the account must bind an email before it logs in again. */
        public volatile boolean forceBind;
        /** Banned (11006), or barred from logging in for now (11001). */
        public volatile boolean banned;
        public volatile boolean locked;
        /** The real-name check passed, and the person is an adult. */
        public volatile boolean identified;
        public volatile boolean adult;
        /** Minutes online (a heartbeat each), and how many an unidentified player may have. */
        public volatile int onlineMinutes;
        public volatile int guestMinutes = 180;

        Account(long appUid, long lilithId) {
            this.appUid = appUid;
            this.lilithId = lilithId;
            this.appToken = newToken();
            this.accessToken = newToken();
        }
    }

    /** One action of the server: the request's params give its reply. */
    public interface Action {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    /** The code last sent to each email. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The third-party account ("type:id") of each ID token or auth code that the server issued. */
    private final Map<String, String> thirdPartyTokens = new ConcurrentHashMap<>();
    /** Failed logins in a row, by player id. */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** The network addresses whose logins are refused. */
    public final Set<String> refusedAddresses = ConcurrentHashMap.newKeySet();
    /** The email of each token that a checked code gave. */
    public final Map<String, String> emailTokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    /** The version of the EULA that the server publishes now. */
    public volatile long eulaVersion = 1;
    /** The records that the SDK's log sent, in the order they came. */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    private SdkServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        action("/api/login", this::login);
        action("/api/login/reset", this::resetLogin);
        action("/api/account/delete", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            accounts.remove(account.appUid);
            return reply(OK);
        });
        action("/api/version", params -> params.get("app_id") == null
                ? reply(PARAM_ERROR) : reply(OK).put("eula_version", eulaVersion));
        action("/api/account/associate_phone", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            String phone = params.get("phone");
            if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) {
                return reply(PARAM_ERROR);
            }
            account.phone = phone;
            return reply(OK);
        });
        action("/api/verify_code/send", params -> {
            String email = params.get("email");
            if (email == null || !email.contains("@")) {
                return reply(PARAM_ERROR);
            }
            codes.put(email, String.format("%06d", new SecureRandom().nextInt(1000000)));
            return reply(OK);
        });
        action("/api/verify_code/check", params -> {
            String email = params.get("email");
            if (email == null || !params.get("code").equals(codes.get(email))) {
                return reply(VERIFY_CODE_FAIL);
            }
            String token = newToken();
            emailTokens.put(token, email);
            return reply(OK).put("token", token);
        });
        action("/api/account/bind", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            String email = params.get("player_id");
            Account owner = accountByEmail(email);
            if (owner != null && owner != account) {
                return reply(ALREADY_BOUND);
            }
            if (!takeCode(email, params.get("pass"))) {
                return reply(VERIFY_CODE_FAIL);
            }
            account.email = email;
            return reply(OK).put("app_uid", account.appUid).put("app_token", account.appToken);
        });
        action("/api/account/pgs_auth_code", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            return bindThirdParty(account, PLAY_GAMES, params.get("player_id"), params.get("auth_code"));
        });
        action("/api/account/bind_third_party", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            return bindThirdParty(account, Integer.parseInt(params.get("type")), params.get("player_id"), String.valueOf(params.get("pass")));
        });
        action("/api/account/unbind_third_party", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            return account.bound.remove(Integer.parseInt(params.get("type"))) == null ? reply(PARAM_ERROR) : reply(OK);
        });
        action("/api/account/check_email", params -> {
            String email = params.get("email");
            if (authorised(params) == null || email == null || !email.contains("@")) {
                return reply(PARAM_ERROR);
            }
            Account owner = accountByEmail(email);
            return reply(OK).put("has_app_uid", owner != null).put("has_pass", owner != null && owner.passHash != null);
        });
        action("/api/password/set", params -> {
            String email = emailTokens.remove(String.valueOf(params.get("token")));
            Account account = authorised(params);
            if (account == null || email == null || !email.equals(params.get("email")) || !email.equals(account.email)) {
                return reply(VERIFY_CODE_FAIL);
            }
            account.passHash = params.get("pass");
            return reply(OK);
        });
        action("/api/password/change", params -> {
            Account account = authorised(params);
            if (account == null || !String.valueOf(params.get("account")).equals(account.email)) {
                return reply(TOKEN_INVALID);
            }
            if (account.passHash == null || !account.passHash.equals(params.get("old_pass"))) {
                return reply(LOGIN_FAILED);
            }
            account.passHash = params.get("pass");
            account.appToken = newToken();
            return reply(OK).put("app_uid", account.appUid).put("app_token", account.appToken);
        });
        action("/api/password/reset", params -> {
            Account account = accountByEmail(params.get("email"));
            if (account == null || !takeCode(account.email, params.get("code"))) {
                return reply(VERIFY_CODE_FAIL);
            }
            account.passHash = params.get("pass");
            account.appToken = newToken();
            return reply(OK).put("app_uid", account.appUid).put("app_token", account.appToken);
        });
        server.createContext("/api/game_user_info", this::gameUserInfo);
        action("/api/identify", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            // a citizen ID: province (3 digits), century and sex (0-1: 1900s, 2-3: 2000s, ...), year (2), number (6)
            String id = params.getOrDefault("identity_code", "");
            if (params.getOrDefault("name", "").isEmpty() || !id.matches("[0-9]{12}")) {
                return reply(PARAM_ERROR);
            }
            int born = 1900 + (id.charAt(3) - '0') / 2 * 100 + Integer.parseInt(id.substring(4, 6));
            account.identified = true;
            account.adult = java.time.Year.now().getValue() - born >= 18;
            return reply(OK).put("data", new JSONObject().put("is_rn", true).put("is_adult", account.adult));
        });
        action("/api/heartbeat", params -> {
            Account account = authorised(params);
            if (account == null) {
                return reply(TOKEN_INVALID);
            }
            account.onlineMinutes++;
            boolean timeout = !account.identified && account.onlineMinutes >= account.guestMinutes;
            return reply(OK).put("online_limit", timeout ? "guest_timeout" : "normal");
        });
        action("/api/log", params -> {
            if (params.getOrDefault("__topic__", "").isEmpty() || params.getOrDefault("session_id", "").isEmpty()) {
                return reply(PARAM_ERROR);
            }
            logs.add(params);
            return reply(OK);
        });
        server.start();
    }

    /** The server, started on first use. */
    public static synchronized SdkServer start() throws Exception {
        if (instance == null) {
            instance = new SdkServer();
        }
        return instance;
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    public static JSONObject reply(int code) throws JSONException {
        return new JSONObject().put("code", code).put("msg", code == OK ? "" : "error " + code);
    }

    /** Adds an action at path: a POST whose form params give its JSON reply. */
    public void action(String path, Action action) {
        server.createContext(path, exchange -> {
            Map<String, String> params = form(read(exchange));
            // the caller's network address, which no form param can stand in for
            params.put("remote_address", exchange.getRemoteAddress().getAddress().getHostAddress());
            String body;
            try {
                body = action.answer(params).toString();
            } catch (JSONException e) {
                body = "{\"code\":" + PARAM_ERROR + "}";
            }
            send(exchange, 200, body);
        });
    }

    public Account newAccount() {
        long uid = ids.incrementAndGet();
        Account account = new Account(uid, uid + 900000);
        accounts.put(uid, account);
        return account;
    }

    /** A registered Lilith account with its email and the password hash that the SDK sends for it. */
    public Account addEmailAccount(String email, String passHash) {
        Account account = newAccount();
        account.email = email;
        account.passHash = passHash;
        account.registered = true;
        return account;
    }

    public Account account(long appUid) {
        return accounts.get(appUid);
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose app_uid and app_token the request carries, or null. */
    public Account authorised(Map<String, String> params) {
        try {
            Account account = accounts.get(Long.parseLong(params.get("app_uid")));
            return account != null && account.appToken.equals(params.get("app_token")) ? account : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True when code is the one last sent to email; a code serves once. */
    public boolean takeCode(String email, String code) {
        return code != null && email != null && codes.remove(email, code);
    }

    /** A login; after CAPTCHA_AFTER failures of its player id, only with a captcha ticket. */
    private JSONObject login(Map<String, String> params) throws JSONException {
        String playerId = String.valueOf(params.get("player_id"));
        if (refusedAddresses.contains(params.get("remote_address"))) {
            return reply(ADDRESS_REFUSED);
        }
        if (failures.getOrDefault(playerId, 0) >= CAPTCHA_AFTER) {
            String ticket = params.get("captcha_ticket");
            if (ticket == null) {
                return reply(CAPTCHA_NEEDED);
            }
            if (failures.get(playerId) >= CAPTCHA_AFTER + CAPTCHA_TRIES) {
                return reply(CAPTCHA_TOO_OFTEN);
            }
            if (!ticket.equals(hmac(CAPTCHA_APP_ID, params.getOrDefault("captcha_randstr", "")))) {
                failures.merge(playerId, 1, Integer::sum);
                return reply(CAPTCHA_FAIL);
            }
        }
        JSONObject reply = checkLogin(params);
        if (reply.getInt("code") == OK) {
            failures.remove(playerId);
        } else {
            failures.merge(playerId, 1, Integer::sum);
        }
        return reply;
    }

    private JSONObject checkLogin(Map<String, String> params) throws JSONException {
        Account account;
        String type = params.get("type");
        String playerId = params.get("player_id");
        String pass = params.get("pass");
        if ("1".equals(type)) {
            if (pass == null || pass.isEmpty()) {
                return reply(PARAM_ERROR).put("msg", "empty_pass");
            }
            account = accountByEmail(playerId);
            boolean byCode = pass.equals(codes.get(playerId));
            if (account == null && byCode) {
                account = newAccount();
                account.email = playerId;
            } else if (account == null || !(byCode || pass.equals(account.passHash))) {
                // with a code waiting for this email, the pass was meant as that code
                return reply(codes.containsKey(playerId) ? VERIFY_CODE_FAIL : LOGIN_FAILED);
            }
        } else if (String.valueOf(GOOGLE).equals(type) || String.valueOf(PLAY_GAMES).equals(type)) {
            int thirdParty = Integer.parseInt(type);
            if (!checkToken(thirdParty, playerId, pass)) {
                return reply(INVALID_ACCOUNT);
            }
            account = accountBound(thirdParty, playerId);
            if (account == null) {
                account = newAccount();
                account.bound.put(thirdParty, playerId);
            }
        } else if ("5".equals(type)) {
            account = authorised(Map.of("app_uid", String.valueOf(playerId), "app_token", String.valueOf(pass)));
            if (account == null) {
                return reply(LOGIN_FAILED);
            }
        } else {
            return reply(PARAM_ERROR);
        }
        if (account.banned || account.locked) {
            return reply(account.banned ? BANNED : LOGIN_FORBIDDEN);
        }
        if (account.forceBind && account.email == null) {
            // the refused login again, with the token that a checked code gave for the email to bind
            String email = emailTokens.remove(String.valueOf(params.get("token")));
            if (email == null || accountByEmail(email) != null) {
                return reply(email == null ? FORCE_BIND : ALREADY_BOUND);
            }
            account.email = email;
        }
        if (account.activationCode != null) {
            if (!account.activationCode.equals(params.get("activation_code"))) {
                return reply(ACTIVATION_FAILED);
            }
            account.activationCode = null;
        }
        // an email login's code serves once, when the login goes through
        takeCode(playerId, pass);
        return loginReply(account);
    }

    /** HMAC-SHA256 of text under key, in hex: the captcha service's ticket of a random string. */
    private static String hmac(String key, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A login's reply: a new app token and what the account has. */
    public JSONObject loginReply(Account account) throws JSONException {
        account.appToken = newToken();
        JSONObject reply = reply(OK)
                .put("app_uid", account.appUid)
                .put("app_token", account.appToken)
                .put("is_reg", !account.registered)
                .put("identity", new JSONObject().put("is_rn", account.identified).put("is_adult", account.adult));
        account.registered = true;
        if (!account.region.isEmpty()) {
            reply.put("region", account.region);
        }
        if (account.phone != null) {
            reply.put("phone", account.phone);
        }
        JSONArray bindings = new JSONArray();
        if (account.email != null) {
            bindings.put(1);
            reply.put("lilith_bindings", new JSONArray().put(new JSONObject()
                    .put("type", 0).put("id", account.email).put("lilith_id", String.valueOf(account.lilithId))
                    .put("access_token", account.accessToken).put("has_pass", account.passHash != null)));
        }
        for (Integer type : account.bound.keySet()) {
            bindings.put(type);
        }
        return reply.put("bindings", bindings);
    }

    /** An ID token (Google) or server auth code (Play Games) for the third-party account id. */
    public String issueToken(int type, String id) {
        String token = newToken();
        thirdPartyTokens.put(token, type + ":" + id);
        return token;
    }

    private boolean checkToken(int type, String id, String token) {
        return token != null && (type + ":" + id).equals(thirdPartyTokens.get(token));
    }

    public Account accountBound(int type, String id) {
        for (Account account : accounts.values()) {
            if (id != null && id.equals(account.bound.get(type))) {
                return account;
            }
        }
        return null;
    }

    /** Binds the third-party account to account (its token is checked when given). */
    private JSONObject bindThirdParty(Account account, int type, String id, String token) throws JSONException {
        if (token != null && !checkToken(type, id, token)) {
            return reply(INVALID_ACCOUNT);
        }
        Account owner = accountBound(type, id);
        if (owner != null && owner != account) {
            return reply(ALREADY_BOUND);
        }
        account.bound.put(type, id);
        return reply(OK);
    }

    private JSONObject resetLogin(Map<String, String> params) throws JSONException {
        Account account = accountByEmail(params.get("player_id"));
        if (account == null) {
            return reply(VERIFY_CODE_FAIL);
        }
        // the code sent to the account's email, or its password
        if (!takeCode(account.email, params.get("pass")) && (account.passHash == null || !account.passHash.equals(params.get("pass")))) {
            return reply(codes.containsKey(account.email) ? VERIFY_CODE_FAIL : LOGIN_FAILED);
        }
        account.appToken = newToken();
        return reply(OK).put("app_token", account.appToken);
    }

    private void gameUserInfo(HttpExchange exchange) throws IOException {
        boolean get = "GET".equals(exchange.getRequestMethod());
        Map<String, String> params = form(get ? exchange.getRequestURI().getRawQuery() : read(exchange));
        Account account = authorised(params);
        if (account == null) {
            send(exchange, 403, "");
            return;
        }
        try {
            if (get) {
                String value = account.data.getOrDefault(params.get("key"), "");
                send(exchange, 200, reply(OK).put("data", new JSONObject().put("value", value)).toString());
            } else {
                account.data.put(params.get("key"), params.get("value"));
                send(exchange, 200, reply(OK).toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "");
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
