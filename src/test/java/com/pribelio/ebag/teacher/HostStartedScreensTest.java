/*
 * Opens each activity and fragment in one table, after a single teacher has signed in, passing the
 * extras each reads, and checks that each comes up shown. Each row names a class followed by
 * key/value pairs; open turns the pairs into a Bundle, then starts activities through Screens.show
 * or attaches fragments to a bare FragmentActivity. A failing row does not stop the loop: its
 * error is recorded and the loop moves on. One assertion at the end then reports every screen that
 * failed at once.
 */
package com.pribelio.ebag.teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pribelio.ebag.teacher.activity.*;
import com.pribelio.ebag.teacher.activity.fund.TeachFundActivity;
import com.pribelio.ebag.teacher.activity.learn.*;
import com.pribelio.ebag.teacher.activity.library.BuyBookActivity;
import com.pribelio.ebag.teacher.activity.more.MyTeacherActivity;
import com.pribelio.ebag.teacher.activity.more.SchoolInfoActivity;
import com.pribelio.ebag.teacher.activity.myclass.ScheduleFragment;
import com.pribelio.ebag.teacher.activity.myclass.SpaceFragment_1;
import com.pribelio.ebag.teacher.bean.Child;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.fragment.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen that nothing in the app starts or hosts opens when the host starts it, signed in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HostStartedScreensTest {

    @Test
    public void eachOpensWithTheExtrasItReads() throws Exception {
        // One Screens and one sign-in serve every row, so all screens open with the same stored
        // teacher.
        Screens screens = new Screens();
        screens.signIn(Screens.teacher("开屏老师", true));
        // An empty list of courses is the "list" extra for several rows; ArrayList is
        // Serializable, as open requires.
        ArrayList<CourseType> courses = new ArrayList<CourseType>();
        // Rows are a class then key/value pairs, so each has odd length and every value must be
        // Serializable; an Integer 1 and a String "1" stay distinct types in the extras.
        Object[][] table = {
                {ChooseRoleActivity.class}, {ThirdLoginActivity.class, "nickname", "QQ用户", "body", "{}"},
                {RegisterRoleActivity.class, "uid", "1"}, {ExaminationPaperManagementActivity.class, "list", courses},
                {ExamPaperDetailActivity.class, "type", 1}, {MyClassListActivity.class, "class_id", 1},
                {MyGradeListActivity.class}, {SelectChildActivity.class}, {StudentTaskActivity.class, "flag", "zuoye"},
                {StudentTaskStateActivity.class, "flag", "zuoye"}, {ShijuanManageActivity.class, "subjectType", "yw"},
                {ZuoYeListActivity.class, "subjectType", "yw"}, {TaskDetailActivity.class, "flag", "zuoye", "id", "1"},
                {CreateTaskActivity.class, "flag", "shijuan"}, {CreateZuoYeActivity.class},
                {CreateSpeakWriteActivity.class, "flag", "write"}, {ReleaseTaskActivity.class},
                {SuiTangDetailsActivity.class, "id", 1}, {SuitagnExerciseActivity.class, "paperId", 1, "student_paper_id", 1},
                {SearchClassActivity.class}, {MyChildActivity.class}, {ChildDataActivity.class, "userId", "1", "name", "小明"},
                {ChildHomeworkAndPaperActivity.class, "list", courses}, {MyWrongTopicActivity.class}, {MyCuoTiActivity.class},
                {CuoTiDetailActivity.class}, {MyTextBookActivity.class}, {ZuoYeActivity.class, "id", "1"},
                {WriteActivity.class, "id", 1}, {CreateNumberActivity.class}, {DecorateZuoYeActivity.class},
                {MyHomeworkActivity.class, "list", courses}, {TeachFundActivity.class}, {BuyBookActivity.class},
                {MyTeacherActivity.class}, {SchoolInfoActivity.class},
                {NoCheckFragment.class}, {AlreadyCheckFragment.class}, {WriteFragment.class}, {SpeakFragment.class},
                {ExerciseFragment.class}, {ScheduleFragment.class, "list", new ArrayList<Object>()}, {SpaceFragment_1.class},
                {SpaceFragment.class}, {TalkFragment.class}, {ClassMemberFragment.class}, {ClassDynamicFragment.class},
                {MyChildExamFragment.class, "type", "yw", "child", new Child()}, {YunCionBillMonthFragment.class, "id", 1},
        };
        StringBuilder failed = new StringBuilder();
        for (Object[] row : table) {
            try {
                open(screens, row);
            } catch (Throwable e) { // all screens are tried; the ones that fail are listed
                // Each failure line holds the screen's simple name, the throwable and its top
                // stack frame, or nothing when there is no frame.
                failed.append(((Class<?>) row[0]).getSimpleName()).append(": ").append(e).append(" at ")
                        .append(e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "").append('\n');
            }
        }
        // The collected lines are the failure message, so the test fails only when at least one
        // row failed.
        assertTrue(failed.toString(), failed.length() == 0);
    }

    private static void open(Screens screens, Object[] row) throws Exception {
        Bundle extras = new Bundle();
        // Walks the pairs from index 1 in steps of two; {TaskDetailActivity, "flag", "zuoye",
        // "id", "1"} gives flag = "zuoye" and id = "1".
        for (int i = 1; i < row.length; i += 2) {
            extras.putSerializable((String) row[i], (java.io.Serializable) row[i + 1]);
        }
        Class<?> type = (Class<?>) row[0];
        // Activity subclasses are started through Screens; any other class is taken to be a
        // support Fragment.
        if (Activity.class.isAssignableFrom(type)) {
            Activity shown = screens.show(new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
            // After 300 ms the activity must not have finished itself and its content root must be
            // shown.
            Screens.settle(300);
            assertFalse(type.getSimpleName(), shown.isFinishing());
            assertTrue(type.getSimpleName(), shown.findViewById(android.R.id.content).isShown());
        } else {
            // A plain FragmentActivity, set up and made visible, hosts the fragment so it gets a
            // real view tree.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
            // newInstance needs a public no-argument constructor, which every fragment row must
            // have.
            Fragment fragment = (Fragment) type.newInstance();
            fragment.setArguments(extras);
            // commitNow adds the fragment synchronously, so its view exists before the settle and
            // the check.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            Screens.settle(300);
            assertTrue(type.getSimpleName(), fragment.getView().isShown());
        }
    }
}
