/*
 * Robolectric tests that sign a new teacher in, open MainActivity's question-bank tab and use it
 * as a user would through Screens. The first test pages the list by dragging it up, searches,
 * opens a question's analysis, collects it and reports it, then filters through
 * ScreeningTiKuActivity, whose result is handed back to MainActivity. The second test picks a
 * textbook in SyncScreenActivity and opens one chapter's questions in SyncQuestionActivity. Each
 * test owns a Screens stack, so every screens.next() is matched by back() or result() once that
 * screen finishes. The row, pullUp and find helpers see only views the list currently lays out.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.tihai.CorrectActivity;
import com.pribelio.ebag.teacher.activity.tihai.ScreeningTiKuActivity;
import com.pribelio.ebag.teacher.activity.tihai.SyncQuestionActivity;
import com.pribelio.ebag.teacher.activity.tihai.SyncScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The question-bank tab's jobs: search and filter questions, practise by chapter. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankJobTest {

    /**
     * Registers a teacher with a course, so the bank has a subject to list, then selects the
     * fourth home tab. It lets 300 ms pass so the tab's first load can start before the caller
     * waits on the list.
     */
    private static MainActivity bankTab(Screens screens, String name) throws Exception {
        MainActivity main = (MainActivity) screens.signIn(Screens.teacher(name, true));
        click(main, R.id.home_rbt4);
        Screens.settle(300);
        return main;
    }

    /** The top activity finished with a result: goes back and hands the result to the one below. */
    private static <T extends Activity> T result(Screens screens, Activity top) {
        // The caller must already have made the top screen finish. Its request, result code and
        // data are read before back() pops and destroys it, and they are delivered only after
        // back(), so the screen below is resumed when it handles them.
        waitFor("the screen to finish", top::isFinishing);
        Intent request = top.getIntent();
        int code = shadowOf(top).getResultCode();
        Intent data = shadowOf(top).getResultIntent();
        T below = screens.back();
        shadowOf(below).receiveResult(request, code, data);
        Screens.settle(100);
        return below;
    }

    /** The row of the list that shows the text. */
    private static View row(ListView list, String text) {
        // Only current children are checked, so a row scrolled out of view is not found and the
        // test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The user drags the list at its end upwards and lets go. */
    static void pullUp(ListView list, View pull) {
        // Scrolls to the last item first, so the drag happens with the list at its end.
        list.setSelection(list.getCount() - 1);
        Screens.settle(100);
        long down = SystemClock.uptimeMillis();
        // One gesture, since all events share the down time: down at y=600, ten moves of 40 px
        // spaced 20 ms apart end at y=200, then up at +250 ms, with x fixed at 100.
        float y = 600;
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int step = 0; step < 10; step++) {
            y -= 40;
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 100, y, 0));
    }

    private static void search(MainActivity main, String word) {
        EditText edit = (EditText) main.findViewById(R.id.search_edit);
        edit.requestFocus(); // the user taps the search box (Robolectric's activity keeps its own focus)
        // Also sets the shadow's focus, so the activity reports the search box as its current
        // focus.
        shadowOf(main).setCurrentFocus(edit);
        type(main, R.id.search_edit, word);
        // Fires the editor action with the keyboard's search action, as pressing search on the
        // keyboard would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFilterLoadMoreAnalysisCollectAndReport() throws Exception {
        Screens screens = new Screens();
        MainActivity main = bankTab(screens, "陈静");
        ListView list = (ListView) main.findViewById(R.id.list);
        // The first page holds ten questions, and pulling up only has to add at least one more.
        waitFor("the first page of 语文", () -> list.getCount() == 10);
        pullUp(list, main.findViewById(R.id.pullRefresh));
        waitFor("the next page", () -> list.getCount() > 10);

        // The search narrows the same list to a single laid-out row, so row() finds it without
        // scrolling.
        search(main, "春晓");
        waitFor("the found question", () -> list.getCount() == 1);
        View question = row(list, "《春晓》的作者是");
        question.findViewById(R.id.check_parsing_btn).performClick();
        assertTrue(question.findViewById(R.id.layout_parsing).isShown());
        assertTrue(shows(question, "孟浩然，唐代诗人。"));
        TextView collect = (TextView) question.findViewById(R.id.collect_btn);
        // Each click waits for its toast and checks the label. The second click undoes the first,
        // so the question is left uncollected.
        collect.performClick();
        toast("收藏成功");
        assertEquals("取消收藏", collect.getText().toString());
        collect.performClick();
        toast("取消收藏成功");
        assertEquals("收藏", collect.getText().toString());

        // Reporting opens CorrectActivity, which first refuses an empty submission with a toast
        // and then accepts a filled one.
        question.findViewById(R.id.correct_btn).performClick();
        CorrectActivity correct = screens.next();
        assertEquals("试题编号:1", ((TextView) correct.findViewById(R.id.number_text)).getText().toString());
        click(correct, R.id.btn_submit);
        toast("请填写反馈内容");
        type(correct, R.id.et_remark, "答案应为孟浩然，题干缺少朝代。");
        click(correct, R.id.btn_submit);
        toast("提交反馈成功，我们会及时处理!");
        waitFor("the report sent", correct::isFinishing);
        correct.finish();
        main = screens.back();

        // An empty search restores the unfiltered first page of ten, so the filter below starts
        // from all 语文 questions.
        search(main, "");
        waitFor("all 语文 again", () -> list.getCount() == 10);
        click(main, R.id.screening_img);
        ScreeningTiKuActivity filter = screens.next();
        ViewGroup groups = (ViewGroup) filter.findViewById(R.id.screening_layout);
        // Three filter groups are expected. Every group is searched for the 中等 box and the last
        // match wins. If no box matches, medium stays null and performClick throws.
        waitFor("the filters", () -> groups.getChildCount() == 3);
        Screens.settle(200);
        CheckBox medium = null;
        for (int i = 0; i < groups.getChildCount(); i++) {
            View box = find(groups.getChildAt(i), "中等");
            if (box != null) {
                medium = (CheckBox) box;
            }
        }
        // performClick on a CheckBox toggles it.
        medium.performClick();
        click(filter, R.id.confirm_btn);
        main = result(screens, filter);
        // Filtering by 中等 leaves seven questions, and the chosen value appears in the condition
        // grid.
        waitFor("the 中等 questions", () -> list.getCount() == 7);
        assertTrue(shows(main.findViewById(R.id.condition_gridview), "中等"));
        click(main, R.id.screening_img); // opened again, 中等 stays and 二年级, of the same value, is not ticked
        ScreeningTiKuActivity again = screens.next();
        ViewGroup rows = (ViewGroup) again.findViewById(R.id.screening_layout);
        waitFor("the filters again", () -> rows.getChildCount() == 3);
        Screens.settle(200);
        // Confirmed without changing anything, so the grid must still not show 二年级.
        click(again, R.id.confirm_btn);
        main = result(screens, again);
        assertFalse(shows(main.findViewById(R.id.condition_gridview), "二年级"));
        click(main, R.id.screening_img); // 重置 then 确定 lists all 语文 again
        ScreeningTiKuActivity cleared = screens.next();
        ViewGroup reset = (ViewGroup) cleared.findViewById(R.id.screening_layout);
        waitFor("the filters once more", () -> reset.getChildCount() == 3);
        Screens.settle(200);
        click(cleared, R.id.reset_btn);
        click(cleared, R.id.confirm_btn);
        main = result(screens, cleared);
        waitFor("all 语文 once more", () -> list.getCount() == 10);
    }

    /**
     * Depth-first search for the first CheckBox whose whole text equals the label; unlike shows(),
     * a substring does not match. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(text)) {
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

    @Test
    public void practiseByChapterListsItsQuestionsAndCollectsOne() throws Exception {
        Screens screens = new Screens();
        MainActivity main = bankTab(screens, "黄伟");
        // rb2 switches to chapter practice, where the filter button opens SyncScreenActivity.
        click(main, R.id.rb2);
        click(main, R.id.screening_img);
        SyncScreenActivity pick = screens.next();
        // Only the course's single textbook version is expected.
        waitFor("the textbook versions", () -> ((android.widget.GridView) pick.findViewById(R.id.gv_version)).getCount() == 1);
        Screens.choose(pick, R.id.gv_version, "人教版");
        Screens.settle(100);
        Screens.choose(pick, R.id.gv_grade, "一年级");
        Screens.settle(100);
        Screens.choose(pick, R.id.gv_subject, "语文");
        Screens.settle(100);
        Screens.choose(pick, R.id.gv_volume, "上册");
        Screens.choose(pick, R.id.gv_version, "人教版"); // a version chosen again asks for the rest again
        Screens.settle(100);
        Screens.choose(pick, R.id.gv_subject, "语文"); // still shown from the earlier grade
        // The grade was not chosen again, so confirming is refused with 请选择完毕 and no result is
        // returned. The next three choices complete the selection.
        click(pick, R.id.layout_confirm);
        toast("请选择完毕");
        Screens.choose(pick, R.id.gv_grade, "一年级");
        Screens.settle(100);
        Screens.choose(pick, R.id.gv_subject, "语文");
        Screens.settle(100);
        Screens.choose(pick, R.id.gv_volume, "上册");
        click(pick, R.id.layout_confirm);
        main = result(screens, pick);
        // The title joins the four choices with hyphens.
        assertEquals("人教版-一年级-语文-上册", ((TextView) main.findViewById(R.id.tv_listview_title)).getText().toString());

        ExpandableListView chapters = (ExpandableListView) main.findViewById(R.id.expandableListView);
        Screens.settle(200);
        // Clicking the first group expands it. Its first chapter then becomes child view 1 at flat
        // position 1, which opens SyncQuestionActivity.
        chapters.performItemClick(chapters.getChildAt(0), 0, 0); // 第一单元
        Screens.settle(500);
        assertTrue(shows(chapters, "1 秋天"));
        chapters.performItemClick(chapters.getChildAt(1), 1, 0); // 1 秋天
        SyncQuestionActivity practice = screens.next();
        assertEquals("1 秋天", ((TextView) practice.findViewById(R.id.title_text)).getText().toString());
        ListView questions = (ListView) practice.findViewById(R.id.listview);
        // The chapter lists seven questions; the one containing 读音 is collected.
        waitFor("the chapter's questions", () -> questions.getCount() == 7);
        TextView collect = (TextView) row(questions, "读音").findViewById(R.id.collect_btn);
        collect.performClick();
        toast("收藏成功");
        assertEquals("取消收藏", collect.getText().toString());
    }
}
