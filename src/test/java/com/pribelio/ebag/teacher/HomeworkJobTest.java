/*
 * Drives the teacher app's homework screens under Robolectric through the Screens helpers, which
 * sign in, click, type, poll and follow activities as they start and close. Each test first seeds
 * the portal with Screens.post, using a token from its own login, to create classes, courses and
 * assigned homework. It then walks the app from the learning centre through four jobs: assigning
 * writing and bank questions, reviewing assigned homework down to one question, in-class practice
 * with its history, and smart push. A last test checks that in-class practice reuses the
 * curriculum AddCourseActivity cached. Screens keeps the order of opened screens, so next,
 * returnTo and back must follow the order in which the app opens and closes them.
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.shows;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.type;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.AddCourseActivity;
import com.pribelio.ebag.teacher.activity.AssignPracticeActivity;
import com.pribelio.ebag.teacher.activity.DecorateHomeworkActivity;
import com.pribelio.ebag.teacher.activity.learn.ArrangeDetailActivity;
import com.pribelio.ebag.teacher.activity.learn.AssignWriteActivity;
import com.pribelio.ebag.teacher.activity.learn.ExerciseActivity;
import com.pribelio.ebag.teacher.activity.learn.ExerciseDxActivity;
import com.pribelio.ebag.teacher.activity.learn.HomeworkTypeActivity;
import com.pribelio.ebag.teacher.activity.learn.SmartPreviewActivity;
import com.pribelio.ebag.teacher.activity.learn.SmartPushActivity;
import com.pribelio.ebag.teacher.activity.learn.SuitangHistoryActivity;
import com.pribelio.ebag.teacher.activity.teacher.TeacherHomeworkActivity;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.ChooseClassDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The homework jobs of TeacherHomeworkActivity against the portal stand-in: assign, review, in-class practice. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobTest {
    /**
     * One Screens per test instance; JUnit 4 builds a fresh instance for each test method, so the
     * screen order it tracks is never shared between tests.
     */
    private final Screens screens;

    public HomeworkJobTest() throws Exception {
        screens = new Screens();
    }

    @Test
    public void assignHomeworkOfWritingAndBankQuestionToChosenClass() throws Exception {
        Screens.Teacher t = Screens.teacher("周老师", true);
        // The class name takes the phone from index 7 on, so each teacher gets a different name;
        // an 11-digit phone gives its last four digits.
        String className = "一年级" + t.phone.substring(7) + "班";
        // The class is created before sign-in, so the class list that fromLearningCentre waits for
        // already holds it and the release dialog can offer it.
        newClass(t, className);
        TeacherHomeworkActivity homework = fromLearningCentre(t, R.id.tv_assign);

        click(homework, R.id.btn_write);
        AssignWriteActivity write = screens.next();
        type(write, R.id.edit_demand, "每个生字写三遍");
        type(write, R.id.edit_new_word, "秋,气,了");
        click(write, R.id.btn_submit);
        // Follows the app from the finished write screen back to the homework screen before its
        // count label is read.
        screens.returnTo(write, homework);
        assertEquals("书写题*1", text(homework, R.id.tv_sx_count));

        click(homework, R.id.btn_practice);
        AssignPracticeActivity practice = screens.next();
        // The bank's questions load after the screen opens, and btn_add_task is only found once a
        // row has been drawn, so its presence marks the list as loaded.
        waitFor("the bank's questions", () -> practice.findViewById(R.id.btn_add_task) != null);
        assertTrue(shows(practice.findViewById(R.id.listview), "“秋天”的“秋”读音是"));
        click(practice, R.id.image_screening); // the book's units load; 同步练习 with none chosen keeps the list
        Activity filter = screens.next();
        ExpandableListView units = (ExpandableListView) filter.findViewById(R.id.expandableListView);
        click(filter, R.id.rb2);
        waitFor("the book's units", () -> shows(units, "第一单元"));
        click(filter, R.id.confirm_btn);
        screens.returnTo(filter, practice);
        assertTrue(shows(practice.findViewById(R.id.listview), "“秋天”的“秋”读音是"));
        practice.findViewById(R.id.btn_add_task).performClick(); // the first question: 单选题
        click(practice, R.id.create_btn);
        screens.returnTo(practice, homework);
        assertEquals("单选题*1", text(homework, R.id.tv_dx_count));
        click(homework, R.id.btn_practice); // the counts follow the list that comes back, not add up
        AssignPracticeActivity again = screens.next();
        waitFor("the bank's questions", () -> again.findViewById(R.id.btn_add_task) != null);
        again.findViewById(R.id.btn_add_task).performClick();
        click(again, R.id.create_btn);
        screens.returnTo(again, homework);
        // Adding the same first question a second time still reads *1, because the label shows the
        // returned list rather than a running total.
        assertEquals("单选题*1", text(homework, R.id.tv_dx_count));

        click(homework, R.id.btn_release);
        // The release button shows a ChooseClassDialog, so it is the latest dialog Robolectric
        // recorded.
        ChooseClassDialog dialog = (ChooseClassDialog) ShadowDialog.getLatestDialog();
        // Confirming before any class is picked must be refused with the 请选择班级 toast, and the
        // dialog stays open for the real choice.
        dialog.findViewById(R.id.btn_choose_class_confirm).performClick();
        toast("请选择班级");
        chooseClass(dialog, className);
        dialog.findViewById(R.id.btn_choose_class_confirm).performClick();
        toast("发布成功");
        // A successful publish both finishes the homework screen and sets the dialog's publish
        // flag.
        assertTrue(homework.isFinishing());
        assertTrue(dialog.isPublish());
    }

    @Test
    public void reviewAssignedHomeworkDownToItsParts() throws Exception {
        Screens.Teacher t = Screens.teacher("吴老师", true);
        // The class id is kept because the homework body below addresses classes by id.
        int classId = newClass(t, "一年级三班");
        // The body assigns one bank question (id 101, score 5) and one writing question whose
        // requirements and mainPoint are checked later on the detail screen.
        JsonObject body = new JsonObject();
        body.add("classIds", array(classId));
        body.addProperty("subjectType", "yw");
        body.addProperty("grade", "1");
        body.add("questions", array(question(101)));
        JsonObject write = new JsonObject();
        write.addProperty("questionType", "sx");
        write.addProperty("requirements", "每个生字写三遍");
        write.addProperty("mainPoint", "秋,气");
        body.add("questionVos", array(write));
        Screens.post("exam/createAndAssignHomework", token(t), body);
        Screens.addCourse(token(t), "212", "数学", "二年级", "sx", 2, "人教版—二年级—数学—上册"); // a second course, in another grade, with its homework
        // The same body is reused for the second course: only subject and grade change, so both
        // courses get homework for the same class and questions.
        body.addProperty("subjectType", "sx");
        body.addProperty("grade", "2");
        Screens.post("exam/createAndAssignHomework", token(t), body);
        TeacherHomeworkActivity homework = fromLearningCentre(t, R.id.tv_assign);

        click(homework, R.id.tv_release);
        DecorateHomeworkActivity assigned = screens.next();
        // The list shows the first course's homework while the pager must also show the second
        // course's, so both loads are awaited before any row is clicked.
        waitFor("the assigned homework", () -> shows(assigned.findViewById(R.id.listview), "语文作业"));
        waitFor("the second course's", () -> shows(assigned.findViewById(R.id.pager), "数学作业"));
        ListView list = (ListView) assigned.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(1), 1, 0); // below the list's header
        HomeworkTypeActivity detail = screens.next();
        waitFor("the homework's parts", () -> detail.findViewById(R.id.layout_writing_practice).isShown());

        // The writing part must show back exactly the requirements and mainPoint posted above.
        click(detail, R.id.layout_writing_practice);
        ArrangeDetailActivity writing = screens.next();
        assertEquals("每个生字写三遍", text(writing, R.id.edit_demand));
        assertEquals("秋,气", text(writing, R.id.edit_content));
        // Finishing the writing screen and then calling back keeps Screens' order in step,
        // returning to the homework detail screen.
        writing.finish();
        screens.back();

        click(detail, R.id.layout_practice);
        ExerciseActivity exercise = screens.next();
        // The single-choice section is shown because the posted bank question is a 单选题.
        assertTrue(exercise.findViewById(R.id.ll_exercise_dx).isShown());
        click(exercise, R.id.tv_dx);
        ExerciseDxActivity dx = screens.next();
        // The question text and its option A must appear in the pager, showing that question 101
        // came back with its content.
        waitFor("the question", () -> shows(dx.findViewById(R.id.contentPager), "“秋天”的“秋”读音是"));
        assertTrue(shows(dx.findViewById(R.id.contentPager), "A. qiū"));
    }

    @Test
    public void inClassPracticeOfAChapterAndItsHistory() throws Exception {
        Screens.Teacher t = Screens.teacher("郑老师", true);
        newClass(t, "一年级五班");
        // The tv_suitang entry opens the same TeacherHomeworkActivity in its in-class practice
        // mode, which lists the book's units instead of assignment buttons.
        TeacherHomeworkActivity suitang = fromLearningCentre(t, R.id.tv_suitang);

        ExpandableListView units = (ExpandableListView) suitang.findViewById(R.id.expandableListView);
        waitFor("the book's units", () -> shows(units, "第一单元"));
        // With group 0 expanded, child 0 is the unit header and children 1 and 2 are its first two
        // chapters; the settle lets the expanded rows be laid out before clicking.
        units.expandGroup(0);
        Screens.settle(300);
        units.performItemClick(units.getChildAt(2), 2, 0); // 2 小小的船
        AssignPracticeActivity practice = screens.next();
        waitFor("the chapter's questions", () -> practice.findViewById(R.id.btn_add_task) != null);
        View list = practice.findViewById(R.id.listview);
        assertTrue(shows(list, "弯弯的月儿小小的"));
        assertTrue("only questions corrected by the portal", !shows(list, "用“弯弯的”说一句话"));
        practice.findViewById(R.id.btn_add_task).performClick();
        // Here create_btn goes straight to the class dialog instead of returning to the previous
        // screen as it does for homework.
        click(practice, R.id.create_btn);
        ChooseClassDialog dialog = (ChooseClassDialog) ShadowDialog.getLatestDialog();
        chooseClass(dialog, "一年级五班");
        dialog.findViewById(R.id.btn_choose_class_confirm).performClick();
        toast("发布成功");
        assertTrue(practice.isFinishing());
        // The practice screen has finished, so back returns to the in-class screen whose
        // tv_release opens the history.
        screens.back();

        click(suitang, R.id.tv_release);
        SuitangHistoryActivity history = screens.next();
        ExpandableListView classes = (ExpandableListView) history.findViewById(R.id.homework_list);
        waitFor("the class given the practice", () -> shows(classes, "一年级五班"));
        // The history groups by class; expanding the first group shows the chapter's practice
        // under it.
        classes.expandGroup(0);
        Screens.settle(300);
        assertTrue(shows(classes, "2 小小的船 随堂练习"));
    }

    @Test
    public void smartPushGivesTheCountAskedOfTheChosenChapter() throws Exception {
        Screens.Teacher t = Screens.teacher("冯老师", true);
        newClass(t, "一年级六班");
        TeacherHomeworkActivity homework = fromLearningCentre(t, R.id.tv_assign);
        click(homework, R.id.btn_smart);
        // Smart push first asks for confirmation in a dialog; 确定 is found by its text because that
        // dialog's view ids are not referenced here.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SmartPushActivity smart = screens.next();

        click(smart, R.id.tv_select_chapters);
        Dialog chapters = ShadowDialog.getLatestDialog();
        ExpandableListView units = (ExpandableListView) chapters.findViewById(R.id.expandableListView);
        waitFor("the book's units", () -> shows(units, "第一单元"));
        units.expandGroup(0);
        Screens.settle(300);
        // Child 1 under the expanded first unit is its first chapter, and the next settle lets the
        // dialog close and the label update.
        units.performItemClick(units.getChildAt(1), 1, 0); // 1 秋天
        Screens.settle(100);
        assertEquals("当前选择:第一单元—1 秋天", text(smart, R.id.tv_select_chapters));
        type(smart, R.id.et_count, "3");
        click(smart, R.id.btn_create);
        SmartPreviewActivity preview = screens.next();
        ListView questions = (ListView) preview.findViewById(R.id.listView);
        // The preview holds exactly the count typed into et_count.
        assertEquals(3, questions.getAdapter().getCount());
        Screens.settle(100);
        assertEquals("收藏", ((TextView) questions.getChildAt(0).findViewById(R.id.collect_btn)).getText().toString()); // none collected yet
        click(preview, R.id.tv_release);
        screens.returnTo(preview, smart);
        // Sums the number after '*' on each type label that is shown; for example "单选题*2" with
        // "判断题*1" gives 2 + 1 = 3, which must equal the count asked.
        int shown = 0;
        for (int id : new int[] {R.id.tv_dx_count, R.id.tv_dxs_count, R.id.tv_tk_count, R.id.tv_pd_count}) {
            String count = text(smart, id);
            shown += smart.findViewById(id).isShown() ? Integer.parseInt(count.substring(count.indexOf('*') + 1)) : 0;
        }
        assertEquals(3, shown);
        // Picks a type row to open: layout_pd unless any of dx, dxs or tk is shown, in which case
        // the last shown of them in that order wins; with dx and tk shown it is layout_tk.
        int row = R.id.layout_pd;
        for (int id : new int[] {R.id.layout_dx, R.id.layout_dxs, R.id.layout_tk}) {
            row = smart.findViewById(id).isShown() ? id : row;
        }
        click(smart, row); // a type row opens the preview too, whose 换一批 asks the same chapter
        preview = screens.next();
        ListAdapter batch = ((ListView) preview.findViewById(R.id.listView)).getAdapter();
        // The adapter is kept and its first item compared by identity, so the wait ends only when
        // 换一批 has put a new object into the same adapter.
        Object first = batch.getItem(0);
        click(preview, R.id.iv_change);
        waitFor("another batch", () -> batch.getItem(0) != first);
        click(preview, R.id.tv_release);
        screens.returnTo(preview, smart);

        // Publishing from smart push uses the same class dialog and, on success, finishes the
        // smart push screen.
        click(smart, R.id.btn_publish);
        ChooseClassDialog dialog = (ChooseClassDialog) ShadowDialog.getLatestDialog();
        chooseClass(dialog, "一年级六班");
        dialog.findViewById(R.id.btn_choose_class_confirm).performClick();
        toast("发布成功");
        assertTrue(smart.isFinishing());
    }

    @Test
    public void inClassPracticeReadsTheCurriculumThatAddCourseCached() throws Exception {
        Screens.Teacher t = Screens.teacher("陈老师", true);
        Activity main = screens.signIn(t);
        screens.show(new Intent(main, AddCourseActivity.class)); // as MyCourseActivity opens it
        // AddCourseActivity stores the curriculum under the "course" key in the key_course_list
        // preferences; the wait ends once that string is non-empty.
        SharedPreferences cache = ToolSharedUtil.getDefaultSharedPreferences(main, "key_course_list");
        waitFor("the cached curriculum", () -> !cache.getString("course", "").isEmpty());
        String cached = cache.getString("course", "");
        // Closing AddCourseActivity returns to the main screen, which is then used to open
        // in-class practice.
        main = screens.back();

        Screens.settle(500);
        click(main, R.id.tv_suitang);
        TeacherHomeworkActivity suitang = screens.next();
        ExpandableListView units = (ExpandableListView) suitang.findViewById(R.id.expandableListView);
        waitFor("the book's units", () -> shows(units, "第一单元"));
        // The cached string must be unchanged after the units show, so the units came from the
        // cache rather than from a fresh load that rewrote it.
        assertEquals("read from the cache, not loaded again", cached, cache.getString("course", ""));
    }

    /** Signs the teacher in; on the learning centre, once it has loaded, taps the entry; returns TeacherHomeworkActivity. */
    private TeacherHomeworkActivity fromLearningCentre(Screens.Teacher t, int entry) {
        Activity main = screens.signIn(t);
        // The learning centre is only tapped once the class list is stored under key_class_list,
        // because the homework screens read it from there.
        waitFor("the class list", () -> !TextUtils.isEmpty(ToolSharedUtil.getString(RuntimeEnvironment.getApplication(), "key_class_list")));
        // Half a second lets the main screen finish its other loads before the entry is clicked.
        Screens.settle(500);
        click(main, entry);
        return screens.next();
    }

    /**
     * Clicks the first row whose adapter item equals the class name, passing its position as both
     * position and id; with no such row it fails the test.
     */
    private static void chooseClass(Dialog dialog, String className) {
        ListView list = (ListView) dialog.findViewById(R.id.lv_choose_class);
        for (int i = 0; i < list.getCount(); i++) {
            if (className.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no class " + className);
    }

    /** A class of grade 1 (the seed's course) made by the teacher on the stand-in; returns its id. */
    private static int newClass(Screens.Teacher t, String className) throws Exception {
        // The class is made in grade "1" of school 1, and the id is read from the portal's reply.
        JsonObject clazz = new JsonObject();
        clazz.addProperty("className", className);
        clazz.addProperty("grade", "1");
        clazz.addProperty("schoolId", 1);
        return Screens.post("clazz/createClazz", token(t), clazz).get("id").getAsInt();
    }

    /** Signs the teacher in on the stand-in (not in the app); the app's own sign-in later takes a new token. */
    private static String token(Screens.Teacher t) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("loginId", t.phone);
        login.addProperty("password", t.password);
        // Login is posted with no token; the reply's token is what the other posts use as this
        // teacher.
        return Screens.post("user/login", null, login).get("token").getAsString();
    }

    /**
     * Builds a one-element array: a JsonObject goes in as an object, anything else is cast to
     * Integer, so another type fails with ClassCastException.
     */
    private static JsonArray array(Object item) {
        JsonArray array = new JsonArray();
        if (item instanceof JsonObject) {
            array.add((JsonObject) item);
        } else {
            array.add((Integer) item);
        }
        return array;
    }

    /**
     * Every question in the body carries the fixed score of 5.
     */
    private static JsonObject question(int id) {
        JsonObject question = new JsonObject();
        question.addProperty("questionId", id);
        question.addProperty("score", 5);
        return question;
    }

    /** Clicks the view under root that shows exactly the text. */
    private static void clickText(View root, String text) {
        // A TextView whose whole text matches is clicked, and the click must have been handled.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            assertTrue(root.performClick());
            return;
        }
        // Otherwise descends into the first child that Screens.shows reports as showing the text,
        // and clicks inside it.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (shows(child, text)) {
                    clickText(child, text);
                    return;
                }
            }
        }
        // Reached when neither this view nor any child shows the text, including a non-matching
        // leaf reached by descent.
        throw new AssertionError("nothing shows " + text);
    }

    /**
     * Reads the current text of a TextView on the activity; a view of another type fails with
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
