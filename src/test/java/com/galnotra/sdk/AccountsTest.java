/*
 * Tests account flows end to end: the login request runs in the SDK process through AppHost,
 * SdkServer holds the accounts and answers, and GameObserver receives what the SDK reports, each
 * awaited by its action number. Each test starts from start, which connects the observer and
 * starts the server before any call. logIn gives later tests a logged-in account whose password
 * value is "hash-" plus the email. The tests then check the local state through LilithSDK queries
 * and the server state through SdkServer.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

/**
 * AppRunner runs each test, and the hosted app lets inSdkProcess reach the SDK process.
 */
@RunWith(host.AppRunner.class)
public class AccountsTest {

    /** A login screen's request: email and pass, with a third-party account in the bundle. */
    public static class EmailLogin implements Function<Object[], Object> {
        /**
         * args[0] is the email and args[1] the pass value, both cast to String; the answer comes
         * through the observer, so this returns null.
         */
        @Override
        public Object apply(Object[] args) {
            Map<String, String> params = new HashMap<>();
            // Type "1" is sent, and the first test expects login_type 1 back.
            params.put("type", "1");
            params.put("auth_type", "0");
            params.put("player_id", (String) args[0]);
            params.put("pass", (String) args[1]);
            params.put("session_id", "3");
            Bundle bundle = new Bundle();
            bundle.putString("third_party_open_id", "open-" + args[0]);
            bundle.putString("third_party_access_token", "tp-token");
            ((LoginHandler) SdkCore.getInstance().getHandler(0)).requestLogin(params, bundle, null);
            return null;
        }
    }

    private GameObserver observer;
    private SdkServer server;
    private LilithSDK sdk;

    @Before
    public void start() throws Exception {
        observer = GameObserver.connect();
        server = SdkServer.start();
        sdk = LilithSDK.getInstance();
    }

    private SdkServer.Account logIn(String email) throws Exception {
        SdkServer.Account account = server.addEmailAccount(email, "hash-" + email);
        AppHost.get().inSdkProcess(EmailLogin.class, email, "hash-" + email);
        // Action 6 carries the login result; a failure stops the test here.
        assertTrue(observer.await(6).getBoolean("success"));
        return account;
    }

    @Test
    public void loginStoresTheUserAndSessionAndTellsTheObservers() throws Exception {
        SdkServer.Account account = server.addEmailAccount("ann@example.com", "secret-hash");
        account.region = "SG";
        AppHost.get().inSdkProcess(EmailLogin.class, "ann@example.com", "secret-hash");

        Bundle result = observer.await(6);
        assertTrue(result.getBoolean("success"));
        assertEquals(1, result.getInt("login_type"));
        // Action 7 carries the region that was set on the server's account.
        assertEquals("SG", observer.await(7).getString("region"));
        User user = sdk.queryCurrentUser();
        assertEquals(account.appUid, user.getAppUid());
        assertEquals(account.appToken, user.getAppToken());
        assertEquals("ann@example.com", sdk.queryCurrentUserInfo().getBindEmail());
        assertTrue(sdk.isAutoLoginSupported());
        assertFalse(sdk.isCurrentUserNewReg());
        // clearAutoLogin returns true, and afterwards auto login is no longer supported.
        assertTrue(sdk.clearAutoLogin());
        assertFalse(sdk.isAutoLoginSupported());
    }

    @Test
    public void wrongPasswordGivesTheServersCode() throws Exception {
        server.addEmailAccount("bob@example.com", "right");
        AppHost.get().inSdkProcess(EmailLogin.class, "bob@example.com", "wrong");
        Bundle result = observer.await(6);
        assertFalse(result.getBoolean("success"));
        // The server's failure code comes under the empty key, and no user is stored.
        assertEquals(SdkServer.LOGIN_FAILED, result.getInt(""));
        assertNull(sdk.queryCurrentUser());
    }

    @Test
    public void thirdPartyInfoAndAccountDeletion() throws Exception {
        SdkServer.Account account = logIn("tp@example.com");
        sdk.queryThirdPartUserInfo();
        // Action 20 returns the third-party info as a Serializable.
        ThirdPartyLoginInfo info = (ThirdPartyLoginInfo) observer.await(20).getSerializable("ThirdPartyInfo");
        assertEquals("open-tp@example.com", info.getOpenId());
        assertEquals(account.appUid, info.getAppUid());

        sdk.delAccountDev();
        assertTrue(observer.await(AccountDeleteHandler.ACTION_DELETE_ACCOUNT).getBoolean("success"));
        // The deletion is confirmed on both sides: the server no longer has the account, and no
        // local user is left.
        assertNull(server.account(account.appUid));
        assertNull(sdk.queryCurrentUser());
    }

    @Test
    public void customDataIsSavedLoadedAndDeleted() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("level", "7");
        sdk.saveCustomData(data);
        // Saving before any login is expected to give 10990200.
        assertEquals(10990200, observer.await(57).getInt(""));

        logIn("data@example.com");
        sdk.saveCustomData(new HashMap<>());
        // After login, an empty map is expected to give 10990201 instead of success.
        assertEquals(10990201, observer.await(57).getInt(""));
        sdk.saveCustomData(data);
        assertTrue(observer.await(57).getBoolean("success"));
        sdk.loadCustomData();
        assertEquals(data, observer.await(58).getSerializable("custom_data_map"));
        sdk.deleteCustomData();
        assertTrue(observer.await(59).getBoolean("success"));
        sdk.loadCustomData();
        // After deletion, loading returns an empty map rather than the old data.
        assertEquals(new HashMap<>(), observer.await(58).getSerializable("custom_data_map"));
    }
}
