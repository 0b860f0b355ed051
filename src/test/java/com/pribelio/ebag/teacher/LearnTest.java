package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.CheckInActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.MyBookActivity;
import com.pribelio.ebag.teacher.activity.learn.CatalogActivity;
import com.pribelio.ebag.teacher.activity.learn.ReaderActivity;
import com.pribelio.ebag.teacher.db.CloudBagDb;
import com.pribelio.ebag.teacher.draw.TrackTable;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The learning centre's jobs (its first tab and the screens it opens) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /** The text the dialog shown last has in the view of the id. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.findViewById(id) == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardChecksInOncePerDayAndSharingEarnsCoins() throws Exception {
        Screens screens = new Screens();
        Activity main = screens.signIn(Screens.teacher("赵老师", true));
        assertTrue(main instanceof MainActivity);
        View checkIn = main.findViewById(R.id.btn_check_in);
        waitFor("the check-in button", checkIn::isShown);

        click(main, R.id.btn_check_in);
        CheckInActivity screen = screens.next();
        TextView days = (TextView) screen.findViewById(R.id.tv_continue);
        waitFor("the check-in info", () -> "连续签到0天".equals(days.getText().toString()));
        assertEquals("5", ((TextView) screen.findViewById(R.id.tv_coin_count)).getText().toString());
        click(screen, R.id.btn_cheackin);
        waitFor("the reward", () -> "云币+5".equals(dialogText(R.id.tv_yun_coin_count)));
        assertEquals("连续签到1天", days.getText().toString());
        click(screen, R.id.btn_cheackin);
        Screens.toast("今天已经签到啦~~");

        screen.finish();
        Activity again = screens.back();
        waitFor("the check-in button to go", () -> !again.findViewById(R.id.btn_check_in).isShown());

        click(again, R.id.tv_release);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.getContentView().findViewById(R.id.wechat_text).performClick());
        waitFor("the share reward", () -> "云币+10".equals(dialogText(R.id.tv_yun_coin_count)));
    }

    /** Signs a new teacher in; returns the token the app keeps. */
    static String signedIn(Screens screens, String nickname) throws Exception {
        screens.signIn(Screens.teacher(nickname, true));
        return StorageUtil.getInstance().getJsonToken(RuntimeEnvironment.getApplication());
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Draws one stroke across the view, as a finger does. */
    static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));
    }

    @Test
    public void shelfBookDownloadsOpensPagesJumpsAndKeepsPenNotes() throws Exception {
        Screens screens = new Screens();
        String token = signedIn(screens, "钱老师");
        JsonObject save = new JsonObject();
        save.addProperty("bookId", 901);
        Screens.post("book/saveBook", token, save);

        MyBookActivity shelf = screens.show(intent(MyBookActivity.class));
        ListView books = (ListView) shelf.findViewById(R.id.listView);
        waitFor("the shelf", () -> books.getCount() == 1);
        Screens.choose(shelf, R.id.listView, "数学一年级上册");
        ReaderActivity reader = screens.next();
        TextView title = (TextView) reader.findViewById(R.id.title_text);
        assertEquals("目录(1/3)", title.getText().toString());

        click(reader, R.id.draw_text);
        click(reader, R.id.pen_rb);
        View pad = reader.findViewById(R.id.page_view).findViewById(R.id.paint_view);
        stroke(pad);
        click(reader, R.id.save_rb);
        TrackTable page1 = new TrackTable();
        page1.book_id = "901";
        page1.book_page = 1;
        CloudBagDb db = CloudBagDb.getInstance(reader);
        waitFor("the note to be synced", () -> db.getTrackById(page1) != null && db.getTrackById(page1).is_sync == 1);
        JsonObject query = new JsonObject();
        query.addProperty("bookId", "901");
        query.addProperty("page", 1);
        assertTrue(Screens.post("book/note/queryByPage", token, query).get("note").getAsString().contains("points"));

        click(reader, R.id.title_text);
        CatalogActivity catalog = screens.next();
        Screens.choose(catalog, R.id.catalog_list, "位置");
        assertTrue(catalog.isFinishing());
        shadowOf(reader).receiveResult(intent(CatalogActivity.class), shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
        assertEquals("目录(3/3)", title.getText().toString());
    }
}
