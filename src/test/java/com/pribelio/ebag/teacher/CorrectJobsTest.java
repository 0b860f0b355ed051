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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The correcting jobs (issue 7) against the portal stand-in: students answer through its calls, the teacher corrects in the app. */
@RunWith(RobolectricTestRunner.class)
public class CorrectJobsTest {
    private final Screens screens;

    public CorrectJobsTest() throws Exception {
        screens = new Screens();
    }

    @Test
    public void gradeHomeworkPartByPart() throws Exception {
        Screens.Teacher t = Screens.teacher("钱老师", true);
        String token = token(t);
        JsonObject clazz = newClass(token, "一年级" + t.phone.substring(7) + "班");
        String xiaoming = student("小明", clazz);
        homework(token, clazz);
        answer(xiaoming, "A", "弯弯的小路");

        Activity learn = fromLearningCentre(t, R.id.tv_student_zuoye);
        CorrectHomeworkActivity correct = openStudent(learn, "小明");
        waitFor("the homework's parts", () -> correct.findViewById(R.id.layout_write).isShown());
        assertEquals(5, progress(correct, R.id.progress_exercise)); // the single choice, scored on submitting

        click(correct, R.id.layout_write);
        WorkpaperDetailActivity write = screens.next();
        score(write, "90");
        returnTo(write, correct);
        click(correct, R.id.layout_spoken);
        OralActivity spoken = screens.next();
        score(spoken, "80");
        returnTo(spoken, correct);
        click(correct, R.id.layout_composition);
        WorkpaperDetailActivity composition = screens.next();
        score(composition, "85");
        returnTo(composition, correct);
        click(correct, R.id.layout_recite);
        WorkpaperDictationActivity recite = screens.next();
        score(recite, "70");
        returnTo(recite, correct);
        click(correct, R.id.layout_dictation);
        WorkpaperDictationActivity dictation = screens.next();
        score(dictation, "60");
        returnTo(dictation, correct);

        click(correct, R.id.layout_exercise);
        WorkpaperExerciseActivity exercise = screens.next();
        click(exercise, R.id.ll_exercise_yy);
        WorkpaperExerciseYyActivity yy = screens.next();
        assertTrue(shows(yy.findViewById(R.id.contentPager), "弯弯的小路"));
        score(yy, "12");
        toast("请输入正确的分数"); // more than the question's 10
        score(yy, "8");
        click(yy, R.id.btn_yy_next);
        returnTo(yy, exercise);
        click(exercise, R.id.back_text);
        returnTo(exercise, correct);
        assertEquals(13, progress(correct, R.id.progress_exercise));
        assertEquals(70, progress(correct, R.id.progress_recite));

        type(correct, R.id.edit_teacher_comment, "字写得很工整");
        click(correct, R.id.tv_release);
        clickInPopup("提交");
        toast("保存成功");
        returnTo(correct, learn);
        ExpandableListView list = learn.findViewById(R.id.homework_list);
        assertFalse(shows(list, "小明"));

        JsonObject kept = report(StorageUtil.getInstance().getJsonToken(RuntimeEnvironment.getApplication()), correct);
        assertEquals("398", kept.get("score").getAsString());
        assertEquals(90, kept.get("sxScore").getAsInt());
        assertEquals(13, kept.get("lxScore").getAsInt());
        assertEquals("字写得很工整", kept.get("remark").getAsString());
    }

    // ---- the teacher's and students' calls on the stand-in

    /** Signs the teacher in on the stand-in (not in the app, whose own sign-in later takes a new token). */
    private static String token(Screens.Teacher t) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("loginId", t.phone);
        login.addProperty("password", t.password);
        return Screens.post("user/login", null, login).get("token").getAsString();
    }

    /** A first-grade class of the teacher (the seed's course); returns it with its invite codes. */
    private static JsonObject newClass(String token, String className) throws Exception {
        JsonObject clazz = new JsonObject();
        clazz.addProperty("className", className);
        clazz.addProperty("grade", "1");
        clazz.addProperty("schoolId", 1);
        return Screens.post("clazz/createClazz", token, clazz);
    }

    /** A student who joins the class by its student code; returns the student's token. */
    private static String student(String nickname, JsonObject clazz) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("loginId", Screens.newPhone());
        user.addProperty("password", "secret1");
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", "student");
        String token = Screens.post("user/registerUser", null, user).get("token").getAsString();
        JsonObject join = new JsonObject();
        join.add("studentCode", clazz.get("studentCode"));
        Screens.post("clazz/joinClass", token, join);
        return token;
    }

    /** Chinese homework for the class as ChooseClassDialog sends it: a single choice, an application question, and writing, reading aloud, composition, recital and dictation. */
    private static void homework(String token, JsonObject clazz) throws Exception {
        JsonObject body = new JsonObject();
        JsonArray classIds = new JsonArray();
        classIds.add(clazz.get("id"));
        body.add("classIds", classIds);
        body.addProperty("subjectType", "yw");
        body.addProperty("grade", "1");
        body.addProperty("homeworkType", 1);
        JsonArray questions = new JsonArray();
        for (int id : new int[] {101, 106}) {
            JsonObject question = new JsonObject();
            question.addProperty("questionId", id);
            question.addProperty("score", id == 101 ? 5 : 10);
            questions.add(question);
        }
        body.add("questions", questions);
        JsonArray parts = new JsonArray();
        for (String type : new String[] {"sx", "ld", "zw", "mx", "tx"}) {
            JsonObject part = new JsonObject();
            part.addProperty("questionType", type);
            part.addProperty("requirements", "认真完成");
            part.addProperty("content", "秋天");
            parts.add(part);
        }
        body.add("questionVos", parts);
        Screens.post("exam/createAndAssignHomework", token, body);
    }

    /** The student answers the newest paper given (choice and application answers as typed; the other parts as the student app uploads them) and submits it. */
    private static void answer(String token, String choice, String application) throws Exception {
        JsonObject paper = Screens.post("exam/getStudentExamPaperList", token, new JsonObject()).getAsJsonArray("studentExamList").get(0).getAsJsonObject();
        JsonObject detail = new JsonObject();
        detail.add("paperId", paper.get("examPaperId"));
        JsonObject answers = new JsonObject();
        for (JsonElement item : Screens.post("exam/getStudentExamPaperDetail", token, detail).getAsJsonArray("questionList")) {
            JsonObject question = item.getAsJsonObject();
            String type = question.get("questionType").getAsString();
            answers.addProperty(question.get("id").getAsString(), "dx".equals(type) ? choice : "yy".equals(type) ? application
                    : "zw".equals(type) ? "秋天来了，树叶黄了。" : "mx".equals(type) || "tx".equals(type) ? "秋___http://oss.example/" + type + ".png"
                    : "http://oss.example/" + type + ".png");
        }
        JsonObject save = new JsonObject();
        save.add("studentExamPaperId", paper.get("id"));
        save.add("answer", answers);
        Screens.post("exam/saveHomework", token, save);
        JsonObject submit = new JsonObject();
        submit.add("sutdentExamPaperId", paper.get("id"));
        Screens.post("exam/submitExamPaper", token, submit);
    }

    /** The report of the student's paper the correcting screen showed, as the stand-in keeps it. */
    private static JsonObject report(String token, Activity correcting) throws Exception {
        com.pribelio.ebag.teacher.bean.StudentExam exam = (com.pribelio.ebag.teacher.bean.StudentExam) correcting.getIntent().getExtras().get("student");
        JsonObject body = new JsonObject();
        body.addProperty("studentPaperId", String.valueOf(exam.getId()));
        body.addProperty("paperId", String.valueOf(exam.getExamPaperVo().getId()));
        return Screens.post("exam/getExamPaperReport", token, body).getAsJsonObject("studentExamPaper");
    }

    // ---- the app's screens

    /** Signs the teacher in and opens an entry of the learning centre once it has loaded. */
    private Activity fromLearningCentre(Screens.Teacher t, int entry) {
        Activity main = screens.signIn(t);
        waitFor("the class list", () -> !TextUtils.isEmpty(ToolSharedUtil.getString(RuntimeEnvironment.getApplication(), "key_class_list")));
        Screens.settle(500);
        click(main, entry);
        return screens.next();
    }

    /** Opens the student's paper in the class-grouped list of the screen. */
    private <T extends Activity> T openStudent(Activity screen, String student) {
        ExpandableListView list = screen.findViewById(R.id.homework_list);
        waitFor("the students' papers", () -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                list.expandGroup(i);
            }
            return shows(list, student);
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), student)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return screens.next();
            }
        }
        throw new AssertionError("no paper of " + student);
    }

    /** Gives the score in the screen's scoring dialog (its title bar button). */
    private static void score(Activity screen, String score) {
        click(screen, R.id.tv_release);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(score);
        assertTrue(find(dialog.getWindow().getDecorView(), "确定").performClick());
        Screens.settle(100);
    }

    /** The activity finished with a result: hands it to the screen that asked and goes back to it. */
    private void returnTo(Activity finished, Activity asker) {
        assertTrue(finished.isFinishing());
        shadowOf(asker).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        screens.back();
    }

    private static int progress(Activity screen, int id) {
        return ((RoundProgressBar) screen.findViewById(id)).getProgress();
    }

    /** Clicks the button that shows the text in a popup window of the app. */
    @SuppressWarnings("unchecked")
    private static void clickInPopup(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> windows = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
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
}
