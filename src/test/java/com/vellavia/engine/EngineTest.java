/*
 * Exercises the engine's Java side inside the app's process. Before each test a JDK HttpServer on
 * a free local port answers ExtHttpConnection requests, and each test checks the native calls that
 * Engine.until returns: the calls recorded up to and including the named one, each as its name
 * followed by its arguments as strings. Other tests cover the captcha dialog, the microphone
 * permission request, the anti-cheat library's role records, the saved-info text and the activity
 * list kept by MyApplication, each checked through what reaches Lua or the app.
 */
package com.vellavia.engine;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.htprotect.HTProtect;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import host.Engine;

@RunWith(host.AppRunner.class)
public class EngineTest {

    /**
     * Filled in startEngine with i % 251, so the values repeat every 251 bytes: FILE[250] is 250,
     * FILE[251] is 0 and FILE[252] is 1.
     */
    private static final byte[] FILE = new byte[20000];
    private HttpServer server;
    private String base;

    @Before
    public void startEngine() throws Exception {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) (i % 251);
        }
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before any answer, so /echo can send it back.
            String in = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] out;
            int status = 200;
            switch (exchange.getRequestURI().getPath()) {
                // Answers with the method, a space and the body, so a GET without a body gives
                // "GET ".
                case "/echo": out = (exchange.getRequestMethod() + " " + in).getBytes(UTF_8); break;
                case "/login": exchange.getResponseHeaders().add("Set-Cookie", "sid=s42; Path=/"); out = "welcome".getBytes(UTF_8); break;
                // Sends back whatever Cookie header arrived, or "cookie null" when none did.
                case "/me": out = ("cookie " + exchange.getRequestHeaders().getFirst("Cookie")).getBytes(UTF_8); break;
                case "/file": out = FILE; break;
                case "/empty": out = new byte[0]; break;
                // Any other path gets 404 with a body; the tests expect that body not to reach
                // Lua.
                default: status = 404; out = "no such page".getBytes(UTF_8);
            }
            // A length of 0, as /empty has, makes the JDK server send a chunked answer of any
            // size, here with no bytes.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Built from the bound address, since the port is only known after binding.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ExtHttpConnection.init();
        // Setup is done once the last native call recorded is initJNI with an empty argument.
        List<List<String>> calls = Engine.until("initJNI");
        assertEquals(asList("initJNI", ""), calls.get(calls.size() - 1));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** What the engine does for a request from Lua. */
    private static void request(String url, String name, String method, String body) {
        // Mirrors how the engine builds a request: null method keeps the default, which the /echo
        // test shows to be GET, and null body sends none.
        ExtHttpConnection connection = new ExtHttpConnection(url, name);
        if (method != null) {
            connection.setRequestMethod(method);
        }
        if (body != null) {
            connection.setBody(body);
        }
        connection.start();
    }

    /**
     * One expected Lua callback: request name, HTTP status, response text and error text, all as
     * strings.
     */
    private static List<String> lua(String name, String status, String text, String error) {
        return asList("jniCallLuaCallback", name, status, text, error);
    }

    @Test
    public void getReachesLuaAndPurgeReleasesTheNativeSide() throws Exception {
        request(base + "/echo", "get", null, null);
        assertEquals(asList(lua("get", "200", "GET ", "")), Engine.until("jniCallLuaCallback"));
        request(base + "/empty", "empty", null, null);
        assertEquals(asList(lua("empty", "200", "", "")), Engine.until("jniCallLuaCallback"));
        // purge ends the connection's native side, recorded as releaseJNI.
        ExtHttpConnection.purge();
        assertEquals(asList(asList("releaseJNI", "")), Engine.until("releaseJNI"));
    }

    @Test
    public void postSendsItsBody() throws Exception {
        request(base + "/echo", "post", "post", "a=1&b=2");
        assertEquals(asList(lua("post", "200", "POST a=1&b=2", "")), Engine.until("jniCallLuaCallback"));
    }

    @Test
    public void errorsReachLuaWithTheirStatus() throws Exception {
        request(base + "/missing", "missing", null, null);
        // For a 404 the text is empty and the error text is the requested URL.
        assertEquals(asList(lua("missing", "404", "", base + "/missing")), Engine.until("jniCallLuaCallback"));
        int closed;
        // Binds a free port and closes it again at once, so nothing listens there and the request
        // below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        request("http://127.0.0.1:" + closed + "/", "refused", null, null);
        List<String> refused = Engine.until("jniCallLuaCallback").get(0);
        // A refused connection reports status 0, empty text, and an error text that contains
        // "refused".
        assertEquals(asList("jniCallLuaCallback", "refused", "0", ""), refused.subList(0, 4));
        assertTrue(refused.get(4), refused.get(4).contains("refused"));
        // A market URL has no HTTP handler; Lua still gets status 200, empty text and the error
        // "unknown protocol: market".
        request("market://details?id=com.vellavia.game", "store", "post", "a=1");
        assertEquals(asList(lua("store", "200", "", "unknown protocol: market")), Engine.until("jniCallLuaCallback"));
    }

    @Test
    public void cookieSetByTheServerGoesWithTheNextRequest() throws Exception {
        request(base + "/login", "login", null, null);
        assertEquals(asList(lua("login", "200", "welcome", "")), Engine.until("jniCallLuaCallback"));
        request(base + "/me", "me", null, null);
        // Only the cookie's name and value go back with the next request, not its Path attribute.
        assertEquals(asList(lua("me", "200", "cookie sid=s42", "")), Engine.until("jniCallLuaCallback"));
    }

    @Test
    public void downloadReportsProgressAndWritesTheFile() throws Exception {
        ExtHttpConnection connection = new ExtHttpConnection(base + "/file", "dl");
        // The path is relative; the file ends up under the app's files directory, subfolder
        // included.
        connection.setFilename("maps/level1.bin");
        connection.start();
        List<List<String>> calls = Engine.until("jniCallLuaCallback");
        // The last call is the completion callback, whose text is the file name; removing it
        // leaves only progress calls.
        assertEquals(lua("dl", "200", "maps/level1.bin", ""), calls.remove(calls.size() - 1));
        assertFalse(calls.isEmpty());
        int last = 0;
        for (List<String> progress : calls) {
            assertEquals(asList("jniCallLuaProgressCallback", "dl"), progress.subList(0, 2));
            // Each progress call reports more bytes than the one before, ending at the full 20000.
            assertTrue(Integer.parseInt(progress.get(2)) > last);
            last = Integer.parseInt(progress.get(2));
        }
        assertEquals(FILE.length, last);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps/level1.bin");
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void captchaAnswerReachesLua() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The captcha code finds its activity through this field, so it is set before the client
        // is created.
        AndroidUtils.gameActivity = activity;
        Captcha4Utils.InitGTCaptcha4Client(activity);
        Captcha4Utils.ShowCaptchaWebView("{\"captchaId\":\"c0ffee\",\"lang\":\"en\"}");
        // Cancelling the dialog sends Lua the verify callback with every result field empty.
        ShadowDialog.getLatestDialog().cancel();
        // Runs what the cancel posted to the main looper, so the message reaches the engine before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String failed = "{\"MSG_ID\":\"TCaptchaVerify_CallBack\",\"lotNumber\":\"\",\"passTok\":\"\",\"genTime\":\"\",\"captchaOut\":\"\"}";
        assertEquals(asList(asList("sendMessageToLua", "", failed)), Engine.until("sendMessageToLua"));

        Captcha4Utils.ShowCaptchaWebView("{\"captchaId\":\"c0ffee\",\"lang\":\"en\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the positive button sends a result whose genTime parses as a positive number and
        // dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<List<String>> calls = Engine.until("sendMessageToLua");
        JSONObject message = new JSONObject(calls.get(0).get(2));
        assertEquals("TCaptchaVerify_CallBack", message.getString("MSG_ID"));
        assertTrue(Long.parseLong(message.getString("genTime")) > 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void microphonePermissionAnswerReachesLua() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        // init runs after create and before start and resume.
        PermissionUtil.init(activity);
        controller.start().resume();
        String answer = "{\"MSG_ID\":\"Permission_onRequestPermissionResult\",\"result\":\"%s\",\"type\":\"android.permission.RECORD_AUDIO\"}";

        // 0 means the permission is not held yet and has been asked for; the answer reaches Lua as
        // result "0" or "1".
        assertEquals(0, PermissionUtil.RequestPermission(activity));
        answer(activity, false);
        assertEquals(asList(asList("sendMessageToLua", "", String.format(answer, "0"))), Engine.until("sendMessageToLua"));

        assertEquals(0, PermissionUtil.RequestPermission(activity));
        answer(activity, true);
        assertEquals(asList(asList("sendMessageToLua", "", String.format(answer, "1"))), Engine.until("sendMessageToLua"));
        // Once granted, the call answers 1.
        assertEquals(1, PermissionUtil.RequestPermission(activity));
    }

    /** The person's answer on the permission screen that requestPermissions opened, as Android returns it. */
    private static void answer(Activity activity, boolean grant) {
        // The request must be for RECORD_AUDIO alone.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);
        if (grant) {
            // Setting the grant on the application first makes checkSelfPermission below report
            // the chosen answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{activity.checkSelfPermission(asked[0])});
        // Delivers the answer to the pending request intent, as Android returns it from its
        // permission screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void antiCheatGetsTheSavedRoleInfo() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // the app's start initialised HTProtect, whose answer set the role: placeholders, as there is no sv.txt yet
        assertEquals(asList("unknow", "unknow", "unknow", "unknow", 1, "{}"), HTProtect.roleInfos.get(HTProtect.roleInfos.size() - 1));
        // Clears the record left by the app's start, so only the calls below are counted.
        HTProtect.roleInfos.clear();
        MyApplication.setSaveInfo("{\"roleid\":\"r7\",\"rolename\":\"Ann\",\"roleaccount\":\"acc9\",\"roleserver\":\"s2\",\"gamejson\":\"{\\\"lv\\\":3}\"}");
        app.initNeteasyDefence();
        new HTProtectCallback(app).onReceive(500, "failed");
        MyApplication.setSaveInfo("{\"roleid\":\"r7\"}");
        new HTProtectCallback(app).onReceive(200, "ok");
        // Exactly two records follow: one with every field of the first saved info, its gamejson
        // unescaped to {"lv":3}, and one of placeholders once the saved info holds only roleid.
        assertEquals(asList(asList("r7", "Ann", "acc9", "s2", 1, "{\"lv\":3}"), asList("unknow", "unknow", "unknow", "unknow", 1, "{}")),
                HTProtect.roleInfos);
    }

    @Test
    public void saveInfoIsReadBack() {
        // Text with a line break is refused with false, yet it is still stored; reading it back
        // adds a trailing line break.
        assertFalse(MyApplication.setSaveInfo("role\nr7"));
        assertEquals("role\nr7\n", MyApplication.getSaveInfo());
        assertTrue(MyApplication.setSaveInfo("r8"));
        assertEquals("r8\n", MyApplication.getSaveInfo());
    }

    @Test
    public void activityListFollowsTheActivities() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).create();
        String name = second.get().getComponentName().toString();
        // Each created activity is listed by component name, in creation order, whatever its
        // class.
        assertEquals(asList(first.get().getComponentName().toString(), name), app.activityList);
        first.destroy();
        // Destroying an activity removes it from the list.
        assertEquals(asList(name), app.activityList);
    }
}
