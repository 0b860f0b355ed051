package com.pribelio.ebag.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.ebag.teacher.activity.LoginActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app's screens in a test as a user and Android do: shows activities, types into
 * EditTexts, clicks, lets time pass on the paused main looper until the app has done something,
 * and follows the activities the app starts (pausing the one before, going back to it when the
 * top one finishes). Also makes teachers on the portal stand-in and signs them in.
 */
public class Screens {
    private static int lastPhone = (int) (System.currentTimeMillis() % 50000000L);
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** A teacher account on the stand-in. */
    public static class Teacher {
        public final String phone;
        public final String password;
        public final String nickname;

        Teacher(String phone, String password, String nickname) {
            this.phone = phone;
            this.password = password;
            this.nickname = nickname;
        }
    }

    public Screens() throws Exception {
        PortalStandIn.ensureRunning();
    }

    /** A phone number no test has used in this run. */
    public static synchronized String newPhone() {
        return String.format("139%08d", ++lastPhone);
    }

    /** Registers a new teacher on the stand-in; with a course: the seed's 人教版 一年级 语文 上册. */
    public static Teacher teacher(String nickname, boolean withCourse) throws Exception {
        Teacher t = new Teacher(newPhone(), "secret1", nickname);
        JsonObject user = new JsonObject();
        user.addProperty("loginId", t.phone);
        user.addProperty("password", t.password);
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", "teacher");
        user.addProperty("userType", 3);
        String token = post("user/registerUser", null, user).getAsJsonObject().get("token").getAsString();
        if (withCourse) {
            addCourse(token, "4", "语文", "一年级", "yw", 1, "人教版—一年级—语文—上册");
        }
        return t;
    }

    /** Adds a course (textbook bookTocId of the subject and grade) to the teacher signed in with the token. */
    public static void addCourse(String token, String bookTocId, String curriculumType, String gradeName, String subjectType,
            int grade, String bookTocRemark) throws Exception {
        JsonObject course = new JsonObject();
        course.addProperty("bookTocId", bookTocId);
        course.addProperty("curriculumType", curriculumType);
        course.addProperty("gradeName", gradeName);
        course.addProperty("subjectType", subjectType);
        course.addProperty("grade", grade);
        course.addProperty("bookTocRemark", bookTocRemark);
        post("user/insertUserCurriculum", token, course);
    }

    /** Calls the stand-in as the app does; returns the reply's body object (null for any other body), or fails on a refusal. */
    public static JsonObject post(String path, String token, JsonObject body) throws Exception {
        JsonObject reply = call(path, token, body);
        assertEquals(reply.get("message").getAsString(), "200", reply.get("code").getAsString());
        JsonElement answer = JsonParser.parseString(reply.get("body").getAsString());
        return answer.isJsonObject() ? answer.getAsJsonObject() : null;
    }

    /** Calls the stand-in as the app does; returns its whole reply {code, message, body}. */
    public static JsonObject call(String path, String token, JsonObject body) throws Exception {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("millis", System.currentTimeMillis());
        envelope.addProperty("token", token);
        envelope.addProperty("body", body.toString());
        HttpURLConnection connection = (HttpURLConnection) new URL("https://portal.example/ebag-portal/services/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Signs the teacher in on LoginActivity as a user does; returns the screen it leads to. */
    public Activity signIn(Teacher t) {
        Activity login = show(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_user, t.phone);
        type(login, R.id.login_pws, t.password);
        click(login, R.id.btn_login);
        return next();
    }

    /** Creates, starts and shows the intent's activity; the one before is paused and stopped. */
    public <T extends Activity> T show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> before = stack.peek();
        stack.push(Robolectric.buildActivity(type, intent).setup().visible());
        if (before != null) {
            before.pause().stop();
            if (before.get().isFinishing()) {
                stack.remove(before);
                before.destroy();
            }
        }
        settle(300);
        @SuppressWarnings("unchecked")
        T shown = (T) stack.peek().get();
        return shown;
    }

    /** Waits for the next activity the app starts and shows it. */
    public <T extends Activity> T next() {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return show(started[0]);
    }

    /** After the top activity finished: destroys it and brings back the one below. */
    public <T extends Activity> T back() {
        ActivityController<? extends Activity> top = stack.pop();
        top.pause().stop().destroy();
        stack.peek().restart().resume();
        settle(300);
        @SuppressWarnings("unchecked")
        T shown = (T) stack.peek().get();
        return shown;
    }

    /** The top activity finished with a result: hands it to the one that asked and goes back to it. */
    public <T extends Activity> T returnTo(Activity finished, Activity asker) {
        assertTrue(finished.isFinishing());
        shadowOf(asker).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return back();
    }

    /**
     * Finishing as Android does (the tests' shadow of Activity, in robolectric.properties): the result goes
     * across at once as a parcel, so what the activity changes afterwards does not reach the caller.
     */
    @Implements(Activity.class)
    public static class ParcelledResult extends ShadowActivity {
        @Implementation
        @Override
        protected void finish() {
            if (getResultIntent() != null) {
                Parcel parcel = Parcel.obtain();
                getResultIntent().writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                setResult(getResultCode(), Intent.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
            super.finish();
        }
    }

    /** Asserts that the app started no activity. */
    public void noActivityStarted() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view; fails if it is hidden or nothing handles the click (a check box toggles). */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        if (!view.isShown() || !view.performClick() && !(view instanceof CompoundButton)) {
            fail("cannot click " + view.getResources().getResourceEntryName(view.getId()));
        }
    }

    /** Clicks the item of the list or grid whose view shows the text, once it is shown. */
    public static View choose(Activity activity, int listId, String text) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        int i = item(list, text);
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Long-presses the item of the list or grid whose view shows the text, once it is shown. */
    public static View longPress(Activity activity, int listId, String text) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        int i = item(list, text);
        View item = list.getChildAt(i - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, item, i, list.getItemIdAtPosition(i));
        return item;
    }

    /** The view of the list's or grid's item that shows the text, once it is shown. */
    public static View row(Activity activity, int listId, String text) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        return list.getChildAt(item(list, text) - list.getFirstVisiblePosition());
    }

    private static int item(AdapterView<?> list, String text) {
        int[] found = {-1};
        waitFor("an item showing " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getFirstVisiblePosition() + i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether the view or one of its children shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the app has shown the toast; then forgets the toasts shown so far. */
    public static void toast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /**
     * The SMS code the phone receives. There is no SMS gateway: the stand-in hands the code to the
     * app, which keeps it in its field verifyCode to check what the user types; it is read there.
     */
    public static String smsCode(Activity activity) {
        waitFor("the SMS code", () -> ReflectionHelpers.getField(activity, "verifyCode") != null);
        return ReflectionHelpers.getField(activity, "verifyCode");
    }

    /** Lets time pass on the main looper (running what it and the request threads post) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int ms = 0; ms < 10000; ms += 10) {
            if (condition.getAsBoolean()) {
                return;
            }
            settle(10);
        }
        fail("waited 10 s for " + what);
    }

    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
