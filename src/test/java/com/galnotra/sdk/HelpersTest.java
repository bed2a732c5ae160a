/*
 * Checks several SDK helpers inside the app runner, each test on its own fresh activity, context
 * or objects. The tests cover how NotchHelper reports a height from the window insets it receives,
 * which focus flags the dialog helpers leave on a shown window, and round trips through
 * SerializationUtil's keyed store and its files. They also cover how TextDrawable sizes itself
 * from Paint.getTextBounds, here replaced by the MeasuringPaint shadow so that sizes are
 * predictable. The last test checks how four listener kinds split the same stream of Observable
 * updates by event id and by success flag.
 */
package com.galnotra.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(host.AppRunner.class)
public class HelpersTest {

    @Test
    public void notchHeightIsTheStatusBarOnACutOutScreenAndZeroWithout() {
        // setup() runs the activity through create, start and resume, so its window already has a
        // decor view to dispatch insets through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The height comes from the framework's own status_bar_height dimension, looked up by
        // name. It must be positive, or the expected list below could not tell it apart from the 0
        // that the plain insets give.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        View decor = activity.getWindow().getDecorView();
        List<Integer> heights = new ArrayList<>();
        // The first registration sees one cutout dispatch and one plain dispatch. The second
        // registration sees only a plain dispatch, and together they must yield exactly the
        // status-bar height followed by 0.
        NotchHelper.applyCutoutInsets(activity, heights::add);
        // The cutout has a 90-pixel top safe inset, yet the expected height is the status-bar
        // dimension, so the helper must not report the cutout's own size.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 90), null, null);
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        NotchHelper.applyCutoutInsets(activity, heights::add);
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(asList(statusBar, 0), heights);
    }

    @Test
    public void preparedDialogsTakeFocusAndTheKeyboardOnceShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs both preparation entry points, the instance's prepareDialog and the static
        // prepareDialog2, against the same expectation.
        for (int helper = 0; helper < 2; helper++) {
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(new EditText(activity));
            if (helper == 0) {
                CommonWidgetUtils.INSTANCE.prepareDialog(dialog, null);
            } else {
                CommonWidgetUtils.prepareDialog2(dialog, null);
            }
            dialog.show();
            // Work posted to the main looper by show() or by the helper runs before the flags are
            // read, so the check covers the state after showing.
            shadowOf(Looper.getMainLooper()).idle();
            int flags = dialog.getWindow().getAttributes().flags;
            // Both flags must be clear; either one would keep the dialog's EditText from taking
            // focus or from taking the soft keyboard.
            assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM));
        }
    }

    @Test
    public void objectsAreSavedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Integer> scores = new HashMap<>();
        scores.put("ann", 7);
        // Stores the map under a key and expects an equal map back from getObject; a key never
        // written reads as null.
        SerializationUtil.putObject(context, "scores", scores);
        assertEquals(scores, SerializationUtil.getObject(context, "scores"));
        assertNull(SerializationUtil.getObject(context, "absent"));

        // A file named "scores" lands in the app's files directory as "scores.dat", and reading a
        // name with no file gives null.
        SerializationUtil.writeSerializableFile(context, scores, "scores");
        assertTrue(new File(context.getFilesDir(), "scores.dat").isFile());
        assertEquals(scores, SerializationUtil.readSerializableFile(context, "scores"));
        assertNull(SerializationUtil.readSerializableFile(context, "absent"));
    }

    /** Text measured as the graphics library would: textSize high, half of it wide a character. */
    @Implements(Paint.class)
    public static class MeasuringPaint extends ShadowPaint {
        /**
         * Android gives text bounds relative to the baseline, so the top is negative and the
         * bottom is 0. The height is round(textSize), and the width is half of textSize for each
         * character in start..end.
         */
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            bounds.set(0, -Math.round(getTextSize()), Math.round((end - start) * getTextSize() / 2), 0);
        }
    }

    @Test
    @Config(shadows = MeasuringPaint.class)
    public void textDrawableTakesTheSizeOfItsMeasuredText() {
        // "Lilith 42" has 9 characters, so at size 36 the shadow measures 9 × 36 / 2 = 162 wide
        // and 36 high.
        TextDrawable drawable = new TextDrawable("Lilith 42", 36f, Color.RED);
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Setting it as a compound drawable with intrinsic bounds calls setBounds(0, 0, intrinsic
        // width, intrinsic height), so the drawable's bounds show the size it reports.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        assertEquals(new Rect(0, 0, 162, 36), drawable.getBounds());
    }

    @Test
    public void resultListenersSplitUpdatesIntoSuccessAndFailure() throws Exception {
        List<String> heard = new ArrayList<>();
        Observable<UpdateListener> results = new Observable<>();
        results.addObserver(new ResultListener() {
            @Override
            public void onJsonSuccess(JSONObject data) {
                heard.add("json " + data);
            }

            @Override
            public void onError(Map<String, String> params, int errcode) {
                heard.add("error " + params + " " + errcode);
            }
        });
        results.addObserver(new ResultObserver() {
            @Override
            public void onStringResult(String resultJson) {
                heard.add("string " + resultJson);
            }

            @Override
            public void onErrorCode(int code) {
                heard.add("code " + code);
            }
        });
        results.addObserver(new FilteredUpdateListener(new int[]{401}) {
            @Override
            public void onSuccess(int eventId, int statusCode, Map<String, String> param) {
                heard.add("success " + eventId + " " + statusCode + " " + param);
            }

            @Override
            public void onFailure(int eventId, int errorCode, Map<String, String> param) {
                heard.add("failure " + eventId + " " + errorCode + " " + param);
            }
        });
        results.addObserver(new ResultCallbackHandler() {
            @Override
            public void onResultJson(Map<String, String> map, JSONObject json) {
                heard.add("result " + map + " " + json);
            }

            @Override
            public void onResultCode(Map<String, String> map, int errorCode) {
                heard.add("resultCode " + map + " " + errorCode);
            }
        });
        JSONObject json = new JSONObject("{\"ok\":1}");
        Map<String, String> params = Collections.singletonMap("uid", "9");
        // Each update starts with the event id and then a success flag, followed by payloads in
        // the order that listener kind reads them. The bare {332} carries no flag at all.
        for (Object[] update : new Object[][]{{319, true, params, json}, {319, false, params, 7}, {332, true, 0, "done"},
                {332, false, 5, null}, {332}, {401, true, 200, params}, {401, false, 3, params}, {402, true, 200, params},
                {336, true, params, json}, {336, false, params, 9}}) {
            // notifyObservers hands each update array to all four listeners, and each listener
            // decides by id and flag whether to call back.
            results.notifyObservers(update);
        }
        // Ten updates give nine entries: 402 reaches no callback because the filter lists only
        // 401, and each of the other nine reaches exactly one callback. The bare {332} lands in
        // onErrorCode with 10990100, and the 0 in {332, true, 0, "done"} does not appear in the
        // string result.
        assertEquals(asList("json {\"ok\":1}", "error {uid=9} 7", "string done", "code 5", "code 10990100",
                "success 401 200 {uid=9}", "failure 401 3 {uid=9}", "result {uid=9} {\"ok\":1}", "resultCode {uid=9} 9"), heard);
    }
}
