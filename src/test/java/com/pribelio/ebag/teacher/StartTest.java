/*
 * Robolectric tests that drive the app from launch: AppStart launches the first screen and each
 * next() call hands over the activity opened after it, while save() records the screen with a name
 * suffix. The first test follows a fresh install through the intro pages to the login screen. The
 * second seeds a teacher, a class with two students, homework and one answer through the
 * CorrectJobsTest helpers, signs in, and visits the five main tabs in order.
 */
package com.pribelio.ebag.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.LoginActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.NavigationActivity;
import com.pribelio.ebag.teacher.activity.WelcomeActivity;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from the launcher; the screens go to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Order must match the tab host's indices, since the loop compares each position with
     * getCurrentTab().
     */
    private static final int[] TABS = {R.id.home_rbt1, R.id.home_rbt2, R.id.home_rbt3, R.id.home_rbt4, R.id.home_rbt5};

    @Test
    public void freshInstallGoesThroughIntroToLogin() throws Exception {
        AppStart start = new AppStart("fresh-install");
        assertTrue(start.launch() instanceof WelcomeActivity);
        Activity intro = start.next();
        assertTrue(intro instanceof NavigationActivity);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.navigation_viewpager);
        // Page 0 is already on screen, so paging starts at 1; the file suffix is one-based, so
        // page 1 is saved as "-2".
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page); // the user pages on
            Screens.settle(500);
            start.save("-" + (page + 1));
        }
        // Looked up within the pager, which the loop has left on its last page.
        pager.findViewById(R.id.start_btn).performClick(); // the user taps the start button

        Activity login = start.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertTrue(login.findViewById(R.id.login_user).isShown());
    }

    @Test
    public void teacherSignsInAndSeesOwnDataOnFiveTabs() throws Exception {
        AppStart start = new AppStart("signed-in"); // starts the portal stand-in
        Screens.Teacher t = Screens.teacher("王老师", true);
        String token = CorrectJobsTest.token(t);
        // For an 11-digit phone, substring(7) keeps the last four digits, e.g. "一年级5678班", so each
        // teacher's class name differs.
        String className = "一年级" + t.phone.substring(7) + "班";
        JsonObject clazz = CorrectJobsTest.newClass(token, className);
        String xiaoming = CorrectJobsTest.student("小明", clazz);
        CorrectJobsTest.student("小红", clazz);
        CorrectJobsTest.homework(token, clazz);
        // Only one of the two students answers, which yields the expected 1 done and 1 not done.
        CorrectJobsTest.answer(xiaoming, "A", "弯弯的小路");
        // Cleared so this run skips the intro that the first test walks through.
        ToolSharedUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_is_first", false);
        start.launch();
        Activity login = start.next();
        Screens.type(login, R.id.login_user, t.phone);
        Screens.type(login, R.id.login_pws, t.password);
        Screens.click(login, R.id.btn_login);
        MainActivity main = (MainActivity) start.next();
        ListView progress = (ListView) main.findViewById(R.id.listview_progress);
        // The list fills after sign-in, so it is polled until the row appears rather than checked
        // at once.
        Screens.waitFor("the class's progress", () -> Screens.shows(progress, className + ":已完成人数1,未完成人数1"));
        assertTrue(Screens.shows(progress, "语文"));
        for (int tab = 0; tab < TABS.length; tab++) {
            View button = main.findViewById(TABS[tab]);
            if (button.isShown()) {
                button.performClick(); // the user selects the tab
            } else {
                main.setTabSelect(tab); // its button is hidden (GONE): selected directly
            }
            Screens.settle(1000);
            assertEquals(tab, MainActivity.mTabHost.getCurrentTab());
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabTextArray[tab]).getView());
            start.save("-tab" + (tab + 1));
        }
    }
}
