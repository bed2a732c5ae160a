/*
 * Tests the SDK's browser pages, sharing, phone association, IPv6 lookup, app-info export and
 * phone-state permission calls as a game would make them, under Robolectric with the
 * host.AppRunner runner. Before each test, start() connects a fresh GameObserver, takes the
 * LilithSDK singleton and sets up a plain Activity that plays the game's screen. Screens the SDK
 * starts are fetched with AppHost.get().openStartedActivity(), and several asserts check that
 * their class loader is AppHost's sdkProcess(). Results that arrive later are waited for with
 * AppHost.idleUntil or observer.await before anything is asserted.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.galnotra.sdk.base.activity.SDKBrowserInProcessActivity;
import com.galnotra.sdk.base.model.ExportApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppHost;
import standin.SdkServer;

@RunWith(host.AppRunner.class)
public class WebTest {

    /**
     * Every browser call in the first test loads this address, and each page's WebView is checked
     * against it.
     */
    private static final String URL = "https://localhost:18443/help";
    private GameObserver observer;
    private final Application app = RuntimeEnvironment.getApplication();
    private LilithSDK sdk;
    private Activity game;

    @Before
    public void start() throws Exception {
        observer = GameObserver.connect();
        sdk = LilithSDK.getInstance();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Assumes the SDK page puts its WebView as the first child of the content view; any other
     * first child makes the cast throw ClassCastException.
     */
    private static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void browserCallsOpenTheirPagesOrTheOutsideBrowserOnHpeDevices() throws Exception {
        sdk.startBrowserActivity(game, URL, "Help", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Activity page = AppHost.get().openStartedActivity();
        // The class is compared by name, not by class literal, because the page's class comes from
        // the SDK process's class loader, and a class loaded by another loader is a different
        // Class object.
        assertEquals("com.galnotra.sdk.base.activity.SDKBrowserActivity", page.getClass().getName());
        assertSame(AppHost.get().sdkProcess(), page.getClass().getClassLoader());
        assertEquals("Help", page.getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());
        // The page registers a JavaScript interface named "lilith". Its close method is called
        // reflectively because its class belongs to the SDK loader, and calling it must finish the
        // page.
        Object lilith = shadowOf(webView(page)).getJavascriptInterface("lilith");
        lilith.getClass().getMethod("close").invoke(lilith);
        assertTrue(page.isFinishing());

        // The in-process variant takes a null title and no orientation, so the requested
        // orientation stays UNSPECIFIED. Here a class literal works with assertSame because this
        // activity comes from the test's own loader.
        sdk.startBrowserInPorcessActivity(game, URL, null);
        page = AppHost.get().openStartedActivity();
        assertSame(SDKBrowserInProcessActivity.class, page.getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());

        sdk.startFullScreenBrowserActivity(game, URL, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        page = AppHost.get().openStartedActivity();
        assertSame(AppHost.get().sdkProcess(), page.getClass().getClassLoader());
        // Only the FLAG_FULLSCREEN bit is masked out, so other window flags set by the page do not
        // affect the check.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());

        // HPE devices: the outside browser when one is installed, else the SDK's page
        shadowOf(app.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        // With the feature flag set but nothing that resolves ACTION_VIEW for the URL, the SDK
        // still opens its own page.
        sdk.startBrowserActivity(game, URL, "Help");
        assertEquals(URL, shadowOf(webView(AppHost.get().openStartedActivity())).getLastLoadedUrl());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Registering a ResolveInfo for the VIEW intent gives the package manager a browser to
        // resolve to, so the next call hands the URL out as ACTION_VIEW instead of opening the SDK
        // page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        sdk.startBrowserActivity(game, URL, "Help");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
    }

    @Test
    public void shareOpensTheChooserWithTheFilesContentUri() throws Exception {
        String[][] cases = {{"12", "note.txt", "text/plain"}, {"10", "shot.png", "image/*"}, {"13", "clip.mp4", "video/*"}};
        for (String[] c : cases) {
            File file = new File(game.getFilesDir(), c[1]);
            // The file holds its own name as UTF-8 bytes, so its length is known and nonzero, and
            // the provider's SIZE column must report the same length.
            Files.write(file.toPath(), c[1].getBytes(StandardCharsets.UTF_8));
            sdk.share(game, Integer.parseInt(c[0]), "look", file.getPath());
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real SEND intent as its EXTRA_INTENT, so the type, text and
            // stream are read from that inner intent.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(c[2], send.getType());
            assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI is the provider authority, the "files" path name and the file name; for the
            // second case it ends in /files/shot.png.
            assertEquals("content://com.galnotra.sdk.lilith_file_provider/files/" + c[1], uri.toString());
            // The query goes through the app's content resolver, so the provider itself must
            // answer; try-with-resources closes the cursor.
            try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
        // text alone, with no file
        sdk.share(game, 12, "look", null);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // a file outside the provider's folders cannot be shared
        File outside = File.createTempFile("share", ".png");
        // A temp file lies outside getFilesDir(), so the provider cannot map it; nothing is
        // started and getNextStartedActivity() returns null.
        sdk.share(game, 10, "look", outside.getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void phoneAssociationScreenAssociatesTheNumberWithTheAccount() throws Exception {
        SdkServer server = SdkServer.start();
        SdkServer.Account account = server.addEmailAccount("phone@example.com", "hash");
        // The account must be logged in inside the SDK process before the association screen can
        // work, so the login result is awaited first.
        AppHost.get().inSdkProcess(AccountsTest.EmailLogin.class, "phone@example.com", "hash");
        assertTrue(observer.await(6).getBoolean("success"));
        sdk.getLilithSDKProxy().startAssociatePhone(game);
        Activity screen = AppHost.get().openStartedActivity();
        assertSame(AppHost.get().sdkProcess(), screen.getClass().getClassLoader());
        EditText number = screen.findViewById(R.id.lilith_sdk_phone_associate_number);

        // "12" is rejected by the server with PARAM_ERROR; the screen stays open and the account
        // keeps a null phone.
        number.setText("12");
        screen.findViewById(R.id.lilith_sdk_phone_associate_confirm).performClick();
        assertEquals(SdkServer.PARAM_ERROR, observer.await(345).getInt(""));
        assertFalse(screen.isFinishing());
        assertNull(account.phone);

        // Spaces around the number are trimmed: " +6591234567 " is stored as "+6591234567" on the
        // server account and in the SDK's current user info.
        number.setText(" +6591234567 ");
        screen.findViewById(R.id.lilith_sdk_phone_associate_confirm).performClick();
        assertTrue(observer.await(345).getBoolean("success"));
        AppHost.idleUntil(screen::isFinishing);
        assertEquals("+6591234567", account.phone);
        assertEquals("+6591234567", sdk.queryCurrentUserInfo().getAssociatePhone());
    }

    @Test
    public void getIpV6GivesAnAddressOfThisDevice() throws Exception {
        // A one-element array lets the anonymous callback hand its value back to the test, which
        // idles until the value is non-null.
        String[] got = new String[1];
        sdk.getIpV6(new IpV6Callback.Stub() {
            @Override
            public void onIpV6(String ipV6) {
                got[0] = ipV6;
            }
        });
        AppHost.idleUntil(() -> got[0] != null);
        // An empty string means no address was found. Any other value must parse as an IPv6
        // address that is neither link-local nor loopback and that belongs to a local network
        // interface.
        if (!got[0].isEmpty()) {
            InetAddress address = InetAddress.getByName(got[0]);
            assertTrue(address instanceof Inet6Address && !address.isLinkLocalAddress() && !address.isLoopbackAddress());
            assertNotNull(NetworkInterface.getByInetAddress(address));
        }
    }

    @Test
    public void exportApplicationInfoComesBackOnTheCallingThread() throws Exception {
        // Robolectric's package info is changed in place, so the SDK reads "3.2.1" as this
        // package's version name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2.1";
        ExportApplicationInfo[] got = new ExportApplicationInfo[1];
        // The thread is recorded to prove that the callback runs on the calling thread even though
        // the test idles while waiting for it.
        Thread[] on = new Thread[1];
        sdk.getExportApplicationInfo(app, info -> {
            on[0] = Thread.currentThread();
            got[0] = info;
        });
        AppHost.idleUntil(() -> got[0] != null);
        assertSame(Thread.currentThread(), on[0]);
        assertEquals("com.galnotra.sdk", got[0].packageName);
        assertEquals("3.2.1", got[0].versionName);
    }

    @Test
    public void phoneStateIsAskedOncePerInstallWithRequest20030() throws Exception {
        int sdkInt = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 by reflection for the permission path, and the finally block
        // restores the saved value so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            sdk.reportOnCreate(game, false);
            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            assertEquals(20030, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
            // Two denied results come in with the request code, yet the log message must appear
            // exactly once.
            sdk.onRequestPermissionsResult(game, 20030, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            sdk.onRequestPermissionsResult(game, 20030, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(1, ShadowLog.getLogsForTag(LilithSDK.LOG_TAG).stream()
                    .filter(l -> l.msg.equals("onRequestPermissionCall: requestCode = 20030")).count());

            Activity next = Robolectric.buildActivity(Activity.class).setup().get();
            // A second reportOnCreate on a new activity requests nothing, since the permission was
            // already asked for.
            sdk.reportOnCreate(next, false);
            assertNull(shadowOf(next).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }
}
