/*
 * Drives the app's account screens through Screens under Robolectric, checking both what the user
 * sees and what StorageUtil keeps. Each test makes its own Screens and fresh teachers with
 * Screens.teacher. By these assertions, that method's boolean decides whether sign-in ends in
 * MainActivity or AddCourseActivity. Steps go screen by screen. show starts an activity, type and
 * click act on its views, toast is given the message each step must produce, and next or back
 * hands over the activity that comes up next. Failure paths end with noActivityStarted to confirm
 * that no refused attempt left the screen.
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.webkit.WebView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.activity.AddCourseActivity;
import com.pribelio.ebag.teacher.activity.LoginActivity;
import com.pribelio.ebag.teacher.activity.LoginSelectActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.RegisterActivity;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs against the portal stand-in: sign in, register, reset a password, third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A teacher with a course reaches MainActivity and has nickname and course saved. A teacher
     * without one is sent to AddCourseActivity instead.
     */
    @Test
    public void signInLeadsToMainOrToAddCourse() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher withCourse = Screens.teacher("王老师", true);
        assertTrue(screens.signIn(withCourse) instanceof MainActivity);
        assertEquals("王老师", StorageUtil.getInstance().getUserEntity(RuntimeEnvironment.getApplication()).getNickName());
        assertEquals("4", StorageUtil.getInstance().getCourseEntity(RuntimeEnvironment.getApplication()).getBookTocId());

        Activity next = screens.signIn(Screens.teacher("李老师", false));
        assertTrue(next instanceof AddCourseActivity);
        // The extra AddCourseActivity is given when reached from sign-in.
        assertEquals("login", next.getIntent().getStringExtra("login"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() throws Exception {
        // Only the phone is typed first, so the empty-password check fires before any password is
        // compared.
        Screens screens = new Screens();
        Screens.Teacher t = Screens.teacher("张老师", true);
        Activity login = screens.show(loginIntent());
        type(login, R.id.login_user, t.phone);
        click(login, R.id.btn_login);
        toast("密码不能为空");
        type(login, R.id.login_pws, "wrong1");
        click(login, R.id.btn_login);
        toast("密码错误");
        screens.noActivityStarted();
    }

    @Test
    public void registerTeacherAccount() throws Exception {
        Screens screens = new Screens();
        click(screens.show(loginIntent()), R.id.btn_register);
        Activity register = screens.next();
        // The protocol link opens a WebView screen; its shadow reports the URL that was loaded.
        click(register, R.id.protocol_text);
        Activity protocol = screens.next();
        assertEquals("http://www.school-portal.example/ebag-portal/privacyProtection.jsp",
                shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());
        click(protocol, R.id.back_text);
        // Leaving the protocol screen returns to the same register activity, which is used from
        // here on.
        register = screens.back();

        // newPhone gives a number not yet registered, so the request for a code is not refused as
        // taken.
        String phone = Screens.newPhone();
        type(register, R.id.username_edit, phone);
        type(register, R.id.nickname_edt, "赵老师");
        type(register, R.id.password_edit, "secret1");
        click(register, R.id.reg_get_code);
        // smsCode reads the code sent for this screen's request.
        type(register, R.id.reg_code_edit, Screens.smsCode(register));
        click(register, R.id.btn_register);
        assertTrue(screens.next() instanceof AddCourseActivity);
        // The phone number becomes the stored login id.
        assertEquals(phone, StorageUtil.getInstance().getUserEntity(RuntimeEnvironment.getApplication()).getLoginId());
    }

    @Test
    public void registerRefusesTakenNumberWrongCodeAndEmptyCode() throws Exception {
        Screens screens = new Screens();
        Activity register = screens.show(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // A teacher made by Screens.teacher is already registered, so asking for a code for that
        // phone is refused.
        type(register, R.id.username_edit, Screens.teacher("钱老师", false).phone);
        click(register, R.id.reg_get_code);
        toast("该手机号已被注册！");

        String phone = Screens.newPhone();
        type(register, R.id.username_edit, phone);
        type(register, R.id.nickname_edt, "孙老师");
        type(register, R.id.password_edit, "secret1");
        click(register, R.id.reg_get_code);
        String code = Screens.smsCode(register);
        // The code field is still empty at this point.
        click(register, R.id.btn_register);
        toast("请填写验证码");
        // Picks a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(register, R.id.reg_code_edit, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register);
        toast("验证码错误");
        type(register, R.id.reg_code_edit, code); // the code sent to another number
        // The right code with another phone is refused, so a code holds only for the number it was
        // sent to.
        type(register, R.id.username_edit, Screens.newPhone());
        click(register, R.id.btn_register);
        toast("验证码错误");
        screens.noActivityStarted();
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher t = Screens.teacher("周老师", true);
        click(screens.show(loginIntent()), R.id.forget_pwd);
        Activity forget = screens.next();
        // An unregistered phone cannot get a reset code.
        type(forget, R.id.phone_edit, Screens.newPhone());
        click(forget, R.id.get_code);
        toast("请检查该用户是否注册！");

        type(forget, R.id.phone_edit, t.phone);
        click(forget, R.id.get_code);
        String code = Screens.smsCode(forget);
        type(forget, R.id.password_edit, "newpass1");
        type(forget, R.id.confirm_pwd_edit, "newpass1");
        // Same wrong-code choice as in registration: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(forget, R.id.code_edit, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.next_btn);
        toast("验证码错误");
        type(forget, R.id.phone_edit, Screens.newPhone());
        type(forget, R.id.code_edit, code); // the code sent to another number
        click(forget, R.id.next_btn);
        toast("验证码错误");
        // The phone is put back while the right code and both password fields remain filled in, so
        // this attempt succeeds.
        type(forget, R.id.phone_edit, t.phone);
        click(forget, R.id.next_btn);

        // A successful reset returns to the login screen.
        Activity login = screens.next();
        type(login, R.id.login_user, t.phone);
        type(login, R.id.login_pws, t.password);
        click(login, R.id.btn_login);
        // After the reset the old password no longer works.
        toast("密码错误");
        type(login, R.id.login_pws, "newpass1");
        click(login, R.id.btn_login);
        assertTrue(screens.next() instanceof MainActivity);
    }

    @Test
    public void signInWithQqOrWeibo() throws Exception {
        Screens screens = new Screens();
        Activity login = screens.show(loginIntent());
        click(login, R.id.login_qq); // a QQ account nobody has used: a new account is made for it
        // An unknown QQ account lands on LoginSelectActivity to choose between a new account and
        // binding.
        Activity select = screens.next();
        assertTrue(select instanceof LoginSelectActivity);
        // Creating an account needs only a password. The new account has no course, hence
        // AddCourseActivity.
        click(select, R.id.btn_create);
        Activity binding = screens.next();
        type(binding, R.id.et_pwd, "secret1");
        click(binding, R.id.btn_binding);
        assertTrue(screens.next() instanceof AddCourseActivity);

        Screens.Teacher t = Screens.teacher("吴老师", true);
        login = screens.show(loginIntent());
        click(login, R.id.login_sina); // a Weibo account bound to an existing teacher
        // Choosing to bind opens a form for an existing teacher's phone and password.
        click(screens.next(), R.id.btn_binding);
        binding = screens.next();
        type(binding, R.id.et_user, t.phone);
        type(binding, R.id.et_pwd, t.password);
        click(binding, R.id.btn_binding);
        assertTrue(screens.next() instanceof MainActivity);

        login = screens.show(loginIntent());
        click(login, R.id.login_sina); // now known: straight in
        assertTrue(screens.next() instanceof MainActivity);
        // The account saved is the one the Weibo login was bound to.
        assertEquals("吴老师", StorageUtil.getInstance().getUserEntity(RuntimeEnvironment.getApplication()).getNickName());
    }

    @Test
    public void mainTabsOpenAndLogOutReturnsToLogin() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher t = Screens.teacher("冯老师", true);
        MainActivity main = (MainActivity) screens.signIn(t);
        int[] tabs = {R.id.home_rbt1, R.id.home_rbt3, R.id.home_rbt4, R.id.home_rbt5}; // home_rbt2 is hidden
        for (int tab : tabs) {
            click(main, tab);
            // Gives the tab switch time to run its fragment change before visibility is checked.
            Screens.settle(300);
            // The visible fragment is looked up by the tag taken from the current tab's text in
            // MainActivity's static array.
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabTextArray[MainActivity.mTabHost.getCurrentTab()]).isVisible());
        }
        assertEquals("冯老师", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        // Settings, then exit.
        click(main, R.id.my_setting_rl);
        click(screens.next(), R.id.exit_btn);
        Activity login = screens.next();
        assertTrue(login instanceof LoginActivity);
        // The login screen comes back with the phone filled in, the saved user cleared and
        // MainActivity finishing.
        assertEquals(t.phone, ((TextView) login.findViewById(R.id.login_user)).getText().toString());
        assertNull(StorageUtil.getInstance().getUserEntity(RuntimeEnvironment.getApplication()));
        assertTrue(main.isFinishing());
    }

    private static Intent loginIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }
}
