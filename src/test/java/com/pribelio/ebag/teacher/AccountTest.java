package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pribelio.ebag.teacher.activity.AddCourseActivity;
import com.pribelio.ebag.teacher.activity.LoginActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs against the portal stand-in: sign in, register, reset a password, third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signInLeadsToMainOrToAddCourse() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher withCourse = Screens.teacher("王老师", true);
        assertTrue(screens.signIn(withCourse) instanceof MainActivity);
        assertEquals("王老师", StorageUtil.getInstance().getUserEntity(RuntimeEnvironment.getApplication()).getNickName());
        assertEquals("4", StorageUtil.getInstance().getCourseEntity(RuntimeEnvironment.getApplication()).getBookTocId());

        Activity next = screens.signIn(Screens.teacher("李老师", false));
        assertTrue(next instanceof AddCourseActivity);
        assertEquals("login", next.getIntent().getStringExtra("login"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher t = Screens.teacher("张老师", true);
        Activity login = screens.show(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_user, t.phone);
        click(login, R.id.btn_login);
        toast("密码不能为空");
        type(login, R.id.login_pws, "wrong1");
        click(login, R.id.btn_login);
        toast("密码错误");
        type(login, R.id.login_user, Screens.newPhone());
        click(login, R.id.btn_login);
        toast("账号不存在");
        screens.noActivityStarted();
    }
}
