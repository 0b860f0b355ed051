/*
 * Runs the teacher's correcting screens under Robolectric against the backend that Screens calls.
 * Each test first builds its data with direct JSON calls: a teacher token, a class, students who
 * join by its student code, a homework or exam paper, and the students' submitted answers. It then
 * signs the teacher into the app and walks the screens with the Screens helpers. Finally it checks
 * the scores the backend kept through the same calls. The helpers below fall into two groups:
 * static request builders, and view finders that walk a view tree or the window list of
 * WindowManagerGlobal.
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
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.CorrectedHomeworkActivity;
import com.pribelio.ebag.teacher.activity.NoCorrectionsHomeworkActivity;
import com.pribelio.ebag.teacher.activity.SetVolumeActivity;
import com.pribelio.ebag.teacher.activity.learn.BatchCorrectActivity;
import com.pribelio.ebag.teacher.activity.learn.ExamPaperActivity;
import com.pribelio.ebag.teacher.activity.teacher.TeacherHomeworkActivity;
import com.pribelio.ebag.teacher.activity.CorrectHomeworkActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperDetailActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperDictationActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseYyActivity;
import com.pribelio.ebag.teacher.activity.learn.OralActivity;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.widget.RoundProgressBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The correcting jobs against the portal stand-in: students answer through its calls, the teacher corrects in the app. */
@RunWith(RobolectricTestRunner.class)
public class CorrectJobsTest {
    /**
     * Serves as the test's screen stack: next() is taken after each click that starts a screen,
     * and returnTo or back steps down again.
     */
    private final Screens screens;

    public CorrectJobsTest() throws Exception {
        // JUnit builds a new instance for each test method, so no test shares this Screens with
        // another.
        screens = new Screens();
    }

    @Test
    public void gradeHomeworkPartByPart() throws Exception {
        // With true the sign-in leads to the main screen that fromLearningCentre clicks on;
        // CourseTest passes false and lands on AddCourseActivity instead.
        Screens.Teacher t = Screens.teacher("钱老师", true);
        String token = token(t);
        // The class name is 一年级 plus the teacher phone's digits from index 7, then 班.
        JsonObject clazz = newClass(token, "一年级" + t.phone.substring(7) + "班");
        String xiaoming = student("小明", clazz);
        homework(token, clazz);
        // A is the right choice: the exercise bar shows its 5 points before any grading.
        answer(xiaoming, "A", "弯弯的小路");

        Activity learn = fromLearningCentre(t, R.id.tv_student_zuoye);
        CorrectHomeworkActivity correct = openStudent(learn, "小明");
        // The part rows appear only once the paper has loaded, so nothing is clicked before then.
        waitFor("the homework's parts", () -> correct.findViewById(R.id.layout_write).isShown());
        assertEquals(5, progress(correct, R.id.progress_exercise)); // the single choice, scored on submitting
        click(correct, R.id.tv_release);
        toast("请给书写作业打分"); // nothing is sent while a part has no score

        // Each of the five parts is opened, scored through its title-bar dialog and left with
        // returnTo; the 90, 80, 85, 70 and 60 reappear in the stored total.
        click(correct, R.id.layout_write);
        WorkpaperDetailActivity write = screens.next();
        score(write, "90");
        screens.returnTo(write, correct);
        click(correct, R.id.layout_spoken);
        OralActivity spoken = screens.next();
        score(spoken, "80");
        screens.returnTo(spoken, correct);
        click(correct, R.id.layout_composition);
        WorkpaperDetailActivity composition = screens.next();
        score(composition, "85");
        screens.returnTo(composition, correct);
        click(correct, R.id.layout_recite);
        WorkpaperDictationActivity recite = screens.next();
        score(recite, "70");
        screens.returnTo(recite, correct);
        click(correct, R.id.layout_dictation);
        WorkpaperDictationActivity dictation = screens.next();
        score(dictation, "60");
        screens.returnTo(dictation, correct);

        // The application question sits under the exercise part and is reached through
        // ll_exercise_yy.
        click(correct, R.id.layout_exercise);
        WorkpaperExerciseActivity exercise = screens.next();
        click(exercise, R.id.ll_exercise_yy);
        WorkpaperExerciseYyActivity yy = screens.next();
        // The pager shows the application text the student typed in answer().
        assertTrue(shows(yy.findViewById(R.id.contentPager), "弯弯的小路"));
        score(yy, "12");
        toast("请输入正确的分数"); // more than the question's 10
        score(yy, "8");
        // btn_yy_next ends the application screen, which returns to the exercise list.
        click(yy, R.id.btn_yy_next);
        screens.returnTo(yy, exercise);
        click(exercise, R.id.back_text);
        screens.returnTo(exercise, correct);
        // 13 = 5 for the right choice + 8 for the application.
        assertEquals(13, progress(correct, R.id.progress_exercise));
        click(correct, R.id.layout_exercise); // scoring the application again replaces its score
        exercise = screens.next();
        click(exercise, R.id.ll_exercise_yy);
        yy = screens.next();
        score(yy, "6");
        click(yy, R.id.btn_yy_next);
        screens.returnTo(yy, exercise);
        click(exercise, R.id.back_text);
        screens.returnTo(exercise, correct);
        // 11 = 5 + 6: the second score replaced the 8 instead of adding to it.
        assertEquals(11, progress(correct, R.id.progress_exercise));
        assertEquals(70, progress(correct, R.id.progress_recite));

        type(correct, R.id.edit_teacher_comment, "字写得很工整");
        click(correct, R.id.tv_release);
        // 提交 is found in whichever window shows it, here the confirm popup that tv_release opened.
        clickInPopup("提交");
        toast("保存成功");
        // After saving, the correcting screen closes back to the learning-centre list.
        screens.returnTo(correct, learn);
        ExpandableListView list = learn.findViewById(R.id.homework_list);
        // A corrected paper drops out of the list of papers still to correct.
        assertFalse(shows(list, "小明"));

        // The app's own token, stored by its sign-in, reads the report that the app's correction
        // wrote.
        JsonObject kept = report(StorageUtil.getInstance().getJsonToken(RuntimeEnvironment.getApplication()), correct);
        // 396 = 90 + 80 + 85 + 70 + 60 + 11: the five parts plus the exercise score.
        assertEquals("396", kept.get("score").getAsString());
        assertEquals(90, kept.get("sxScore").getAsInt());
        assertEquals(11, kept.get("lxScore").getAsInt());
        assertEquals("字写得很工整", kept.get("remark").getAsString());
    }

    @Test
    public void reportOfGradedHomeworkShowsTheScores() throws Exception {
        Screens.Teacher t = Screens.teacher("孙老师", true);
        String token = token(t);
        JsonObject clazz = newClass(token, "一年级" + t.phone.substring(7) + "班");
        String xiaohong = student("小红", clazz);
        homework(token, clazz);
        // B is the wrong choice, so the single choice keeps 0.
        answer(xiaohong, "B", "弯弯的月亮");
        // Type "2" picks homework. Every question still unscored after submitting gets 90: the
        // application and the five parts, but not the single choice scored on submitting.
        correctAll(token, "2", 90, "要多读书");

        Activity learn = fromLearningCentre(t, R.id.tv_student_zuoye);
        // On this list screen tv_release opens the list of papers already corrected.
        click(learn, R.id.tv_release);
        Activity corrected = screens.next();
        CorrectedHomeworkActivity report = openStudent(corrected, "小红");
        // The report is checked only after its writing bar shows the stored 90.
        waitFor("the report", () -> progress(report, R.id.progress_write) == 90);
        assertEquals(0 + 90, progress(report, R.id.progress_exercise)); // the wrong choice 0, the application 90
        assertEquals(90, progress(report, R.id.progress_dictation));
        // 540 = six questions at 90 each; the wrong choice adds 0.
        assertEquals(90 * 6, progress(report, R.id.progress_score));
        assertEquals("要多读书", ((TextView) report.findViewById(R.id.edit_teacher_comment)).getText().toString());
        // The comment field only shows the remark in the report.
        assertFalse(report.findViewById(R.id.edit_teacher_comment).isEnabled());
    }

    @Test
    public void buildExamPaperAndAssignItToAClass() throws Exception {
        Screens.Teacher t = Screens.teacher("李老师", true);
        String token = token(t);
        String className = "一年级" + t.phone.substring(7) + "班";
        JsonObject clazz = newClass(token, className);
        String xiaogang = student("小刚", clazz);

        // tv_exam_manager opens the teacher's paper list, whose tv_release starts building a new
        // paper.
        TeacherHomeworkActivity papers = (TeacherHomeworkActivity) fromLearningCentre(t, R.id.tv_exam_manager);
        click(papers, R.id.tv_release);
        SetVolumeActivity build = screens.next();
        // findViewById returns null until the question bank has rows, since btn_add_task lives
        // inside a row.
        waitFor("the bank's questions", () -> build.findViewById(R.id.btn_add_task) != null);
        // Creating a paper with no question chosen is refused with a toast.
        click(build, R.id.create_btn);
        toast("试题不能为空");
        assertTrue(shows(build.findViewById(R.id.listview), "“秋天”的“秋”读音是"));
        // findViewById finds the first btn_add_task in the tree, so the first question is added.
        build.findViewById(R.id.btn_add_task).performClick(); // the first question
        ListView bank = build.findViewById(R.id.listview);
        // Position 0 is the pull-down header. The row object is kept so a reload can be noticed
        // once the adapter holds a different object.
        Object first = bank.getItemAtPosition(1); // under the pull-down header
        click(build, R.id.image_screening); // the list loaded again keeps it chosen
        Activity filter = screens.next();
        // The filter screen fills screening_layout only after its options load; confirming earlier
        // could pass no filter.
        waitFor("the filters", () -> ((ViewGroup) filter.findViewById(R.id.screening_layout)).getChildCount() > 0);
        click(filter, R.id.confirm_btn);
        screens.returnTo(filter, build);
        // A different object at position 1 means the adapter was refilled.
        waitFor("the list loaded again", () -> bank.getItemAtPosition(1) != first);
        // A row that offers 移出试卷 is still in the paper after the reload.
        assertTrue(shows(bank.getAdapter().getView(1, null, bank), "移出试卷"));
        click(build, R.id.create_btn);
        // The paper's details ask for time and name in a dialog that create_btn opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_exam_time)).setText("40");
        // Saving with a time but no name is refused.
        assertTrue(find(dialog.getWindow().getDecorView(), "保存试卷").performClick());
        toast("试卷名称不能为空");
        ((EditText) dialog.findViewById(R.id.edit_exam_name)).setText("第一单元测验");
        assertTrue(find(dialog.getWindow().getDecorView(), "保存试卷").performClick());
        toast("创建试题成功");
        screens.returnTo(build, papers);
        ListView list = papers.findViewById(R.id.listview);
        waitFor("the new paper", () -> shows(list, "第一单元测验"));
        // The list shows the 40 typed as the exam time.
        assertTrue(shows(list, "考试时间 : 40分钟"));

        // find returns the first shown 发布 in view order, which is the new paper's row as it is the
        // teacher's only paper.
        View release = find(list, "发布");
        assertTrue(release.performClick());
        // The class chooser is a popup window, found among all windows by its lv_choose_class
        // list.
        ListView classes = (ListView) popup(R.id.lv_choose_class).findViewById(R.id.lv_choose_class);
        for (int i = 0; i < classes.getCount(); i++) {
            if (className.equals(classes.getItemAtPosition(i))) {
                // Only the row whose item equals the class name is clicked; the adapter items
                // compare as strings.
                classes.performItemClick(classes.getChildAt(i), i, i);
            }
        }
        // The popup is looked up again, since a class click may have redrawn it.
        assertTrue(popup(R.id.lv_choose_class).findViewById(R.id.btn_choose_class_confirm).performClick());
        toast("发布成功");
        // The student's first listed paper is the one just assigned; its title proves the
        // assignment reached the class.
        JsonObject paper = post("exam/getStudentExamPaperList", xiaogang, new JsonObject()).getAsJsonArray("studentExamList").get(0).getAsJsonObject();
        assertEquals("第一单元测验", paper.getAsJsonObject("examPaperVo").get("title").getAsString());
    }

    @Test
    public void gradeExamPaperThenSeeItAmongTheGraded() throws Exception {
        Screens.Teacher t = Screens.teacher("周老师", true);
        String token = token(t);
        JsonObject clazz = newClass(token, "一年级" + t.phone.substring(7) + "班");
        String xiaoli = student("小丽", clazz);
        // A paper with the single choice at 5 and the application at 10, assigned to the class.
        examPaper(token, clazz, "期中考试");
        answer(xiaoli, "A", "弯弯的小河");

        TeacherHomeworkActivity exams = (TeacherHomeworkActivity) fromLearningCentre(t, R.id.tv_student_exam);
        NoCorrectionsHomeworkActivity correct = openStudent(exams, "小丽");
        // Waits 500 ms so btn_detail can open the loaded paper.
        Screens.settle(500);
        click(correct, R.id.btn_detail);
        ExamPaperActivity paper = screens.next();
        // tv_dx_sum counts the single-choice questions: one.
        assertEquals("1道", ((TextView) paper.findViewById(R.id.tv_dx_sum)).getText().toString());
        click(paper, R.id.yy_rl);
        WorkpaperExerciseYyActivity yy = screens.next();
        score(yy, "7");
        click(yy, R.id.btn_yy_next);
        screens.returnTo(yy, paper);
        // After scoring, tv_yy_sum shows the points given and the question count.
        assertEquals("7 分 1道", ((TextView) paper.findViewById(R.id.tv_yy_sum)).getText().toString());
        // commit_btn hands the paper screen's scores back to the correcting screen.
        click(paper, R.id.commit_btn);
        screens.returnTo(paper, correct);
        assertEquals(12, progress(correct, R.id.progress_score)); // 5 for the right choice, 7 given
        type(correct, R.id.edit_teacher_comment, "继续努力");
        click(correct, R.id.tv_release);
        clickInPopup("提交");
        toast("保存成功");
        // A saved correction finishes the screen; back then shows the exam list again.
        assertTrue(correct.isFinishing());
        screens.back();
        // The list reloads on return; the graded paper must leave it.
        waitFor("no paper left to grade", () -> !shows(exams.findViewById(R.id.homework_list), "小丽"));

        // tv_release on the exam list opens the graded papers.
        click(exams, R.id.tv_release);
        Activity graded = screens.next();
        NoCorrectionsHomeworkActivity report = openStudent(graded, "小丽");
        // The graded report must show the stored total of 12 before its remark is checked.
        waitFor("the report", () -> progress(report, R.id.progress_score) == 12);
        assertEquals("继续努力", ((TextView) report.findViewById(R.id.edit_teacher_comment)).getText().toString());
        click(report, R.id.btn_detail); // the paper, shown only: its 提交 leaves the report's score
        ExamPaperActivity shown = screens.next();
        click(shown, R.id.commit_btn);
        screens.returnTo(shown, report);
        assertEquals(12, progress(report, R.id.progress_score));
    }

    @Test
    public void batchCorrectEveryStudentsAnswers() throws Exception {
        Screens.Teacher t = Screens.teacher("吴老师", true);
        String token = token(t);
        String className = "一年级" + t.phone.substring(7) + "班";
        JsonObject clazz = newClass(token, className);
        String daming = student("大明", clazz);
        String xiaomei = student("小美", clazz);
        // Homework with only the two bank questions: no homeworkType and no questionVos, unlike
        // homework().
        JsonObject body = new JsonObject();
        JsonArray classIds = new JsonArray();
        classIds.add(clazz.get("id"));
        body.add("classIds", classIds);
        body.addProperty("subjectType", "yw");
        body.addProperty("grade", "1");
        JsonArray questions = new JsonArray();
        for (int id : new int[] {101, 106}) {
            JsonObject question = new JsonObject();
            question.addProperty("questionId", id);
            question.addProperty("score", id == 101 ? 5 : 10);
            questions.add(question);
        }
        body.add("questions", questions);
        post("exam/createAndAssignHomework", token, body);
        // 大明 picks the right A and 小美 the wrong C, so their choice points are 5 and 0.
        answer(daming, "A", "弯弯的小路");
        answer(xiaomei, "C", "弯弯的小桥");

        // btn_correct_homework opens the class-grouped list of homework waiting for correction.
        TeacherHomeworkActivity batch = (TeacherHomeworkActivity) fromLearningCentre(t, R.id.btn_correct_homework);
        ExpandableListView classes = batch.findViewById(R.id.homework_list);
        waitFor("the class's homework", () -> shows(classes, className));
        // Group 0 is the only class; its child holds a nested ListView of that class's homework.
        classes.expandGroup(0);
        Screens.settle(300);
        ListView homework = (ListView) classes.findViewById(R.id.lv_homework);
        assertTrue(shows(homework, "未批改作业1"));
        // Clicking the first homework row starts BatchCorrectActivity on its first question.
        homework.performItemClick(homework.getChildAt(0), 0, 0);
        BatchCorrectActivity correct = screens.next();
        waitFor("the first question", () -> shows(correct.findViewById(R.id.viewpager), "大明"));
        assertTrue(shows(correct.findViewById(R.id.viewpager), "云书包自动判断")); // the single choice
        // tv_confirm moves from the single choice, marked automatically, to the application
        // question.
        click(correct, R.id.tv_confirm);
        Screens.settle(300);
        // Each student's row offering 打分 opens a score dialog: 9 for 大明, 6 for 小美.
        for (String student : new String[] {"大明", "小美"}) {
            View row = row(correct.findViewById(R.id.viewpager), student, "打分");
            assertTrue(row.findViewById(R.id.tv_score).performClick());
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_score)).setText("大明".equals(student) ? "9" : "6");
            assertTrue(dialog.findViewById(R.id.btn_confirm_dialog).performClick());
            Screens.settle(100);
        }
        // Moving on from the last question turns tv_confirm into 完成, and a further click submits.
        click(correct, R.id.tv_confirm);
        Screens.settle(300);
        assertEquals("完成", ((TextView) correct.findViewById(R.id.tv_confirm)).getText().toString());
        click(correct, R.id.tv_confirm);
        toast("提交成功");
        assertTrue(correct.isFinishing());
        screens.back();
        // The list is done only when the empty view is shown and the class group has gone.
        waitFor("no homework left", () -> batch.findViewById(R.id.tv_empty).isShown() && !shows(classes, className));

        String app = StorageUtil.getInstance().getJsonToken(RuntimeEnvironment.getApplication());
        JsonObject graded = new JsonObject();
        // Type "2" lists homework papers; both students' papers must be there.
        graded.addProperty("type", "2");
        graded.addProperty("score", "20");
        JsonArray papers = post("exam/searchStudentExamList", app, graded).getAsJsonArray("studentExamList");
        assertEquals(2, papers.size());
        for (JsonElement item : papers) {
            JsonObject request = new JsonObject();
            request.addProperty("studentPaperId", item.getAsJsonObject().get("id").getAsString());
            JsonObject kept = post("exam/getExamPaperReport", app, request).getAsJsonObject("studentExamPaper");
            // 14 = 5 for the right choice + 9; 6 = 0 for the wrong choice + 6.
            assertEquals("大明".equals(item.getAsJsonObject().get("studentName").getAsString()) ? "14" : "6", kept.get("score").getAsString());
        }
    }

    // ---- the teacher's and students' calls on the stand-in

    /** Signs the teacher in on the stand-in (not in the app, whose own sign-in later takes a new token). */
    static String token(Screens.Teacher t) throws Exception {
        // Logs in on the backend with the teacher's phone and password, so no token from the app
        // is needed.
        JsonObject login = new JsonObject();
        login.addProperty("loginId", t.phone);
        login.addProperty("password", t.password);
        // Login is called with a null token; the reply carries the new token.
        return post("user/login", null, login).get("token").getAsString();
    }

    /** A first-grade class of the teacher (the seed's course); returns it with its invite codes. */
    static JsonObject newClass(String token, String className) throws Exception {
        JsonObject clazz = new JsonObject();
        clazz.addProperty("className", className);
        clazz.addProperty("grade", "1");
        // schoolId 1 is sent as a fixed value with every class created here.
        clazz.addProperty("schoolId", 1);
        return post("clazz/createClazz", token, clazz);
    }

    /** A student who joins the class by its student code; returns the student's token. */
    static String student(String nickname, JsonObject clazz) throws Exception {
        JsonObject user = new JsonObject();
        // A fresh phone number makes each student a new account.
        user.addProperty("loginId", Screens.newPhone());
        user.addProperty("password", "secret1");
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", "student");
        String token = post("user/registerUser", null, user).get("token").getAsString();
        JsonObject join = new JsonObject();
        // The student joins by the studentCode that createClazz returned with the class.
        join.add("studentCode", clazz.get("studentCode"));
        post("clazz/joinClass", token, join);
        return token;
    }

    /** Chinese homework for the class as ChooseClassDialog sends it: a single choice, an application question, and writing, reading aloud, composition, recital and dictation. */
    static void homework(String token, JsonObject clazz) throws Exception {
        JsonObject body = new JsonObject();
        JsonArray classIds = new JsonArray();
        classIds.add(clazz.get("id"));
        body.add("classIds", classIds);
        body.addProperty("subjectType", "yw");
        body.addProperty("grade", "1");
        // homeworkType 1 is the only field this body adds beyond the batch test's homework body.
        body.addProperty("homeworkType", 1);
        JsonArray questions = new JsonArray();
        // Question 101 is the single choice at 5 points and 106 the application at 10, as the
        // progress checks show.
        for (int id : new int[] {101, 106}) {
            JsonObject question = new JsonObject();
            question.addProperty("questionId", id);
            question.addProperty("score", id == 101 ? 5 : 10);
            questions.add(question);
        }
        body.add("questions", questions);
        JsonArray parts = new JsonArray();
        // One part per type code, each with the same requirements and content.
        for (String type : new String[] {"sx", "ld", "zw", "mx", "tx"}) {
            JsonObject part = new JsonObject();
            part.addProperty("questionType", type);
            part.addProperty("requirements", "认真完成");
            part.addProperty("content", "秋天");
            parts.add(part);
        }
        body.add("questionVos", parts);
        post("exam/createAndAssignHomework", token, body);
    }

    /** The student answers the newest paper given (choice and application answers as typed; the other parts as the student app uploads them) and submits it. */
    static void answer(String token, String choice, String application) throws Exception {
        // The student's list is taken to hold the newest paper first.
        JsonObject paper = post("exam/getStudentExamPaperList", token, new JsonObject()).getAsJsonArray("studentExamList").get(0).getAsJsonObject();
        JsonObject detail = new JsonObject();
        detail.add("paperId", paper.get("examPaperId"));
        JsonObject answers = new JsonObject();
        for (JsonElement item : post("exam/getStudentExamPaperDetail", token, detail).getAsJsonArray("questionList")) {
            JsonObject question = item.getAsJsonObject();
            String type = question.get("questionType").getAsString();
            // Answers are keyed by question id. dx takes the choice and yy the application text.
            // zw takes a fixed composition. mx and tx take 秋___ followed by an image address. Any
            // other type takes an image address.
            answers.addProperty(question.get("id").getAsString(), "dx".equals(type) ? choice : "yy".equals(type) ? application
                    : "zw".equals(type) ? "秋天来了，树叶黄了。" : "mx".equals(type) || "tx".equals(type) ? "秋___http://oss.example/" + type + ".png"
                    : "http://oss.example/" + type + ".png");
        }
        JsonObject save = new JsonObject();
        // Saving the answers comes before submitting; both use the student paper's id.
        save.add("studentExamPaperId", paper.get("id"));
        save.add("answer", answers);
        post("exam/saveHomework", token, save);
        JsonObject submit = new JsonObject();
        submit.add("sutdentExamPaperId", paper.get("id"));
        post("exam/submitExamPaper", token, submit);
    }

    /** The teacher corrects every submitted paper of the type ("2" homework, "1" exam) in full: each part not scored on submitting gets the score. */
    static void correctAll(String token, String type, int score, String remark) throws Exception {
        JsonObject search = new JsonObject();
        search.addProperty("type", type);
        // Each paper of the type found by the teacher's search is corrected in turn.
        for (JsonElement item : post("exam/searchStudentExamList", token, search).getAsJsonArray("studentExamList")) {
            JsonObject request = new JsonObject();
            request.addProperty("studentPaperId", item.getAsJsonObject().get("id").getAsString());
            JsonObject scores = new JsonObject();
            for (JsonElement question : post("exam/getQuestionByPaperIdForCorrect", token, request).getAsJsonArray("questionList")) {
                // A studentScore below 0 marks a question not scored on submitting; the others
                // keep their score.
                if (question.getAsJsonObject().get("studentScore").getAsInt() < 0) {
                    scores.addProperty(question.getAsJsonObject().get("id").getAsString(), String.valueOf(score));
                }
            }
            // correctResult goes as a JSON string mapping question id to score, not as a nested
            // object.
            request.addProperty("correctResult", scores.toString());
            request.addProperty("remark", remark);
            // call is used rather than post so the reply's code can be checked; 200 means the
            // correction was accepted.
            assertEquals("200", call("exam/correctStudentPaper", token, request).get("code").getAsString());
        }
    }

    /** An exam paper (the single choice and the application question) made by the teacher and assigned to the class. */
    private static JsonObject examPaper(String token, JsonObject clazz, String title) throws Exception {
        JsonObject vo = new JsonObject();
        vo.addProperty("title", title);
        vo.addProperty("examTime", "40");
        // The total 15 equals the 5 and 10 given to the two questions below.
        vo.addProperty("score", 15);
        vo.addProperty("grade", "1");
        vo.addProperty("subjectType", "yw");
        JsonObject body = new JsonObject();
        body.add("examPaperVo", vo);
        JsonArray questions = new JsonArray();
        for (int id : new int[] {101, 106}) {
            JsonObject question = new JsonObject();
            question.addProperty("questionId", id);
            question.addProperty("score", id == 101 ? 5 : 10);
            questions.add(question);
        }
        body.add("questions", questions);
        JsonObject paper = post("exam/createExamPaper", token, body);
        JsonObject assign = new JsonObject();
        assign.add("classId", clazz.get("id"));
        assign.add("examPaperId", paper.get("id"));
        // Assigning must answer code 200 before any student can see the paper.
        assertEquals("200", call("exam/assignExamPaper", token, assign).get("code").getAsString());
        return paper;
    }

    /** A call the stand-in answers with an object. */
    private static JsonObject post(String path, String token, JsonObject body) throws Exception {
        // Yields the object the backend replies with, as returned by Screens.post.
        return Screens.post(path, token, body).getAsJsonObject();
    }

    /** Calls the stand-in as the app does; returns its whole reply {code, message, body}. */
    private static JsonObject call(String path, String token, JsonObject body) throws Exception {
        return Screens.call(path, token, body);
    }

    /** The report of the student's paper the correcting screen showed, as the stand-in keeps it. */
    private static JsonObject report(String token, Activity correcting) throws Exception {
        // The correcting screen was started with a StudentExam under the "student" extra; its ids
        // name the report to fetch.
        com.pribelio.ebag.teacher.bean.StudentExam exam = (com.pribelio.ebag.teacher.bean.StudentExam) correcting.getIntent().getExtras().get("student");
        JsonObject body = new JsonObject();
        body.addProperty("studentPaperId", String.valueOf(exam.getId()));
        body.addProperty("paperId", String.valueOf(exam.getExamPaperVo().getId()));
        return post("exam/getExamPaperReport", token, body).getAsJsonObject("studentExamPaper");
    }

    // ---- the app's screens

    /** Signs the teacher in and opens an entry of the learning centre once it has loaded. */
    private Activity fromLearningCentre(Screens.Teacher t, int entry) {
        // signIn returns the main screen after the app's own login.
        Activity main = screens.signIn(t);
        // The learning-centre entries need the class list, which the app saves under
        // key_class_list in shared preferences.
        waitFor("the class list", () -> !TextUtils.isEmpty(ToolSharedUtil.getString(RuntimeEnvironment.getApplication(), "key_class_list")));
        // Waits a further 500 ms so the main screen can finish loading before the entry is
        // clicked.
        Screens.settle(500);
        click(main, entry);
        return screens.next();
    }

    /** Opens the student's paper in the class-grouped list of the screen. */
    private <T extends Activity> T openStudent(Activity screen, String student) {
        ExpandableListView list = screen.findViewById(R.id.homework_list);
        // Groups are expanded again on each poll, since they may arrive after the first poll.
        waitFor("the students' papers", () -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                list.expandGroup(i);
            }
            return shows(list, student);
        });
        // Only laid-out children are searched; the flat position is the first visible position
        // plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), student)) {
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick gets the row's id too, so the list's click listener sees the
                // same arguments as a tap.
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return screens.next();
            }
        }
        // Reaching here means the student shows in the list but in no laid-out child.
        throw new AssertionError("no paper of " + student);
    }

    /** Gives the score in the screen's scoring dialog (its title bar button). */
    private static void score(Activity screen, String score) {
        // tv_release in the title bar opens the scoring dialog on every scoring screen used here.
        click(screen, R.id.tv_release);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(score);
        assertTrue(find(dialog.getWindow().getDecorView(), "确定").performClick());
        // 100 ms lets the dialog's score take effect before the next step.
        Screens.settle(100);
    }

    private static int progress(Activity screen, int id) {
        // The part's score is read from its RoundProgressBar value.
        return ((RoundProgressBar) screen.findViewById(id)).getProgress();
    }

    /** The row of the list (in the view) that shows the student and the text. */
    private static View row(View view, String student, String text) {
        // A list's child counts only if it shows the student and has a shown TextView with exactly
        // the text.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), student) && find(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        // A ListView is also a ViewGroup, so with no match it is searched deeper like any other
        // group.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), student, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown popup window of the app that holds the view. */
    @SuppressWarnings("unchecked")
    private static View popup(int id) throws Exception {
        // WindowManagerGlobal is not public, so it is reached by reflection; getWindowViews lists
        // the root view of each window, popups and dialogs included.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (View window : (List<View>) global.getClass().getMethod("getWindowViews").invoke(global)) {
            // A hidden view with the id does not count, so a dismissed popup still listed is
            // passed over.
            if (window.findViewById(id) != null && window.findViewById(id).isShown()) {
                return window;
            }
        }
        throw new AssertionError("no popup shows " + id);
    }

    /** Clicks the button that shows the text in a popup window of the app. */
    @SuppressWarnings("unchecked")
    private static void clickInPopup(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> windows = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        // Windows are searched in list order and the first one holding a shown TextView with the
        // text is clicked, whether or not it is a popup.
        for (View window : windows) {
            View button = find(window, text);
            if (button != null) {
                assertTrue(button.performClick());
                return;
            }
        }
        fail("no popup shows " + text);
    }

    private static View find(View view, String text) {
        // Matches only a shown TextView whose whole text equals the text; Buttons count as
        // TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first match, or null when none
            // is found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
