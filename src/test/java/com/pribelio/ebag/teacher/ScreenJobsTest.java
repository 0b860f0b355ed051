/*
 * Tests that open screens directly by intent, on top of a signed-in teacher with a course, and
 * follow the screens they start. They make a paper and a homework from bank questions, create a
 * parent's child account, list and delete a student's wrong question, and join a found class by
 * its code. Data these screens cannot make is posted to the portal through Screens.post and
 * CorrectJobsTest's helpers. Every screen taken from screens.next() must be left with back() or
 * returnTo() after it finishes, or later next() calls act on the wrong activity.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.learn.ChildDataActivity;
import com.pribelio.ebag.teacher.activity.learn.CreateTaskActivity;
import com.pribelio.ebag.teacher.activity.learn.CreateZuoYeActivity;
import com.pribelio.ebag.teacher.activity.learn.MyChildActivity;
import com.pribelio.ebag.teacher.activity.learn.MyWrongTopicActivity;
import com.pribelio.ebag.teacher.activity.learn.SearchClassActivity;
import com.pribelio.ebag.teacher.activity.learn.ShijuanManageActivity;
import com.pribelio.ebag.teacher.activity.learn.TaskDetailActivity;
import com.pribelio.ebag.teacher.activity.learn.ZuoYeActivity;
import com.pribelio.ebag.teacher.activity.learn.ZuoYeListActivity;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.view.JoinClassDialog;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of screens that only the host starts, through their own code, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * A new stack is created for each test in signIn, so no test sees another's screens.
     */
    private Screens screens;

    @Before
    public void signIn() throws Exception {
        screens = new Screens();
        screens.signIn(Screens.teacher("组卷老师", true));
    }

    /**
     * Extras come as name/value pairs: ("subjectType","yw","grade","1") puts String extras
     * subjectType=yw and grade=1. An odd count throws at the last name. The screen is pushed above
     * the current top, which is paused and stopped.
     */
    private Activity start(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return screens.show(intent);
    }

    /** Adds the question showing the text to the paper or homework being made on CreateTaskActivity. */
    private static void pick(Activity create, String text) {
        ListView list = (ListView) create.findViewById(R.id.list);
        // Waits for the adapter to have items, not for them to be laid out, because rows are built
        // below straight from the adapter.
        waitFor("the questions", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list); // the row as the list shows it, scrolled to
            // Only the topic text counts, so matching text elsewhere in the row does not pick it.
            // The first match is added and the method returns.
            if (shows(row.findViewById(R.id.topic_text), text)) {
                row.findViewById(R.id.add_task_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no question shows " + text);
    }

    /** Names the paper or homework in CreateTaskDialog and saves it. */
    private static void save(String title) {
        // The latest dialog is the one the create button has just opened; the title is set before
        // saving.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.paper_title_edit)).setText(title);
        dialog.findViewById(R.id.save_btn).performClick();
        toast("创建成功");
    }

    private static boolean listShows(Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        // isShown is required because switching tabs hides this list, and text in a hidden list
        // must not count.
        return list.isShown() && shows(list, text);
    }

    @Test
    public void paperMadeFromBankQuestionsIsListedUnpublished() throws Exception {
        Activity manage = start(ShijuanManageActivity.class, "subjectType", "yw", "grade", "1");
        click(manage, R.id.add_img);
        Activity create = screens.next();
        assertTrue(create instanceof CreateTaskActivity);
        // The filter is confirmed with nothing chosen; returnTo hands its result to the create
        // screen and pops the filter.
        click(create, R.id.screening_img); // the filter opens here too, without a book
        Activity filter = screens.next();
        click(filter, R.id.confirm_btn);
        screens.returnTo(filter, create);
        pick(create, "秋天的景物");
        click(create, R.id.create_btn);
        save("秋天单元测验");
        // Saving finishes the create screen; back() returns to the paper list, which is expected
        // to reload.
        assertTrue(create.isFinishing());
        Activity back = screens.back();
        waitFor("the new paper", () -> listShows(back, R.id.shijuan_list, "秋天单元测验"));
        click(back, R.id.tab_grade2); // 已发布: it is not assigned to a class yet
        waitFor("the published list", () -> !back.findViewById(R.id.shijuan_list).isShown());

        for (int i = 1; i <= 10; i++) { // ten more, so the papers fill more than one page
            // Each paper has the title 练习卷1 to 练习卷10, subjectType yw and one question with id 101.
            // It uses the token the app stored, so the papers belong to the signed-in teacher.
            JsonObject vo = new JsonObject();
            vo.addProperty("title", "练习卷" + i);
            vo.addProperty("subjectType", "yw");
            JsonObject question = new JsonObject();
            question.addProperty("questionId", 101);
            JsonObject paper = new JsonObject();
            paper.add("examPaperVo", vo);
            paper.add("questions", new com.google.gson.JsonArray());
            paper.getAsJsonArray("questions").add(question);
            Screens.post("exam/createExamPaper", StorageUtil.getInstance().getJsonToken(back), paper);
        }
        click(back, R.id.tab_grade1);
        ListView papers = (ListView) back.findViewById(R.id.shijuan_list);
        // With eleven papers the first page holds ten. The test expects the earliest paper,
        // 秋天单元测验, only after pulling up, as item 10.
        waitFor("the first page", () -> papers.isShown() && papers.getCount() == 10);
        QuestionBankJobTest.pullUp(papers, back.findViewById(R.id.pullRefresh));
        waitFor("the next page", () -> papers.getCount() == 11 && shows(papers.getAdapter().getView(10, null, papers), "秋天单元测验"));
    }

    @Test
    public void homeworkMadeOfPartsIsListedThenDeleted() {
        Activity list = start(ZuoYeListActivity.class, "subjectType", "yw", "grade", "1");
        click(list, R.id.add_img);
        Activity hub = screens.next();
        assertTrue(hub instanceof CreateZuoYeActivity);
        // The empty hub refuses to create anything.
        click(hub, R.id.create_btn);
        toast("至少布置一种作业");
        click(hub, R.id.exercise_rl);
        Activity create = screens.next();
        pick(create, "天气凉了");
        click(create, R.id.create_btn); // 确定: back to the hub with the exercise part
        assertTrue(create.isFinishing());
        // No result is handed over here; the hub keeps the exercise part, as the create click
        // below shows by getting as far as the dialog.
        screens.back();
        click(hub, R.id.create_btn);
        save("秋天练习");
        assertTrue(hub.isFinishing());
        Activity back = screens.back();
        waitFor("the new homework", () -> listShows(back, R.id.listview, "秋天练习"));

        Screens.choose(back, R.id.listview, "秋天练习");
        Activity detail = screens.next();
        assertTrue(detail instanceof TaskDetailActivity);
        ListView questions = (ListView) detail.findViewById(R.id.listview);
        waitFor("its question", () -> questions.getAdapter().getCount() == 1
                && shows(questions.getAdapter().getView(0, null, questions), "天气凉了"));
        // ZuoYeActivity is started directly with the detail screen's id extra and is pushed above
        // it.
        Activity parts = start(ZuoYeActivity.class, "id", detail.getIntent().getStringExtra("id"));
        click(parts, R.id.exercise_text);
        click(parts, R.id.zw_rl); // 作文, of which it has none
        // The started screen is closed at once and back() returns to the parts screen.
        screens.next().finish();
        screens.back();
        click(parts, R.id.speak_text); // 口语: a recording that does not play can be tried again
        Screens.settle(300);
        // The first click starts recording and the second stops it. The file path is the toast
        // text after the 保存录音 prefix.
        click(parts, R.id.record_img);
        click(parts, R.id.record_img);
        String file = ShadowToast.getTextOfLatestToast().substring("保存录音".length());
        // The media player shadow throws IOException for that file, so every play attempt fails.
        // Two clicks must log 播放失败 twice under SpeakFragment, which shows a second attempt still
        // runs.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreadable"));
        click(parts, R.id.play_pause_text);
        click(parts, R.id.play_pause_text);
        assertEquals(2, ShadowLog.getLogsForTag("SpeakFragment").stream().filter(log -> log.msg.equals("播放失败")).count());
        parts.finish();
        screens.back();
        click(detail, R.id.delete_btn);
        toast("删除成功");
        assertTrue(detail.isFinishing());
        Activity after = screens.back();
        // Deleting the only homework leaves the empty-list view.
        waitFor("the empty list", () -> after.findViewById(R.id.no_data_rl).isShown());
        click(after, R.id.add_img);
        Activity next = screens.next();
        click(next, R.id.create_btn);
        toast("至少布置一种作业"); // the next homework starts empty
        click(next, R.id.write_rl); // a writing part alone is enough
        Activity write = screens.next();
        type(write, R.id.title_edit, "写生字");
        type(write, R.id.require_edit, "每个写三遍");
        type(write, R.id.main_point_edit, "笔顺");
        click(write, R.id.confirm_btn);
        screens.back();
        click(next, R.id.create_btn);
        save("生字书写");
    }

    @Test
    public void parentMakesAChildAccountAndSeesTheChild() {
        Activity mine = start(MyChildActivity.class);
        click(mine, R.id.generate_but);
        // An empty nickname is refused before any account is made.
        toast("昵称不能为空!");
        type(mine, R.id.nickname_edt, "小明");
        type(mine, R.id.pws_edt, "child1");
        click(mine, R.id.generate_but);
        waitFor("the account dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A second MyChildActivity is started on top, so it loads the child list anew.
        Activity again = start(MyChildActivity.class);
        waitFor("the child", () -> shows(again.findViewById(R.id.child_list), "小明"));
        Screens.choose(again, R.id.child_list, "小明");
        Activity data = screens.next();
        assertTrue(data instanceof ChildDataActivity);
        // The ebag number shown must contain the userId extra the screen was started with.
        waitFor("the child's ebag number (the stand-in's is the id)", () -> shows(data.findViewById(R.id.child_ebag_No), data.getIntent().getStringExtra("userId")));
        assertFalse(data.isFinishing());
    }

    @Test
    public void studentsWrongQuestionsAreListedAndOneDeleted() throws Exception {
        Screens.Teacher t = Screens.teacher("错题老师", true);
        String teacher = CorrectJobsTest.token(t);
        // The class name takes the phone's last four digits: 13900012345 gives substring(7) =
        // 2345, so the name is 一年级2345班 and is unique to this teacher.
        JsonObject clazz = CorrectJobsTest.newClass(teacher, "一年级" + t.phone.substring(7) + "班");
        String student = CorrectJobsTest.student("小华", clazz);
        CorrectJobsTest.homework(teacher, clazz);
        CorrectJobsTest.answer(student, "B", "弯弯的小路"); // the single choice is wrong: 0 of 5
        CorrectJobsTest.correctAll(teacher, "2", 0, "再想想"); // the application question: 0 of 10
        // The student's mobile comes from its user info, and the test signs in as the student so
        // the wrong-question list is that student's.
        String phone = Screens.post("user/getUserInfo", student, new JsonObject()).get("mobile").getAsString();
        screens.signIn(new Screens.Teacher(phone, "secret1", "小华")); // the student signs in
        click(start(MyWrongTopicActivity.class), R.id.chinese_ll);
        Activity wrong = screens.next();
        waitFor("the application question", () -> shows(wrong.findViewById(R.id.cuoti_list), "用“弯弯的”说一句话"));
        // In this list, collect_btn deletes the wrong question. The choice question must disappear
        // while the application question stays.
        click(Screens.row(wrong, R.id.cuoti_list, "读音是").findViewById(R.id.collect_btn));
        toast("删除成功！");
        waitFor("the choice gone", () -> !shows(wrong.findViewById(R.id.cuoti_list), "读音是"));
        assertTrue(shows(wrong.findViewById(R.id.cuoti_list), "用“弯弯的”说一句话"));
    }

    @Test
    public void classFoundIsJoinedWithTheCodeItShows() throws Exception {
        Screens.Teacher head = Screens.teacher("班主任", true);
        String name = "一年级" + head.phone.substring(7) + "班";
        String token = CorrectJobsTest.token(head);
        String code = CorrectJobsTest.newClass(token, name).get("teacherCode").getAsString();
        // A second class with the same digits but another grade must not match the search below.
        CorrectJobsTest.newClass(token, "二年级" + head.phone.substring(7) + "班");
        Activity search = start(SearchClassActivity.class);
        // The search text drops the final 班, so 一年级2345班 becomes 一年级2345. It still contains the
        // grade, so exactly one class is found.
        type(search, R.id.search_edit, name.substring(0, name.length() - 1));
        click(search, R.id.search_but);
        ListView found = (ListView) search.findViewById(R.id.class_list);
        waitFor("only the class searched for", () -> found.getCount() == 1);
        View row = Screens.row(search, R.id.class_list, name);
        assertTrue(shows(row, "验证码：" + code));
        click(row.findViewById(R.id.join_btn));
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(join instanceof JoinClassDialog && join.isShowing());
        ((EditText) join.findViewById(R.id.class_code_edit)).setText(code);
        join.findViewById(R.id.join_btn).performClick();
        toast("加入成功！");
    }
}
