/*
 * Runs the teacher app's library screens under Robolectric against the local portal and checks
 * what each screen lists after real requests. Each test signs a teacher in and opens a subject's
 * book list through openSubject. It then acts on list rows, popups and a pull gesture, and waits
 * with waitFor until the asynchronously filled lists match. The first test covers the grade and
 * version filters, paging and shelving from the shelf screen. The second covers reading, adding
 * and downloading from a row and from the detail screen. screens.next() follows each action that
 * starts an activity, and screens.back() follows each finish().
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.shows;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.MyBookActivity;
import com.pribelio.ebag.teacher.activity.learn.ReaderActivity;
import com.pribelio.ebag.teacher.activity.library.AddBookActivity;
import com.pribelio.ebag.teacher.activity.library.BookClassifyActivity;
import com.pribelio.ebag.teacher.activity.library.BookDetailActivity;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The library jobs against the portal stand-in: browse books, shelve, download and read them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @Test
    public void browseBooksBySubjectGradeAndPage() throws Exception {
        Screens screens = new Screens();
        BookClassifyActivity books = openSubject(screens, "孙老师", "数学");
        ListView list = (ListView) books.findViewById(R.id.lv_booklist);
        // A new teacher's list starts on grade 1 with two books, one per term. The wait checks
        // both the count and a title because the rows arrive after a request.
        waitFor("grade 1 books", () -> list.getCount() == 2 && shows(list, "人教版-一年级-数学-上学期"));
        assertTrue(shows(list, "人教版-一年级-数学-下学期"));

        click(books, R.id.tv_grade_select);
        choosePopup("全部");
        // With all grades chosen, the first page holds 10 rows.
        waitFor("the first page of all grades", () -> list.getCount() == 10 && shows(list, "人教版-一年级-数学"));
        pullUp(books);
        // Loading the next page replaces the rows rather than appending them: the list drops to
        // the 2 remaining books, which reach grade six.
        waitFor("the second page", () -> list.getCount() == 2 && shows(list, "六年级"));

        click(books, R.id.tv_version_select);
        choosePopup("人教版");
        assertEquals("人教版", ((TextView) books.findViewById(R.id.tv_version_select)).getText().toString());
        // Choosing a version restarts paging, so the list is back to a 10-row first page.
        waitFor("the first page again", () -> list.getCount() == 10 && shows(list, "一年级"));

        // The shelf is started straight from an Intent rather than through a tab. For a new
        // teacher it shows its empty view, whose confirm button leads to the publisher list.
        Activity shelf = screens.show(new Intent(RuntimeEnvironment.getApplication(), MyBookActivity.class));
        waitFor("the empty shelf", () -> shelf.findViewById(R.id.no_data_rl).isShown());
        click(shelf, R.id.tv_confirm);
        AddBookActivity publishers = screens.next();
        AdapterView<?> versions = (AdapterView<?>) publishers.findViewById(R.id.book_list);
        waitFor("the publishers", () -> versions.getCount() == 1 && shows(versions, "人教版"));
        Screens.choose(publishers, R.id.book_list, "人教版");
        Activity classify = screens.next();
        ListView grade1 = (ListView) classify.findViewById(R.id.lv_booklist);
        // row() only scans laid-out children, so this wait also covers the list being laid out.
        waitFor("grade 1 books", () -> row(grade1, "上学期") != null);
        row(grade1, "上学期").findViewById(R.id.bt_add).performClick();
        waitFor("added", () -> "已添加".equals(((Button) row(grade1, "上学期").findViewById(R.id.bt_add)).getText().toString()));
        // The classify and publisher screens are finished from the top down, each followed by
        // back(), so Screens keeps pace with the activity stack.
        classify.finish();
        screens.back();
        publishers.finish();
        screens.back();
        // The shelf is handed the result it gets when the publisher screen closes; the wait below
        // then expects it to list the one added book.
        shadowOf(shelf).receiveResult(publishers.getIntent(), Activity.RESULT_CANCELED, null);
        AdapterView<?> mine = (AdapterView<?>) shelf.findViewById(R.id.listView);
        waitFor("the added book on the shelf", () -> mine.isShown() && mine.getCount() == 1);
    }

    @Test
    public void shelveDownloadAndReadBooks() throws Exception {
        Screens screens = new Screens();
        BookClassifyActivity books = openSubject(screens, "钱老师", "数学");
        ListView list = (ListView) books.findViewById(R.id.lv_booklist);
        // Both term rows must be laid out before their buttons are used.
        waitFor("grade 1 books", () -> row(list, "上学期") != null && row(list, "下学期") != null);

        row(list, "上学期").findViewById(R.id.bt_read).performClick();
        // Reading a book that has not been downloaded only shows this toast and opens nothing.
        toast("该课本还没有下载，请先下载");
        row(list, "上学期").findViewById(R.id.bt_add).performClick();
        waitFor("added", () -> "已添加".equals(((Button) row(list, "上学期").findViewById(R.id.bt_add)).getText().toString()));
        row(list, "上学期").findViewById(R.id.bt_download).performClick();
        toast("下载完成");
        // A finished download opens the reader straight away; this book's contents start at page 1
        // of 3.
        ReaderActivity reader = screens.next();
        assertEquals("目录(1/3)", ((TextView) reader.findViewById(R.id.title_text)).getText().toString());
        reader.finish();
        screens.back();

        // Tapping the cover, not a button, opens the book's detail screen.
        row(list, "下学期").findViewById(R.id.iv_cover).performClick();
        BookDetailActivity detail = screens.next();
        click(detail, R.id.bt_mark); // 加入书架
        toast("添加成功！");
        // Downloading from the detail screen also opens the reader; this book has 2 contents
        // pages.
        click(detail, R.id.bt_download);
        reader = screens.next();
        assertEquals("目录(1/2)", ((TextView) reader.findViewById(R.id.title_text)).getText().toString());

        Activity shelf = screens.show(new Intent(RuntimeEnvironment.getApplication(), MyBookActivity.class));
        AdapterView<?> mine = (AdapterView<?>) shelf.findViewById(R.id.listView);
        // One book was shelved from its row and the other from the detail screen; the shelf must
        // list both.
        waitFor("both books on my shelf", () -> mine.getCount() == 2
                && shows(mine, "数学一年级上册") && shows(mine, "数学一年级下册"));
    }

    /** Signs a new teacher in, opens the library tab (its button is hidden: selected directly) and a subject. */
    private static BookClassifyActivity openSubject(Screens screens, String nickname, String subject) throws Exception {
        MainActivity main = (MainActivity) screens.signIn(Screens.teacher(nickname, true));
        // The publisher data fetched at sign-in must be stored before the library tab is shown.
        waitFor("the publishers stored", () -> StorageUtil.getInstance().getPublishedEntity(main) != null);
        main.setTabSelect(1);
        // Lets the tab's views lay out so the subject grid has children to choose from.
        Screens.settle(300);
        Screens.choose(main, R.id.gv_subjects, subject);
        return screens.next();
    }

    /** The row of the book list that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Only visible children are searched, not the adapter, so a row scrolled out of view gives
        // null. The first row showing the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Chooses the item of the version or grade list that popped up. */
    private static void choosePopup(String text) {
        // Takes the most recent popup window, so this must be called right after the click that
        // opened it.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_list);
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list); // the popup's list is not laid out here
            if (shows(item, text)) {
                // The position also serves as the item id.
                list.performItemClick(item, i, i);
                return;
            }
        }
        // The test fails if no item shows the text.
        throw new AssertionError("no item shows " + text);
    }

    /** Scrolls the book list to its end and drags it up past the end, as a user asks for the next page. */
    private static void pullUp(BookClassifyActivity books) {
        ListView list = (ListView) books.findViewById(R.id.lv_booklist);
        // Selecting the last item first puts the list at its end, where an upward drag asks for
        // more.
        list.setSelection(list.getCount() - 1);
        Screens.settle(100);
        View pull = books.findViewById(R.id.plt_gv);
        // The drag starts 20 px above the bottom edge and makes 15 moves of 40 px, 20 ms apart.
        // Then it lifts 600 px up at 400 ms. For example, a height of 800 gives y = 780, a last
        // move at 180 and the lift at 180.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 15; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
