/*
 * Checks how the game's report calls reach the Adjust library, the server's log records and the
 * lifecycle listeners in the SDK process. Each test first starts SdkServer, records the game's
 * updates as {id, first datum}, waits for the remote service and only then calls
 * initSDKReportCenter. The static Function classes run in the SDK process through
 * AppHost.inSdkProcess and return plain lists and maps. Results arrive asynchronously, so the
 * helpers adjustEvents and record poll with AppHost.idleUntil until the expected data shows up.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.galnotra.sdk.base.model.RoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

@RunWith(host.AppRunner.class)
public class ReportingTest {

    /** What Adjust was given in the SDK process: events {token, callback params, revenue, currency}, resumes/pauses, deep links. */
    public static class AdjustState implements Function<Object[], Object> {
        /**
         * Returns {events, lifecycle, deep links}, which adjust()[0], [1] and [2] read by
         * position. Each event becomes {token, callback params, revenue, currency}.
         */
        @Override
        public Object apply(Object[] args) {
            List<Object[]> events = new ArrayList<>();
            // The library's lists are read while holding their own locks, and the results are
            // copied into new lists. Callers therefore hold a snapshot rather than the live lists.
            synchronized (Adjust.events) {
                for (AdjustEvent e : Adjust.events) {
                    events.add(new Object[]{e.eventToken, new HashMap<>(e.callbackParameters), e.revenue, e.currency});
                }
            }
            List<String> links = new ArrayList<>();
            synchronized (Adjust.deepLinks) {
                for (Uri uri : Adjust.deepLinks) {
                    links.add(uri.toString());
                }
            }
            return new Object[]{events, new ArrayList<>(Adjust.lifecycle), links};
        }
    }

    /** What SdkCore's lifecycle callbacks heard; with an argument it starts listening. */
    public static class Foreground implements Function<Object[], Object> {
        /**
         * This list is static, so what the callback hears persists between separate inSdkProcess
         * calls. The call with "listen" registers the callback, and a later call without arguments
         * only reads the list.
         */
        static final List<String> heard = new ArrayList<>();

        @Override
        public Object apply(Object[] args) {
            if (args.length > 0) {
                SdkCore.getInstance().addLifecycleCallback(new LifecycleCallback() {
                    @Override
                    public void onForeground() {
                        heard.add("foreground");
                    }

                    @Override
                    public void onBackground() {
                        heard.add("background");
                    }
                });
            }
            return new ArrayList<>(heard);
        }
    }

    /** The channels' default hooks in the SDK process, for channels that do not override them. */
    public static class DefaultHooks implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            // Calls four hooks directly on the SDK process's ReporterCenter. The test then expects
            // the trace value "v" in a login_before record with event "trace".
            ReporterCenter center = LilithSDK.getInstance().getReportCenter();
            center.reportInitTo(2);
            center.reportPrePayTo(2);
            center.reportBeginLoginTo(13, 1, "id");
            center.reportTraceLogTo("trace", 0, "v");
            return null;
        }
    }

    /** A network diagnosis's log through the diagnose component (12 of ComponentCenter): its upload's outcome. */
    public static class Diagnose implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            CompletableFuture<String> outcome = new CompletableFuture<>();
            // Calls "reportDiagnose" by name on component 12 with the diagnose id from args[0].
            // The callback turns the upload's outcome into "success" or "failed".
            SdkCore.getInstance().getManager(12).invoke("reportDiagnose", args[0], "t0", "ping ok", new DiagnoseHelper.UploadCallback() {
                @Override
                public void onUploadSuccess() {
                    outcome.complete("success");
                }

                @Override
                public void onUploadFailed() {
                    outcome.complete("failed");
                }
            });
            try {
                // Blocks up to 10 seconds for the callback. A timeout or any other failure becomes
                // an AssertionError, so the test fails instead of hanging.
                return outcome.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK process ends its reporters (channel 12 stops the log). */
    public static class EndReporters implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            LilithSDK.getInstance().getReportCenter().onDestroy();
            return null;
        }
    }

    /**
     * Each entry is {update id, data[0]}; the deep-link test reads the first entry.
     */
    private final List<Object[]> updates = new ArrayList<>();
    private SdkServer server;
    private LilithSDK sdk;

    @Before
    public void start() throws Exception {
        server = SdkServer.start();
        sdk = LilithSDK.getInstance();
        sdk.addSDKObserver(new SDKObserver() {
            @Override
            public void onUpdate(int id, Object[] data) {
                updates.add(new Object[]{id, data[0]});
            }
        });
        // initSDKReportCenter needs the remote service, so the test waits until getRemoteService
        // is set.
        AppHost.idleUntil(() -> sdk.getRemoteService() != null);
        sdk.initSDKReportCenter();
    }

    private Object[] adjust() throws Exception {
        return (Object[]) AppHost.get().inSdkProcess(AdjustState.class);
    }

    @SuppressWarnings("unchecked")
    private List<Object[]> adjustEvents(int count) throws Exception {
        // A one-element array lets the polling lambda store the latest snapshot, and the method
        // returns the snapshot that first reached count events.
        List<Object[]>[] events = new List[1];
        AppHost.idleUntil(() -> {
            try {
                return (events[0] = (List<Object[]>) adjust()[0]).size() >= count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return events[0];
    }

    /** The record of this log session with topic and event, once the log has it. */
    private Map<String, String> record(String topic, String event) throws Exception {
        // The session is fixed when record is called, so only records from this session's log can
        // match.
        String session = sdk.getLogSessionId();
        List<Map<String, String>> found = new ArrayList<>();
        AppHost.idleUntil(() -> {
            for (Map<String, String> r : server.logs) {
                if (session.equals(r.get("session_id")) && topic.equals(r.get("__topic__")) && event.equals(r.get("event"))) {
                    found.add(r);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    @Test
    public void eventsReachAdjustByChannelAndByTheEventTable() throws Exception {
        assertTrue(sdk.report(2, "open_chest", "chest01", "gold", "", "3"));
        sdk.reportWithRevenue(2, "buy_gems", "gems01", "USD", 4.99, "pack1");
        // Five report calls are made but only four events are expected, because the event table
        // routes "tutorial" away from Adjust.
        sdk.report("tutorial", "");           // the table names only channel 4: not Adjust
        sdk.report("level_up", "", "7");
        sdk.reportWithRevenue("purchase", "", "EUR", 1.5);

        List<Object[]> events = adjustEvents(4);
        assertEquals(4, events.size());
        Map<?, ?> params = (Map<?, ?>) events.get(0)[1];
        assertEquals("chest01", events.get(0)[0]);
        assertEquals("open_chest", params.get("new_event_name"));
        assertEquals("gold", params.get("event_value1"));
        // event_value2 was given as an empty string, and the expected params leave the key out
        // instead of holding "".
        assertFalse(params.containsKey("event_value2"));
        assertEquals("3", params.get("event_value3"));
        // A plain report carries no revenue, so the revenue field stays null.
        assertEquals(null, events.get(0)[2]);
        assertEquals("gems01", events.get(1)[0]);
        assertEquals(4.99, events.get(1)[2]);
        assertEquals("USD", events.get(1)[3]);
        assertEquals("pack1", ((Map<?, ?>) events.get(1)[1]).get("event_value1"));
        // The name-only calls get their tokens from the event table: "level_up" is expected as
        // lvup01 and "purchase" as pur001.
        assertEquals("lvup01", events.get(2)[0]);
        assertEquals("level_up", ((Map<?, ?>) events.get(2)[1]).get("new_event_name"));
        assertEquals("7", ((Map<?, ?>) events.get(2)[1]).get("event_value1"));
        assertEquals("pur001", events.get(3)[0]);
        assertEquals(1.5, events.get(3)[2]);
    }

    @Test
    public void milestonesAndLogsReachTheLogWithTheSdksParameters() throws Exception {
        SdkServer.Account account = server.addEmailAccount("log@example.com", "hash-log");
        // Logs in through the SDK process and waits until the game side sees the user; the login
        // request is expected in an "account" record.
        AppHost.get().inSdkProcess(AccountsTest.EmailLogin.class, "log@example.com", "hash-log");
        AppHost.idleUntil(() -> sdk.queryCurrentUser() != null);
        assertEquals("Account", record("account", "login_request").get("content"));
        sdk.setAudit(false);
        // setAudit(false) after the connection is expected to leave a record whose content is
        // "setAudit:false".
        AppHost.idleUntil(() -> server.logs.stream().anyMatch(r -> "setAudit:false".equals(r.get("content"))));
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-7");
        role.setServerId("s-3");
        sdk.reportRoleInfo(null, 0, role);
        Map<String, String> roleRecord = record("login_after", "role_info_re");
        // The expected user id is "10001-" followed by the account's app uid, and the game id and
        // package name are fixed expected values.
        assertEquals("10001-" + account.appUid, roleRecord.get("user_id"));
        assertEquals("r-7", roleRecord.get("role_id"));
        assertEquals("s-3", roleRecord.get("server_id"));
        assertEquals("20001", roleRecord.get("game_id"));
        assertEquals("com.galnotra.sdk", roleRecord.get("pkg_name"));

        sdk.reportBeginLogin(1, "begin-id");
        sdk.reportEndLogin(1, "end-id", "s1", true);
        sdk.reportInit();
        sdk.reportGetVersion();
        sdk.reportPrePay();
        sdk.reportPaySuccess();
        sdk.reportPayFailed();
        sdk.reportDownload("pack.zip", 2048, "t0", "t1", true);
        sdk.reportTraceLog("trace-ev", 1, "trace-val");
        Map<String, String> details = new HashMap<>();
        details.put("session_id_of_login", "9");
        sdk.reportAccountTraceLog("acc-ev", "info", "Account", details);
        sdk.reportGameDebugEvent("dbg-tag", "dbg-msg", 3);
        sdk.reportToLilithImmediate("imm-ev", "v1", "v2");
        sdk.reportJsonToLilithImmediate("json-ev", "{\"k\":1}");
        sdk.log("game-tag", "game-msg", details);
        // the SDK's crash handler; the one it hands on to (Bugly's) would end the process
        sdk.defaultExceptionHandler = null;
        sdk.exceptionHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // Every call above is made before any check, and record polls for each one, so the order
        // of arrival does not matter.
        assertEquals("begin-id", record("login_before", "begin_login").get("login_id"));
        Map<String, String> end = record("login_after", "end_login");
        assertEquals("end-id", end.get("login_id"));
        assertEquals("true", end.get("first_login"));
        assertEquals(String.valueOf(account.appUid), end.get("app_uid"));
        record("login_before", "init");
        record("login_before", "get_version");
        assertEquals("pay", record("login_after", "pre_purchase").get("type"));
        record("login_after", "purchase_success");
        record("login_after", "purchase_fail");
        Map<String, String> download = record("login_before", "download");
        assertEquals("pack.zip", download.get("file_name"));
        assertEquals("2048", download.get("file_size"));
        assertEquals("t1", download.get("end_time"));
        assertEquals("trace-val", record("error", "trace-ev").get("content"));
        Map<String, String> accountTrace = record("account", "acc-ev");
        assertEquals("Account", accountTrace.get("content"));
        assertEquals("9", accountTrace.get("session_id_of_login"));
        Map<String, String> debug = record("cp_game_log", "dbg-tag");
        assertEquals("dbg-msg", debug.get("content"));
        assertEquals("3", debug.get("level"));
        Map<String, String> immediate = record("cp_event", "imm-ev");
        assertEquals("v1", immediate.get("event_value1"));
        assertEquals("v2", immediate.get("event_value2"));
        assertEquals("{\"k\":1}", record("cp_log", "json-ev").get("content"));
        Map<String, String> log = record("debug", "game-msg");
        assertEquals("game-tag", log.get("type"));
        assertTrue(log.get("content").contains("\"session_id_of_login\":\"9\""));
        // The uncaught exception's toString, class and message, becomes the event, with type
        // "uncaught_exception".
        assertEquals("uncaught_exception", record("error", "java.lang.IllegalStateException: boom").get("type"));
    }

    @Test
    public void channelsThatDoNotOverrideAHookIgnoreIt() throws Exception {
        AppHost.get().inSdkProcess(DefaultHooks.class);
        assertEquals("v", record("login_before", "trace").get("content"));
    }

    @Test
    public void anActivitysCreationReachesTheReportersAsAStart() {
        List<String> heard = new ArrayList<>();
        BaseEventReporter recorder = new BaseEventReporter() {
            @Override
            public void onMainProcessCreate() {
            }

            @Override
            public void onSdkProcessCreate() {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                heard.add("started");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                heard.add("stopped");
            }
        };
        ReporterCenter center = new ReporterCenter() {
            @Override
            public BaseEventReporter createComponent(int channel) {
                // Only channel 1 gets a reporter; every other channel gets null.
                return channel == 1 ? recorder : null;
            }
        };
        center.onActivityCreateReport(Robolectric.buildActivity(Activity.class).create().get());
        // Creating the activity is reported to the reporter as onActivityStarted alone;
        // onActivityStopped is never called.
        assertEquals(List.of("started"), heard);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void activityLifecycleAndDeepLinkReachAdjustAndTheObservers() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("galgame://open?item=9"));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).create().get();
        // The listener is registered in the SDK process before the report calls, so it hears their
        // foreground and background changes.
        AppHost.get().inSdkProcess(Foreground.class, "listen");
        sdk.reportOnCreate(activity);
        sdk.reportStart(activity);
        sdk.reportResume(activity);
        sdk.reportPause(activity);
        sdk.reportStop(activity);
        // Start and stop are heard as exactly one "foreground" and one "background", in that
        // order.
        assertEquals(List.of("foreground", "background"), AppHost.get().inSdkProcess(Foreground.class));

        assertEquals("galgame://open?item=9", sdk.getLaunchUrl());
        // The launch url from the intent's data is delivered to the game's observers as update 14
        // with the url as data[0].
        AppHost.idleUntil(() -> !updates.isEmpty());
        assertEquals(14, updates.get(0)[0]);
        assertEquals("galgame://open?item=9", updates.get(0)[1]);
        AppHost.idleUntil(() -> {
            try {
                // Adjust's lifecycle is expected to reach exactly two entries, "resume" then
                // "pause", and to hold the intent's deep link once.
                return ((List<String>) adjust()[1]).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Object[] state = adjust();
        assertEquals(List.of("resume", "pause"), state[1]);
        assertEquals(List.of("galgame://open?item=9"), state[2]);
    }

    @Test
    public void extraIdAndDiagnoseCallbacksTellTheUploadsOutcome() throws Exception {
        String session = sdk.getLogSessionId();
        // A non-empty log session is needed, because the extra-id record is matched by it below.
        assertFalse(session.isEmpty());
        String[] outcome = new String[1];
        SDKRemoteCallback callback = new SDKRemoteCallback.Stub() {
            @Override
            public void onSuccess(String result) {
                outcome[0] = "success " + result;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                outcome[0] = "fail " + errorCode;
            }
        };
        // On success the callback gets the extra id back as its result, and the server log holds
        // the id under this session.
        sdk.reportExtraId("extra-42", callback);
        AppHost.idleUntil(() -> outcome[0] != null);
        assertEquals("success extra-42", outcome[0]);
        AppHost.idleUntil(() -> server.logs.stream().anyMatch(r ->
                "extra-42".equals(r.get("extra_id")) && session.equals(r.get("session_id"))));
        assertEquals("success", AppHost.get().inSdkProcess(Diagnose.class, "diag-1"));
        assertTrue(server.logs.stream().anyMatch(r -> "diag-1".equals(r.get("diagnose_id")) && "ping ok".equals(r.get("content"))));

        // After the reporters end, the same calls fail: reportExtraId reports error code -1 and
        // the diagnose upload reports "failed".
        AppHost.get().inSdkProcess(EndReporters.class);
        outcome[0] = null;
        sdk.reportExtraId("extra-43", callback);
        AppHost.idleUntil(() -> outcome[0] != null);
        assertEquals("fail -1", outcome[0]);
        assertEquals("failed", AppHost.get().inSdkProcess(Diagnose.class, "diag-2"));
    }
}
