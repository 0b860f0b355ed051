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
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The class jobs (issue 8): my classes, creating and joining, the class space and what it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Screens screens;

    @Before
    public void start() throws Exception {
        screens = new Screens();
    }

    /** Signs in a new teacher (with a first-grade course) on the login screen; returns the token the app keeps. */
    private String signIn(String nickname) throws Exception {
        screens.signIn(Screens.teacher(nickname, true));
        return StorageUtil.getInstance().getJsonToken(app);
    }

    /** A first-grade class made on the stand-in by the teacher of the token, as CreateClassActivity sends it. */
    private static JsonObject newClass(String token, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("className", name);
        body.addProperty("grade", "1");
        body.addProperty("remark", "简介");
        body.addProperty("schoolId", 1);
        return Screens.post("clazz/createClazz", token, body);
    }

    /** A user of the role (student, teacher) who joins the class by its invite code; returns the user's token. */
    private static String member(String role, String nickname, String code) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("loginId", Screens.newPhone());
        user.addProperty("password", "secret1");
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", role);
        String token = Screens.post("user/registerUser", null, user).get("token").getAsString();
        JsonObject join = new JsonObject();
        join.addProperty("studentCode", code);
        Screens.post("clazz/joinClass", token, join);
        return token;
    }

    private MyClassActivity myClasses() {
        Intent intent = new Intent(app, MyClassActivity.class); // as the learning centre starts it
        intent.putExtra("grade", StorageUtil.getInstance().getGradeEntity(app));
        return screens.show(intent);
    }

    private ClassSpaceActivity classSpace(int classId) {
        Intent intent = new Intent(app, ClassSpaceActivity.class); // as My classes starts it
        intent.putExtra("id", classId);
        return screens.show(intent);
    }

    /** Clicks the view that shows the text in the latest dialog (a choice list or a dialog's button). */
    private static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("dialog with " + text, () -> find(dialog.getWindow().getDecorView(), text) != null);
        assertTrue(find(dialog.getWindow().getDecorView(), text).performClick());
    }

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
        waitFor("item " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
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
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Finishes the child screen and hands its result to the screen below, as Android does. */
    private <T extends Activity> T returnResult(Activity child) {
        assertTrue(child.isFinishing());
        Intent request = child.getIntent();
        int code = shadowOf(child).getResultCode();
        Intent data = shadowOf(child).getResultIntent();
        T parent = screens.back();
        shadowOf(parent).receiveResult(request, code, data);
        Screens.settle(300);
        return parent;
    }

    /** A small picture file, as the gallery would give one. */
    private static Uri picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void createdClassShowsInMyClassesWithItsCodesAndIsFoundBySearch() throws Exception {
        String token = signIn("林老师");
        newClass(token, "一年级二班");
        MyClassActivity list = myClasses();
        waitFor("the class list", () -> shows(list.findViewById(R.id.listview), "一年级二班"));

        click(list, R.id.iv_add);
        CreateClassActivity create = screens.next();
        click(create, R.id.rl_school);
        SelectSchoolActivity select = screens.next();
        click(select, R.id.btn_city);
        View cities = ((android.widget.PopupWindow) field(select, "cityPopupWindow")).getContentView();
        waitFor("the areas", () -> ((android.widget.PopupWindow) fieldOrNull(select, "cityPopupWindow")).isShowing());
        assertTrue(cities.findViewById(R.id.confirm_text).performClick());
        click(select, R.id.btn_primary_school);
        choose((AdapterView<?>) select.findViewById(R.id.gridView_school), "创建学校");
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新华小学");
        clickInDialog("确定");
        toast("创建成功");
        choose((AdapterView<?>) select.findViewById(R.id.gridView_school), "新华小学");
        click(select, R.id.tv_confirm);
        create = returnResult(select);
        assertEquals("新华小学", ((TextView) create.findViewById(R.id.tv_school)).getText().toString());

        click(create, R.id.rl_grade);
        choose(field(create, "lv_grade"), "一年级");
        type(create, R.id.tv_class_introduction, "爱读书的班级");
        click(create, R.id.confirm_btn);
        toast("请填写班级名称"); // the app's own check: no request without a name
        type(create, R.id.edit_class_name, "一年级三班");
        click(create, R.id.confirm_btn);
        toast("创建成功");
        assertTrue(create.isFinishing());
        MyClassActivity back = screens.back();
        waitFor("the new class", () -> shows(back.findViewById(R.id.listview), "一年级三班"));
        assertTrue(shows(back.findViewById(R.id.listview), "一年级二班"));

        TextView search = (TextView) back.findViewById(R.id.et_myclass_seach);
        search.setText("三班");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screens.settle(100);
        AdapterView<?> shown = (AdapterView<?>) back.findViewById(R.id.listview);
        assertFalse(shows(shown, "一年级二班"));
        choose(shown, "一年级三班");
        ClassSpaceActivity space = screens.next();
        waitFor("the class name", () -> shows(space.findViewById(R.id.tv_class_name), "一年级三班"));
    }

    private static Object fieldOrNull(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            return null;
        }
    }

    private static void type(View root, String text) {
        if (root instanceof android.widget.EditText) {
            ((android.widget.EditText) root).setText(text);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                type(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void joinsAClassByItsCodeAndAWrongCodeIsRefused() throws Exception {
        String other = Screens.post("user/registerUser", null, user("teacher", "周老师")).get("token").getAsString();
        JsonObject clazz = newClass(other, "二年级一班");
        signIn("吴老师");
        MyClassActivity list = myClasses();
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

    private static JsonObject user(String role, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("loginId", Screens.newPhone());
        user.addProperty("password", "secret1");
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", role);
        return user;
    }
}
