package com.pribelio.ebag.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pribelio.ebag.teacher.activity.LoginActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.NavigationActivity;
import com.pribelio.ebag.teacher.activity.WelcomeActivity;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from the launcher; the screens go to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static final int[] TABS = {R.id.home_rbt1, R.id.home_rbt2, R.id.home_rbt3, R.id.home_rbt4, R.id.home_rbt5};

    @Before
    public void portal() throws Exception {
        PortalStandIn.ensureRunning();
    }

    @Test
    public void freshInstallGoesThroughIntroToLogin() {
        AppStart start = new AppStart("fresh-install");
        assertTrue(start.launch() instanceof WelcomeActivity);
        Activity intro = start.next();
        assertTrue(intro instanceof NavigationActivity);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.navigation_viewpager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page); // the user pages on
            start.settle(500);
            start.save("-" + (page + 1));
        }
        pager.findViewById(R.id.start_btn).performClick(); // the user taps the start button

        Activity login = start.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertTrue(login.findViewById(R.id.login_user).isShown());
    }

    @Test
    public void signedInTeacherWithCourseReachesMainWithFiveTabs() {
        Context context = RuntimeEnvironment.getApplication();
        ToolSharedUtil.putBoolean(context, "key_is_first", false);
        UserEntity user = new UserEntity();
        user.setUserId(7);
        user.setRole("teacher");
        user.setToken("token-7");
        user.setNickName("王老师");
        StorageUtil.getInstance().saveUserEntity(context, user);
        MyCourse course = new MyCourse();
        course.setCurriculumId(3);
        course.setGrade("3");
        StorageUtil.getInstance().saveCourseEntity(context, course);
        CourseType grade = new CourseType(); // login stores the course's grade with it
        grade.setKeyString(course.getGrade());
        StorageUtil.getInstance().saveGrade(context, grade);

        AppStart start = new AppStart("signed-in");
        start.launch();
        MainActivity main = (MainActivity) start.next();
        assertNotNull(main);
        for (int tab = 0; tab < TABS.length; tab++) {
            View button = main.findViewById(TABS[tab]);
            if (button.isShown()) {
                button.performClick(); // the user selects the tab
            } else {
                main.setTabSelect(tab); // its button is hidden (GONE): selected directly
            }
            start.settle(1000);
            assertEquals(tab, MainActivity.mTabHost.getCurrentTab());
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabTextArray[tab]).getView());
            start.save("-tab" + (tab + 1));
        }
    }
}
