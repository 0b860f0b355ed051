/*
 * Tests choosing taught courses. A teacher created without courses lands on AddCourseActivity at
 * sign-in. There, version, grade, subject and volume must all be chosen before iv_add opens
 * MainActivity. From the More tab the teacher then manages the list in MyCourseActivity. Deleting
 * the only course is refused, and once a second volume has been added, that one can be deleted.
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.choose;
import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.longPress;
import static com.pribelio.ebag.teacher.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.pribelio.ebag.teacher.activity.AddCourseActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.MyCourseActivity;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Choosing the taught courses: AddCourseActivity after the first sign-in, MyCourseActivity from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    @Test
    public void chooseAddAndDeleteTaughtCourses() throws Exception {
        Screens screens = new Screens();
        Activity add = screens.signIn(Screens.teacher("郑老师", false));
        assertTrue(add instanceof AddCourseActivity);
        choose(add, R.id.gv_version, "人教版");
        click(add, R.id.iv_add);
        // Choosing only the version leaves the rest unset, so adding is refused.
        toast("请选择学习阶段");
        chooseCourse(add, "上册");
        choose(add, R.id.gv_version, "人教版"); // a version chosen again asks for the rest again
        choose(add, R.id.gv_subject, "语文"); // still shown from the earlier grade
        click(add, R.id.iv_add);
        toast("请选择学习阶段");
        chooseCourse(add, "上册");
        click(add, R.id.iv_add);
        Activity main = screens.next();
        assertTrue(main instanceof MainActivity);
        // The stored course entity takes the chosen subject.
        assertEquals("语文", StorageUtil.getInstance().getCourseEntity(RuntimeEnvironment.getApplication()).getCurriculumType());

        click(main, R.id.home_rbt5);
        Screens.settle(300);
        click(main, R.id.my_course);
        Activity courses = screens.next();
        assertTrue(courses instanceof MyCourseActivity);
        String token = StorageUtil.getInstance().getJsonToken(courses); // no request on the way here logged it
        // No log line mentioning a request contains the stored token.
        assertTrue(ShadowLog.getLogs().stream().filter(log -> log.msg.contains("request")).noneMatch(log -> log.msg.contains(token)));
        // longPress returns the course's row, whose iv_delete is shown after the long press.
        click(longPress(courses, R.id.listView, "人教版—一年级—语文—上册").findViewById(R.id.iv_delete));
        toast("必须有一项所教课程!");
        click(courses, R.id.tv_release); // 取消

        click(courses, R.id.tv_confirm); // 添加
        add = screens.next();
        chooseCourse(add, "下册");
        click(add, R.id.iv_add);
        toast("添加成功");
        // Adding a course returns to the course list.
        courses = screens.back();
        click(longPress(courses, R.id.listView, "人教版—一年级—语文—下册").findViewById(R.id.iv_delete));
        toast("删除成功");
        ListView list = (ListView) courses.findViewById(R.id.listView);
        // Only the first volume is left after the delete.
        assertEquals(1, list.getCount());
        assertFalse(Screens.shows(list, "下册"));
    }

    /**
     * Chooses the fixed version, grade and subject, then the given volume, in that order.
     */
    private static void chooseCourse(Activity add, String volume) {
        choose(add, R.id.gv_version, "人教版");
        choose(add, R.id.gv_grade, "一年级");
        choose(add, R.id.gv_subject, "语文");
        choose(add, R.id.gv_volume, volume);
    }
}
