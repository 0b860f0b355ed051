/*
 * Drives the teacher app's class screens end to end under Robolectric. Each test first sets up
 * accounts, classes, topics and replies by posting JSON bodies through Screens.post with a token.
 * It then signs in on the login screen or writes stored state, opens activities or a fragment, and
 * acts on views by clicking, typing and answering dialogs. Child screens are followed with
 * screens.next. returnResult passes a finishing child's result to the activity below. Results are
 * checked on screen and, where data lands on the server, by reading it back with Screens.post or
 * by downloading the stored file.
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.shows;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.type;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.learn.CreateClassActivity;
import com.pribelio.ebag.teacher.activity.learn.JionClassActivity;
import com.pribelio.ebag.teacher.activity.learn.MyClassActivity;
import com.pribelio.ebag.teacher.activity.SelectSchoolActivity;
import com.pribelio.ebag.teacher.activity.myclass.ClassSpaceActivity;
import com.pribelio.ebag.teacher.activity.myclass.SpaceFragment_1;
import com.pribelio.ebag.teacher.fragment.SpaceFragment;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.widget.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The class jobs: my classes, creating and joining, the class space and what it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassJobsTest {
    /**
     * The Robolectric application. Intents, StorageUtil reads and ToolSharedUtil writes all use
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new driver for each test, made in start. It holds the stack of screens that show, next and
     * back walk.
     */
    private Screens screens;

    @Before
    public void start() throws Exception {
        screens = new Screens();
    }

    /** Signs in a new teacher (with a first-grade course) on the login screen; returns the token the app keeps. */
    private String signIn(String nickname) throws Exception {
        screens.signIn(Screens.teacher(nickname, true));
        // The token is read back from StorageUtil after the login screen finishes, so later posts
        // made with it act as the teacher the app signed in.
        return StorageUtil.getInstance().getJsonToken(app);
    }

    /** A first-grade class made on the stand-in by the teacher of the token, as CreateClassActivity sends it. */
    private static JsonObject newClass(String token, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("className", name);
        body.addProperty("grade", "1");
        body.addProperty("remark", "简介");
        // Grade is the string "1" and schoolId the number 1 for every class made here. The grade
        // search in classSpaceTabShowsWhoRepliedToWhomAndFollowsTheClassChosen posts grade "1" and
        // relies on this.
        body.addProperty("schoolId", 1);
        // The reply is the created class. Callers read its id, studentCode and teacherCode.
        return Screens.post("clazz/createClazz", token, body);
    }

    /** A user of the role (student, teacher) who joins the class by its invite code; returns the user's token. */
    private static String member(String role, String nickname, String code) throws Exception {
        JsonObject user = user(role, nickname);
        // Registration is posted without a token. The token in its reply is what signs this
        // member's join and any later posts.
        String token = Screens.post("user/registerUser", null, user).get("token").getAsString();
        JsonObject join = new JsonObject();
        // The code always goes in the studentCode field whatever the role:
        // classInfoShowsCodesAndTeachersAndAMemberOpensTheirProfile passes a teacherCode here for
        // a teacher member.
        join.addProperty("studentCode", code);
        Screens.post("clazz/joinClass", token, join);
        return token;
    }

    /**
     * Passes under "grade" whatever grade entity StorageUtil holds when this is called, so it is
     * called after a sign-in has stored one.
     */
    private MyClassActivity myClasses() {
        Intent intent = new Intent(app, MyClassActivity.class); // as the learning centre starts it
        intent.putExtra("grade", StorageUtil.getInstance().getGradeEntity(app));
        return screens.show(intent);
    }

    /**
     * Opens a class space straight from a class id, skipping My classes. The tests pass the id
     * from newClass's reply.
     */
    private ClassSpaceActivity classSpace(int classId) {
        Intent intent = new Intent(app, ClassSpaceActivity.class); // as My classes starts it
        intent.putExtra("id", classId);
        return screens.show(intent);
    }

    /** Clicks a view whose handler xUtils binds: xUtils drops a click within 300 ms of the last one (a double tap). */
    private static void tap(Activity activity, int id) {
        // 350 ms is just past the 300 ms window, so two taps in a row, such as the school row and
        // then the city button, both reach their handlers.
        Screens.settle(350);
        click(activity, id);
    }

    /** Clicks the view that shows the text in a dialog on screen (a choice list or a dialog's button). */
    private static void clickInDialog(String text) {
        // A one-slot array lets the lambda given to waitFor hand the matched view out, since
        // locals a lambda captures must be effectively final.
        View[] found = new View[1];
        waitFor("a dialog with " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The assignment inside the condition records the match. Dialogs no longer showing
                // are skipped, because ShadowDialog's list keeps dialogs shown earlier in the
                // test.
                if (dialog.isShowing() && (found[0] = find(dialog.getWindow().getDecorView(), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        // A list item is clicked through performItemClick so that the list's OnItemClickListener
        // runs; performClick on the row view does not call it.
        if (found[0].getParent() instanceof AdapterView) { // an item of a list in the dialog
            AdapterView<?> list = (AdapterView<?>) found[0].getParent();
            // getPositionForView maps the on-screen child to its adapter position, so scrolling
            // and header rows are counted.
            int position = list.getPositionForView(found[0]);
            assertTrue(list.performItemClick(found[0], position, list.getItemIdAtPosition(position)));
        } else {
            assertTrue(found[0].performClick());
        }
    }

    /**
     * Depth-first search in child order. It returns the first shown TextView whose whole text
     * equals text, or null when none does. Dialog buttons are TextViews, so they are found too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the item of the list that shows the text. */
    private static void choose(AdapterView<?> list, String text) {
        // waitFor polls until a matching row is on screen and performItemClick returns true, which
        // it does only when the list has an item click listener.
        waitFor("item " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    // i counts only children on screen, so the first visible position is added:
                    // with position 4 first on screen and the match at child 2, the adapter
                    // position is 6.
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
            return false;
        });
    }

    /** A field of a screen the test cannot reach through its views (e.g. a popup window). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses. A name
        // not declared there throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked: a wrong T fails only where the caller uses the value, with a
        // ClassCastException.
        return (T) field.get(owner);
    }

    /** Finishes the child screen and hands its result to the screen below, as Android does. */
    private <T extends Activity> T returnResult(Activity child) {
        // The child has to have called finish already; its result code and intent are read from
        // its shadow after that.
        assertTrue(child.isFinishing());
        Intent request = child.getIntent();
        int code = shadowOf(child).getResultCode();
        Intent data = shadowOf(child).getResultIntent();
        // back pops to the activity below, and the caller's T decides its type.
        T parent = screens.back();
        // The child's own intent is passed as the request, and Robolectric matches it with the
        // request code the parent used when it started that intent.
        shadowOf(parent).receiveResult(request, code, data);
        // Gives the parent's result handling time to update its views before the test reads them.
        Screens.settle(300);
        return parent;
    }

    /** A small picture file, as the gallery would give one. */
    private static Uri picture(String name) throws Exception {
        // A 40×30 all-red PNG in the cache directory, named after name. A file Uri to it is
        // returned, like the data of a gallery pick.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // try-with-resources closes the stream before the Uri is returned, so the file is complete
        // when the app reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Makes one class by post and one through the screens, including creating a school from a
     * dialog. The search must narrow the list to matches and must show every class again when
     * nothing matches.
     */
    @Test
    public void createsAClassThatShowsInMyClassesAndIsFoundBySearch() throws Exception {
        String token = signIn("林老师");
        newClass(token, "一年级二班");
        MyClassActivity list = myClasses();
        waitFor("the class list", () -> shows(list.findViewById(R.id.listview), "一年级二班"));

        // tap rather than click, since these screens' handlers are bound by xUtils.
        tap(list, R.id.iv_add);
        CreateClassActivity create = screens.next();
        tap(create, R.id.rl_school);
        SelectSchoolActivity select = screens.next();
        tap(select, R.id.btn_city);
        // The popup is read from cityPopupWindow after btn_city was tapped; its content view is
        // kept for the confirm click once it shows.
        View cities = ((android.widget.PopupWindow) field(select, "cityPopupWindow")).getContentView();
        waitFor("the areas", () -> ((android.widget.PopupWindow) fieldOrNull(select, "cityPopupWindow")).isShowing());
        // Confirms the area popup with the selection it shows, so the school grid can load for
        // that area.
        assertTrue(cities.findViewById(R.id.confirm_text).performClick());
        tap(select, R.id.btn_primary_school);
        // Waits before the school grid is searched, so the tap on the school type has time to fill
        // it.
        Screens.settle(350);
        choose((AdapterView<?>) select.findViewById(R.id.gridView_school), "创建学校");
        // typeIn fills every EditText under the latest dialog's decor view with the new school's
        // name.
        typeIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新华小学");
        clickInDialog("确定");
        toast("创建成功");
        // After the success toast the grid must list the school just created before it can be
        // chosen.
        Screens.settle(350);
        choose((AdapterView<?>) select.findViewById(R.id.gridView_school), "新华小学");
        tap(select, R.id.tv_confirm);
        // Confirming the school finishes SelectSchoolActivity, and its result goes back to
        // CreateClassActivity, whose tv_school must then show the school.
        create = returnResult(select);
        assertEquals("新华小学", ((TextView) create.findViewById(R.id.tv_school)).getText().toString());

        tap(create, R.id.rl_grade);
        // The grade choices are a list held in the lv_grade field, not a view the test finds by
        // id.
        choose(field(create, "lv_grade"), "一年级");
        type(create, R.id.tv_class_introduction, "爱读书的班级");
        tap(create, R.id.confirm_btn);
        toast("请填写班级名称"); // the app's own check: no request without a name
        type(create, R.id.edit_class_name, "一年级三班");
        tap(create, R.id.confirm_btn);
        // A successful create finishes the screen. The My classes below must list both the new
        // class and the one made by post.
        waitFor("the class created", create::isFinishing);
        MyClassActivity back = screens.back();
        waitFor("the new class", () -> shows(back.findViewById(R.id.listview), "一年级三班"));
        assertTrue(shows(back.findViewById(R.id.listview), "一年级二班"));

        TextView search = (TextView) back.findViewById(R.id.et_myclass_seach);
        search.setText("三班");
        // Only the ACTION_DOWN of Enter is sent, and the test starts each search this way after
        // setting the text.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screens.settle(100);
        AdapterView<?> shown = (AdapterView<?>) back.findViewById(R.id.listview);
        assertFalse(shows(shown, "一年级二班"));
        search.setText("五班"); // no such class: every class again
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screens.settle(100);
        assertTrue(shows(shown, "一年级二班"));
        // Choosing the row opens the class space, whose title must show that class.
        choose(shown, "一年级三班");
        ClassSpaceActivity space = screens.next();
        waitFor("the class name", () -> shows(space.findViewById(R.id.tv_class_name), "一年级三班"));
    }

    /**
     * Same lookup as field, but any exception, such as no such field, gives null instead, for use
     * inside polls.
     */
    private static Object fieldOrNull(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the text of every EditText under root, depth first. A dialog with two fields would get
     * the same text in both.
     */
    private static void typeIn(View root, String text) {
        if (root instanceof android.widget.EditText) {
            ((android.widget.EditText) root).setText(text);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                typeIn(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * A class made by another teacher supplies the teacherCode. A code the app refuses must leave
     * the join screen open. The real code must finish it and put the class in the signed-in
     * teacher's list.
     */
    @Test
    public void joinsAClassByItsCodeAndAWrongCodeIsRefused() throws Exception {
        // The other teacher is only registered through the API, never signed in on the app, so the
        // class belongs to someone else.
        String other = Screens.post("user/registerUser", null, user("teacher", "周老师")).get("token").getAsString();
        JsonObject clazz = newClass(other, "二年级一班");
        signIn("吴老师");
        MyClassActivity list = myClasses();
        // Started with an intent from the list screen rather than through its menu.
        JionClassActivity join = screens.show(new Intent(list, JionClassActivity.class)); // from the menu's second item

        type(join, R.id.et_identify_jionclass, "000000");
        click(join, R.id.btn_confirm_jion);
        toast("请输入有效的验证码");
        assertFalse(join.isFinishing());

        type(join, R.id.et_identify_jionclass, clazz.get("teacherCode").getAsString());
        click(join, R.id.btn_confirm_jion);
        waitFor("joined", join::isFinishing);
        MyClassActivity back = screens.back();
        waitFor("the joined class", () -> shows(back.findViewById(R.id.listview), "二年级一班"));
    }

    /**
     * The body for user/registerUser. Each call takes its loginId from Screens.newPhone, and every
     * user here gets the same password.
     */
    private static JsonObject user(String role, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("loginId", Screens.newPhone());
        user.addProperty("password", "secret1");
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", role);
        return user;
    }

    /** Teacher t's token for setting up data before the app signs t in (the app's sign-in then replaces it). */
    private static String tokenOf(Screens.Teacher t) throws Exception {
        // Keeps only the token from login; the rest of the reply is dropped.
        return login(t).get("token").getAsString();
    }

    /** Teacher t's sign-in reply: the token and the account number (userAccount). */
    private static JsonObject login(Screens.Teacher t) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("loginId", t.phone);
        login.addProperty("password", t.password);
        login.addProperty("roleCode", "teacher");
        login.addProperty("userType", "3");
        // Sent without a token, since signing in is what yields one. The reply also carries
        // userAccount, which addsTheTeacherOfTheCourseChosenForTheAccountTyped reads.
        return Screens.post("user/login", null, login);
    }

    /**
     * Builds a flat body from name/value pairs: ("classId", "7", "type", "1") gives
     * {"classId":"7","type":"1"}. Values always go as JSON strings, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static JsonObject post(String path, String token, String... fields) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        return Screens.post(path, token, body);
    }

    /** Posts a notice or event on AddEventActivity (opened by the screen below) and returns to that screen. */
    private <T extends Activity> T addEvent(String content) {
        // The add screen is what the caller's click just started. Submitting it empty must raise
        // the app's toast and leave the screen open.
        Activity add = screens.next();
        click(add, R.id.btn_submit);
        toast("内容不能为空"); // the app's own check
        type(add, R.id.et_content, content);
        click(add, R.id.btn_submit);
        waitFor("posted", add::isFinishing);
        // Hands the post's result back so the list below can show the new entry, which callers
        // then wait for.
        return returnResult(add);
    }

    /**
     * A notice and a topic are posted before the app signs the teacher in. The class-space tab
     * asks for a class and shows both. Posting a notice adds it to the notice list, and the events
     * list stays separate from notices.
     */
    @Test
    public void classSpaceTabShowsTheChosenClassAndItsNoticesAndEvents() throws Exception {
        Screens.Teacher t = Screens.teacher("郑老师", true);
        String token = tokenOf(t);
        String classId = newClass(token, "一年级四班").get("id").getAsString();
        post("clazz/addDynamicMessage", token, "classId", classId, "type", "1", "content", "周五开家长会");
        // An empty urlList posts the topic with no photos.
        post("clazz/publish", token, "classId", classId, "content", "欢迎新同学", "urlList", "");
        MainActivity main = (MainActivity) screens.signIn(t);
        Screens.settle(500); // the learning centre keeps the teacher's classes

        click(main, R.id.home_rbt3);
        // The tab asks for a class by dialog, so the class is chosen there.
        clickInDialog("一年级四班"); // the class-space tab asks which class
        waitFor("the class space", () -> shows(main.findViewById(R.id.tv_class_name), "一年级四班"));
        waitFor("the latest notice", () -> shows(main.findViewById(R.id.tv_content), "周五开家长会"));
        waitFor("the latest topic", () -> shows(main.findViewById(R.id.tv_new_topic), "郑老师发表了新话题"));

        click(main, R.id.tv_more_notice);
        Activity notices = screens.next();
        assertTrue(shows(notices.findViewById(R.id.listview), "周五开家长会"));
        click(notices, R.id.tv_release);
        Activity back = addEvent("下周一春游");
        waitFor("the new notice", () -> shows(back.findViewById(R.id.listview), "下周一春游"));
        assertTrue(shows(back.findViewById(R.id.listview), "周五开家长会"));
        // Leaves the notices without a result, back to MainActivity's tab.
        screens.back(); // notices closed by the user: back to the tab

        click(main, R.id.layout_event);
        Activity events = screens.next();
        // The events list starts empty even though a notice exists.
        waitFor("no events yet", () -> events.findViewById(R.id.tv_empty).isShown());
        click(events, R.id.tv_release);
        Activity shown = addEvent("期中考试");
        waitFor("the new event", () -> shows(shown.findViewById(R.id.listview), "期中考试"));
        assertFalse(shows(shown.findViewById(R.id.listview), "下周一春游")); // notices are not events
    }

    /**
     * A student and a second teacher join by their own codes. The info screen must show both
     * labelled codes and both teachers. The member screen must list the teacher, hide the parents'
     * grid and open the student's profile from the student's cell.
     */
    @Test
    public void classInfoShowsCodesAndTeachersAndAMemberOpensTheirProfile() throws Exception {
        Screens.Teacher t = Screens.teacher("钱老师", true);
        JsonObject clazz = newClass(tokenOf(t), "一年级五班");
        member("student", "小红", clazz.get("studentCode").getAsString());
        member("teacher", "孙老师", clazz.get("teacherCode").getAsString());
        screens.signIn(t);
        // Opened after the sign-in, so the app already holds the creator's token.
        ClassSpaceActivity space = classSpace(clazz.get("id").getAsInt());
        waitFor("the class", () -> shows(space.findViewById(R.id.tv_class_name), "一年级五班"));

        click(space, R.id.layout_class);
        Activity info = screens.next();
        assertEquals("老师邀请码:" + clazz.get("teacherCode").getAsString(), ((TextView) info.findViewById(R.id.tv_tea_code)).getText().toString());
        assertEquals("学生邀请码:" + clazz.get("studentCode").getAsString(), ((TextView) info.findViewById(R.id.tv_stu_code)).getText().toString());
        assertEquals("钱老师", ((TextView) info.findViewById(R.id.tv_yunwen_teacher)).getText().toString());
        // The teacher who joined by teacherCode shows in tv_shuxue_teacher, and the creator in
        // tv_yunwen_teacher.
        assertEquals("孙老师", ((TextView) info.findViewById(R.id.tv_shuxue_teacher)).getText().toString());

        click(info, R.id.layout_menber);
        Activity members = screens.next();
        assertTrue(shows(members.findViewById(R.id.gv_teacher), "孙老师"));
        // No parent joined, so the parents' grid is not shown.
        assertFalse(members.findViewById(R.id.gv_parents).isShown());
        choose((AdapterView<?>) members.findViewById(R.id.gv_student), "小红");
        Activity profile = screens.next();
        waitFor("the member's profile", () -> shows(profile.findViewById(R.id.name_tv), "小红"));
    }

    /**
     * Two other teachers are logged in only for their account numbers. Typing an account lists
     * that teacher's course. Switching accounts must drop the course chosen, so confirm is refused
     * until one is chosen again, and the server then lists only the second teacher.
     */
    @Test
    public void addsTheTeacherOfTheCourseChosenForTheAccountTyped() throws Exception {
        String token = signIn("马老师");
        JsonObject clazz = newClass(token, "一年级七班");
        // Only the userAccount of each login reply is used.
        String first = login(Screens.teacher("何老师", true)).get("userAccount").getAsString();
        String second = login(Screens.teacher("罗老师", true)).get("userAccount").getAsString();
        MyClassActivity list = myClasses();
        AdapterView<?> classes = (AdapterView<?>) list.findViewById(R.id.listview);
        waitFor("the class list", () -> shows(classes, "一年级七班"));
        // The add-teacher button sits inside the class's row, so it is clicked on that row rather
        // than found on the screen.
        assertTrue(row(classes, "一年级七班").findViewById(R.id.btn_add_teacher).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView account = (TextView) dialog.findViewById(R.id.et_code);
        AdapterView<?> courses = (AdapterView<?>) dialog.findViewById(R.id.course_list);

        account.setText(first);
        // Setting the account text is all the test does to start the course lookup. The wait asks
        // for exactly one course row.
        waitFor("the first teacher's course", () -> courses.getChildCount() == 1 && shows(courses, "一年级-语文"));
        assertTrue(courses.getChildAt(0).findViewById(R.id.tv).performClick());
        Screens.settle(100); // the list is drawn again with the course chosen
        // chosen is the row drawn with the course chosen. Waiting for a different view at index 0
        // shows the list was drawn anew for the second account.
        View chosen = courses.getChildAt(0);
        account.setText(second); // another account: the course chosen for the first is dropped
        waitFor("the second teacher's course", () -> courses.getChildCount() == 1 && courses.getChildAt(0) != chosen);
        assertTrue(dialog.findViewById(R.id.tv_confirm).performClick());
        toast("请选择课程");
        assertTrue(courses.getChildAt(0).findViewById(R.id.tv).performClick());
        assertTrue(dialog.findViewById(R.id.tv_confirm).performClick());
        toast("添加成功");

        JsonObject byClass = new JsonObject();
        byClass.add("classId", clazz.get("id"));
        String teachers = Screens.post("clazz/getClassInfoById", token, byClass).get("teacherList").toString();
        // The message argument prints the whole teacher list if the check fails.
        assertTrue(teachers, teachers.contains("罗老师") && !teachers.contains("何老师"));
    }

    /** Adds a photo on a screen's "add" cell: the gallery's pick (request 2), then, where asked, the crop (request 3). */
    private void addPhoto(Activity screen, String name) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.img_gridview);
        // The add cell is the grid's last item: with no photos yet the count is 1, so add is 0.
        // Its item click opens the menu held in photoPopupWindow.
        int add = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        View menu = ((android.widget.PopupWindow) field(screen, "photoPopupWindow")).getContentView();
        assertTrue(menu.findViewById(R.id.photo_btn).performClick());
        // Answers the gallery intent the app started with RESULT_OK and the picture's Uri, which
        // runs the screen's onActivityResult.
        shadowOf(screen).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture(name)));
        // Non-null only if the screen started another activity after the pick. That one is
        // answered with a 30×30 blue bitmap under "data". With null, the pick alone is used.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (crop != null) {
            Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            cropped.eraseColor(Color.BLUE);
            shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        }
        Screens.settle(100);
    }

    /** The row of the list that shows the text. */
    private static View row(AdapterView<?> list, String text) {
        // Only rows on screen are searched, and the first match is returned. A row scrolled away
        // fails the same way as no match, with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The bytes the stand-in serves at the URL (a file the OSS stand-in stored under the URL's path). */
    private static byte[] download(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The response code is asserted to be 200, with the URL as the message, before the body is
        // read.
        assertEquals(url, 200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            // readAllBytes reads the whole body, and try-with-resources closes the stream
            // afterwards.
            return in.readAllBytes();
        }
    }

    /**
     * A topic with a photo is published through the screens. The server's record must point at a
     * stored, downloadable file. A second like is refused. A student's comment shows after a
     * refresh, the teacher replies to it, and a long press deletes only that reply.
     */
    @Test
    public void postsATopicWithAPhotoThenLikesRepliesAndDeletesTheReply() throws Exception {
        screens.signIn(Screens.teacher("冯老师", true));
        JsonObject clazz = newClass(StorageUtil.getInstance().getJsonToken(app), "一年级六班");
        ClassSpaceActivity space = classSpace(clazz.get("id").getAsInt());
        click(space, R.id.layout_topic);
        Activity talk = screens.next();
        waitFor("no topics yet", () -> talk.findViewById(R.id.tv_empty).isShown());

        click(talk, R.id.tv_release);
        Activity publish = screens.next();
        type(publish, R.id.content_edit, "春天来了");
        addPhoto(publish, "spring");
        click(publish, R.id.tv_release);
        waitFor("published", publish::isFinishing);
        Activity topics = returnResult(publish);
        AdapterView<?> list = (AdapterView<?>) topics.findViewById(R.id.lv_topic_list);
        waitFor("the new topic", () -> shows(list, "春天来了"));

        String token = StorageUtil.getInstance().getJsonToken(app);
        JsonObject byClass = new JsonObject();
        byClass.add("classId", clazz.get("id"));
        // Topic 0 of the class's message list; only one topic exists in this class at this point.
        JsonObject topic = Screens.post("clazz/message", token, byClass).getAsJsonArray("messageList").get(0).getAsJsonObject();
        String url = topic.get("urlList").getAsString().replaceAll("[\\[\\]\"]", "");
        assertTrue(url, url.startsWith("http://resource.example/class/discuss/"));
        String key = url.substring("http://resource.example/".length()); // the OSS object key is the URL's path
        // Waits for the file under the oss.dir system property at the key's path, then checks it
        // can be fetched by its URL.
        waitFor("the photo stored", () -> new File(System.getProperty("oss.dir"), key).isFile());
        assertTrue(download(url).length > 0);

        // liked is the row view, and the second click below hits the same view.
        View liked = row(list, "春天来了");
        assertTrue(liked.findViewById(R.id.like_img).performClick());
        waitFor("one like", () -> shows(liked.findViewById(R.id.like_count), "1"));
        assertTrue(liked.findViewById(R.id.like_img).performClick());
        toast("你已经赞过了"); // one like per teacher

        String student = member("student", "小刚", clazz.get("studentCode").getAsString());
        post("clazz/subMessage", student, "subjectId", topic.get("id").getAsString(), "userId", topic.get("userId").getAsString(), "replyContent", "好美");
        ((XListView.IXListViewListener) topics).onRefresh(); // the teacher pulls the list down
        waitFor("the student's comment", () -> shows(list, "好美"));
        android.widget.ExpandableListView replies = (android.widget.ExpandableListView) row(list, "春天来了").findViewById(R.id.reply_list);
        // Clicking the comment opens the reply input. Its edit box and send button are reached
        // through the fields replyEdit and mSendBtn, not by id.
        replies.performItemClick(replies.getChildAt(0), 0, 0); // tap the comment to reply
        ((TextView) field(topics, "replyEdit")).setText("谢谢你");
        assertTrue(((View) field(topics, "mSendBtn")).performClick());
        waitFor("the reply", () -> shows(list, "谢谢你"));

        android.widget.ExpandableListView shown = (android.widget.ExpandableListView) row(list, "谢谢你").findViewById(R.id.reply_list);
        View reply = row(shown, "谢谢你");
        // The listener is called directly with the reply's row rather than through a touch.
        shown.getOnItemLongClickListener().onItemLongClick(shown, reply, 1, 0); // long press on the reply
        clickInDialog("确定");
        waitFor("the reply deleted", () -> !shows(list, "谢谢你"));
        // The student's comment must survive the reply's deletion.
        assertTrue(shows(list, "好美"));
    }

    /**
     * A topic, a student's comment and the teacher's reply are made by post before the fragment is
     * attached. The fragment must show who replied to whom, and choosing the other class must
     * replace its topics.
     */
    @Test
    public void classSpaceTabShowsWhoRepliedToWhomAndFollowsTheClassChosen() throws Exception {
        String token = signIn("卫老师");
        JsonObject clazz = newClass(token, "一年级九班");
        newClass(token, "一年级十班");
        JsonObject topic = post("clazz/publish", token, "classId", clazz.get("id").getAsString(), "content", "秋叶");
        String student = member("student", "小红", clazz.get("studentCode").getAsString());
        JsonObject comment = post("clazz/subMessage", student, "subjectId", topic.get("id").getAsString(),
                "userId", topic.get("userId").getAsString(), "replyContent", "好美");
        post("clazz/replySubmessage", token, "subjectId", topic.get("id").getAsString(), "disId", comment.get("id").getAsString(),
                "userId", comment.get("replyBy").getAsString(), "replyContent", "谢谢你");
        JsonObject grade = new JsonObject();
        grade.addProperty("grade", "1");
        // The raw reply of the grade search is stored under key_class_list. The fragment's class
        // dialog below lists those classes.
        ToolSharedUtil.putString(app, "key_class_list", Screens.post("clazz/searchMyClassDetail", token, grade).toString());

        // A plain FragmentActivity hosts the fragment. setup and visible make its views shown,
        // which find and shows need.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get(); // as the host shows it
        SpaceFragment space = new SpaceFragment();
        // commitNow attaches the fragment at once, so its class dialog can be found by the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, space).commitNow();
        clickInDialog("一年级九班");
        click(host, R.id.btn2); // 话题
        AdapterView<?> topics = (AdapterView<?>) host.findViewById(R.id.class_talk_listview);
        waitFor("the class's topic", () -> shows(topics, "谢谢你"));
        View reply = row((AdapterView<?>) row(topics, "秋叶").findViewById(R.id.reply_list), "谢谢你");
        assertEquals("卫老师", ((TextView) reply.findViewById(R.id.send_name)).getText().toString()); // 卫老师 回复 小红:
        assertEquals("小红:", ((TextView) reply.findViewById(R.id.reply_name)).getText().toString());
        click(host, R.id.tv_release); // 更换班级
        clickInDialog("一年级十班");
        // Once the other class is chosen, the first class's topic must no longer be listed.
        waitFor("the other class's topics", () -> !shows(topics, "秋叶"));
    }

    @Test
    @Config(qualifiers = "h1600dp") // the list shares the screen with the tab pages: tall enough for both topics
    public void classSpaceListCommentsAndRepliesUnderTheTopicTapped() throws Exception {
        String token = signIn("柳老师");
        JsonObject clazz = newClass(token, "一年级十一班");
        post("clazz/publish", token, "classId", clazz.get("id").getAsString(), "content", "春雨");
        JsonObject topic = post("clazz/publish", token, "classId", clazz.get("id").getAsString(), "content", "秋叶");
        JsonObject comment = post("clazz/subMessage", token, "subjectId", topic.get("id").getAsString(),
                "userId", topic.get("userId").getAsString(), "replyContent", "好美");
        post("clazz/replySubmessage", token, "subjectId", topic.get("id").getAsString(), "disId", comment.get("id").getAsString(),
                "userId", comment.get("replyBy").getAsString(), "replyContent", "谢谢");
        // The class from newClass is converted to ClazzList with Gson and saved in StorageUtil as
        // the chosen class, which the fragment reads.
        StorageUtil.getInstance().saveClassEntity(app, new com.google.gson.Gson().fromJson(clazz, com.pribelio.ebag.teacher.bean.ClazzList.class));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        // Attached synchronously on a plain host, as in the previous test.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SpaceFragment_1()).commitNow();
        AdapterView<?> topics = (AdapterView<?>) host.findViewById(R.id.list);
        waitFor("the topics", () -> shows(topics, "谢谢"));
        // reply_img on the older topic's row starts a comment on that topic, and the check then
        // looks for it under that topic only.
        row(topics, "春雨").findViewById(R.id.reply_img).performClick(); // a comment on the older topic
        CircleTest.send("下雨了");
        waitFor("the comment under its topic", () -> shows(row(topics, "春雨"), "下雨了"));
        // Tapping the name in the existing reply starts a reply to that reply, which must appear
        // under its own topic.
        row((AdapterView<?>) row(topics, "秋叶").findViewById(R.id.reply_list), "谢谢").findViewById(R.id.reply_name).performClick();
        CircleTest.send("不客气");
        waitFor("the reply under its comment", () -> shows(row(topics, "秋叶"), "不客气"));
    }

    /**
     * The album starts with no photos. Upload is refused without a photo. One upload adds a day
     * section, and the server must list it as a stored, downloadable file. A tap shows it large
     * with its text, and a long press deletes it on screen and on the server.
     */
    @Test
    public void uploadsAPhotoToTheAlbumShowsItLargeAndDeletesIt() throws Exception {
        screens.signIn(Screens.teacher("陈老师", true));
        String token = StorageUtil.getInstance().getJsonToken(app);
        JsonObject clazz = newClass(token, "一年级七班");
        ClassSpaceActivity space = classSpace(clazz.get("id").getAsInt());
        waitFor("the class", () -> shows(space.findViewById(R.id.tv_class_name), "一年级七班"));
        click(space, R.id.layout_class);
        Activity info = screens.next();
        click(info, R.id.layout_photo);
        Activity album = screens.next();
        AdapterView<?> days = (AdapterView<?>) album.findViewById(R.id.listview);
        assertEquals(2, days.getCount()); // only the list's header and footer

        click(album, R.id.iv_add);
        Activity upload = screens.next();
        click(upload, R.id.tv_release);
        toast("至少选择一张照片"); // the app's own check
        addPhoto(upload, "trip");
        type(upload, R.id.content_edit, "秋游");
        click(upload, R.id.tv_release);
        waitFor("uploaded", upload::isFinishing);
        Activity back = returnResult(upload);
        // One day section is added: the count goes from 2 to 3.
        waitFor("the photo in the album", () -> days.getCount() == 3);

        JsonObject byClass = new JsonObject();
        byClass.add("classId", clazz.get("id"));
        // The first entry of the server's photo list for the class; it is the only one.
        String url = Screens.post("clazz/getClassPhotoListByClassId", token, byClass).getAsJsonArray("list").get(0).getAsJsonObject().get("uri").getAsString();
        assertTrue(url, url.startsWith("http://resource.example/class/photo/"));
        String key = url.substring("http://resource.example/".length()); // the OSS object key is the URL's path
        waitFor("the photo stored", () -> new File(System.getProperty("oss.dir"), key).isFile());
        assertTrue(download(url).length > 0);

        // The day section is found by the text of its heading. Its mgv_photos grid holds one cell
        // per upload.
        ViewGroup photos = (ViewGroup) row(days, "月").findViewById(R.id.mgv_photos);
        waitFor("the photo's cell", () -> photos.getChildCount() == 1);
        ViewGroup grid = (ViewGroup) photos.getChildAt(0).findViewById(R.id.ngl_photos);
        // The first picture of the cell opens the large view, which must show the upload's
        // description.
        assertTrue(grid.getChildAt(0).performClick());
        Activity large = screens.next();
        assertTrue(shows(large.findViewById(R.id.tv_des), "秋游"));
        screens.back();

        assertTrue(grid.getChildAt(0).performLongClick()); // only the uploader is offered to delete
        clickInDialog("确定");
        waitFor("the photo deleted", () -> ((AdapterView<?>) photos).getCount() == 0);
        // Deletion must also reach the server, whose list for the class is now empty.
        assertEquals(0, Screens.post("clazz/getClassPhotoListByClassId", token, byClass).getAsJsonArray("list").size());
    }

    /**
     * Changes one period of the timetable from a choice dialog. The More tab's timetable is
     * refused while no class is stored and shows the changed period once one is.
     */
    @Test
    public void editsAPeriodOfTheTimetableAndTheMoreTabShowsIt() throws Exception {
        MainActivity main = (MainActivity) screens.signIn(Screens.teacher("褚老师", true));
        JsonObject clazz = newClass(StorageUtil.getInstance().getJsonToken(app), "一年级八班");
        ClassSpaceActivity space = classSpace(clazz.get("id").getAsInt());
        click(space, R.id.layout_schedule);
        Activity schedule = screens.next();
        AdapterView<?> grid = (AdapterView<?>) schedule.findViewById(R.id.schedule_gridview);
        // Waits until the grid has all 35 cells before clicking one.
        waitFor("the timetable", () -> grid.getCount() == 35);
        grid.performItemClick(grid.getChildAt(6), 6, 6); // Tuesday, second period
        clickInDialog("数学");
        waitFor("the period changed", () -> shows(grid.getChildAt(6), "数学"));
        screens.back();
        // The first back leaves the timetable and the second leaves the class space, returning to
        // MainActivity.
        screens.back();

        click(main, R.id.home_rbt5);
        // Gives the tab switch time before the timetable row on it is clicked.
        Screens.settle(300);
        click(main, R.id.schedule_rl);
        toast("您还未加入班级"); // no class chosen yet
        StorageUtil.getInstance().saveClassEntity(app, new com.google.gson.Gson().fromJson(clazz, com.pribelio.ebag.teacher.bean.ClazzList.class)); // the class chosen on the class-space tab
        click(main, R.id.schedule_rl);
        Activity table = screens.next();
        waitFor("the saved table", () -> shows(table.getWindow().getDecorView(), "数学"));
    }
}
