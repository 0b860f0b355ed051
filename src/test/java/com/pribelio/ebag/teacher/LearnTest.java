/*
 * Drives the learning centre's screens under Robolectric: daily check-in and share rewards,
 * reading and annotating a shelf book, authoring and favouriting a question, collected books,
 * downloading a lesson document, the education fund's pages and crowdfunding. Tests sign a new
 * teacher in, seed the portal with Screens.post using the token the app stored, then open screens
 * by intent and follow them with next, back and returnTo. The static helpers here poll dialog
 * text, work the app's drop-down lists, press dialog buttons by their text, find views by text and
 * simulate one finger stroke.
 */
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.CheckInActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.MyBookActivity;
import com.pribelio.ebag.teacher.activity.fund.CrowFundDetailsActivity;
import com.pribelio.ebag.teacher.activity.fund.CrowdFundActivity;
import com.pribelio.ebag.teacher.activity.fund.EnterpriseActivity;
import com.pribelio.ebag.teacher.activity.fund.FundActivity;
import com.pribelio.ebag.teacher.activity.fund.FundPayActivity;
import com.pribelio.ebag.teacher.activity.fund.IntroduceActivity;
import com.pribelio.ebag.teacher.activity.fund.NewsActivity;
import com.pribelio.ebag.teacher.activity.learn.CatalogActivity;
import com.pribelio.ebag.teacher.activity.learn.CreataShiTiActivity;
import com.pribelio.ebag.teacher.activity.learn.MyCollectActivity;
import com.pribelio.ebag.teacher.activity.learn.PreparationLessonActivity;
import com.pribelio.ebag.teacher.activity.learn.ShiTiListActivity;
import com.pribelio.ebag.teacher.custom.spinner.CustomSpinner;
import com.pribelio.ebag.teacher.activity.learn.ReaderActivity;
import com.pribelio.ebag.teacher.db.CloudBagDb;
import com.pribelio.ebag.teacher.draw.PaintPad;
import com.pribelio.ebag.teacher.draw.TrackTable;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The learning centre's jobs (its first tab and the screens it opens) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /** The text the dialog shown last has in the view of the id. */
    static String dialogText(int id) {
        // Returns "" when no dialog is shown yet or it lacks the view, so waitFor can poll this
        // before the reward dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.findViewById(id) == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardChecksInOncePerDayAndSharingEarnsCoins() throws Exception {
        Screens screens = new Screens();
        Activity main = screens.signIn(Screens.teacher("赵老师", true));
        assertTrue(main instanceof MainActivity);
        View checkIn = main.findViewById(R.id.btn_check_in);
        // The check-in button is shown only once the dashboard has loaded, so its appearance is
        // awaited before clicking.
        waitFor("the check-in button", checkIn::isShown);

        click(main, R.id.btn_check_in);
        CheckInActivity screen = screens.next();
        TextView days = (TextView) screen.findViewById(R.id.tv_continue);
        // A new teacher starts at zero consecutive days, and the screen's coin count must read 5.
        waitFor("the check-in info", () -> "连续签到0天".equals(days.getText().toString()));
        assertEquals("5", ((TextView) screen.findViewById(R.id.tv_coin_count)).getText().toString());
        // The first check-in shows the reward dialog with 云币+5 and raises the streak to one day.
        click(screen, R.id.btn_cheackin);
        waitFor("the reward", () -> "云币+5".equals(dialogText(R.id.tv_yun_coin_count)));
        assertEquals("连续签到1天", days.getText().toString());
        // A second check-in on the same day is refused with a toast and no new reward.
        click(screen, R.id.btn_cheackin);
        Screens.toast("今天已经签到啦~~");

        screen.finish();
        Activity again = screens.back();
        // After the check-in, the returned dashboard hides the button.
        waitFor("the check-in button to go", () -> !again.findViewById(R.id.btn_check_in).isShown());

        click(again, R.id.tv_release);
        // tv_release opens the share popup, and sharing to WeChat must earn a 10-coin reward
        // dialog.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.getContentView().findViewById(R.id.wechat_text).performClick());
        waitFor("the share reward", () -> "云币+10".equals(dialogText(R.id.tv_yun_coin_count)));
    }

    /** Signs a new teacher in; returns the token the app keeps. */
    static String signedIn(Screens screens, String nickname) throws Exception {
        // The returned token is the one the app stored on sign-in, so portal posts made with it
        // act as this teacher.
        screens.signIn(Screens.teacher(nickname, true));
        return StorageUtil.getInstance().getJsonToken(RuntimeEnvironment.getApplication());
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Draws one stroke across the view, as a finger does. */
    static void stroke(View view) {
        // One stroke is down at (10,10), a move to (40,30) 10 ms later, and up at (60,50) after 20
        // ms, all sent to the same view.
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
        // Book 901 is put on the shelf through the portal before the shelf opens, which is why it
        // lists exactly one book.
        save.addProperty("bookId", 901);
        Screens.post("book/saveBook", token, save);

        MyBookActivity shelf = screens.show(intent(MyBookActivity.class));
        ListView books = (ListView) shelf.findViewById(R.id.listView);
        waitFor("the shelf", () -> books.getCount() == 1);
        Screens.choose(shelf, R.id.listView, "数学一年级上册");
        ReaderActivity reader = screens.next();
        TextView title = (TextView) reader.findViewById(R.id.title_text);
        // The reader opens on page 1 of 3.
        assertEquals("目录(1/3)", title.getText().toString());

        // Drawing mode, then the pen, then a stroke on the page's paint view, then save.
        click(reader, R.id.draw_text);
        click(reader, R.id.pen_rb);
        View pad = reader.findViewById(R.id.page_view).findViewById(R.id.paint_view);
        stroke(pad);
        click(reader, R.id.save_rb);
        // The book id and page are the lookup key for the local track table; the wait ends when
        // that row exists and is marked synced with is_sync = 1.
        TrackTable page1 = new TrackTable();
        page1.book_id = "901";
        page1.book_page = 1;
        CloudBagDb db = CloudBagDb.getInstance(reader);
        waitFor("the note to be synced", () -> db.getTrackById(page1) != null && db.getTrackById(page1).is_sync == 1);
        JsonObject query = new JsonObject();
        query.addProperty("bookId", "901");
        query.addProperty("page", 1);
        // The portal's note for page 1 must hold point data, showing that the stroke reached it.
        assertTrue(Screens.post("book/note/queryByPage", token, query).get("note").getAsString().contains("points"));

        click(reader, R.id.title_text);
        CatalogActivity catalog = screens.next();
        // Choosing the catalog entry closes the catalog and moves the reader to page 3 of 3.
        Screens.choose(catalog, R.id.catalog_list, "位置");
        assertTrue(catalog.isFinishing());
        screens.returnTo(catalog, reader);
        assertEquals("目录(3/3)", title.getText().toString());

        reader.finish(); // the book opened again shows the first page's note, ready to draw on
        screens.back();
        Screens.choose(shelf, R.id.listView, "数学一年级上册");
        ReaderActivity again = screens.next();
        PaintPad firstPage = (PaintPad) again.findViewById(R.id.page_view).findViewById(R.id.paint_view);
        // The reopened book loads the saved stroke as the single track of the first page.
        waitFor("the first page's note", () -> firstPage.getTrackList() != null && firstPage.getTrackList().size() == 1);
    }

    /** Chooses the item of the app's drop-down list as a user does. */
    static void pick(Activity screen, int spinnerId, String text) {
        CustomSpinner spinner = (CustomSpinner) screen.findViewById(spinnerId);
        assertTrue(spinner.findViewById(R.id.spinner_text).performClick());
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.my_down_list);
        int at = spinner.getList().indexOf(text);
        list.performItemClick(null, at, at);
        assertEquals(text, spinner.getText());
    }

    /** Presses the button of the dialog shown last. */
    static void press(String button) {
        // Searches the latest dialog's whole view tree for the button's text; a missing button
        // gives null and the call fails.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(root, button).performClick());
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text, or null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first row of the list; fails when the list is empty. */
    static View row(Activity screen, int listId) {
        // Returns the first drawn row, or null when nothing is drawn; callers fail on that null.
        return ((AdapterView<?>) screen.findViewById(listId)).getChildAt(0);
    }

    @Test
    public void authoredQuestionIsListedFavouritedAndUnfavouritedInCollection() throws Exception {
        Screens screens = new Screens();
        signedIn(screens, "孙老师");
        ShiTiListActivity list = screens.show(intent(ShiTiListActivity.class));
        // A new teacher has no questions, so the empty-state view is shown.
        waitFor("the empty list", () -> list.findViewById(R.id.no_data_rl).isShown());
        click(list, R.id.tv_release);
        CreataShiTiActivity create = screens.next();
        CustomSpinner stage = (CustomSpinner) create.findViewById(R.id.stage_spinner);
        waitFor("the base data", () -> stage.getList() != null && !stage.getList().isEmpty());
        // Submitting with nothing chosen is refused first for the missing learning stage.
        click(create, R.id.creata_btn);
        Screens.toast("请选择学习阶段");
        pick(create, R.id.stage_spinner, "小学");
        pick(create, R.id.grade_spinner, "一年级");
        pick(create, R.id.subject_spinner, "语文");
        pick(create, R.id.type_spinner, "单选题");
        pick(create, R.id.difficulty_spinner, "容易");
        ((TextView) create.findViewById(R.id.mark_edit)).setText("5");
        Screens.type(create, R.id.topic_edit, "秋天的树叶是什么颜色？");
        click(create, R.id.creata_btn);
        // With the topic set but no options or answer, creation is refused with a 不能为空 toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("不能为空"));
        Screens.type(create, R.id.item_edit1, "A");
        Screens.type(create, R.id.item_content_edit1, "黄色");
        Screens.type(create, R.id.right_answer_edit, "A");
        // With an option and its right answer filled in, creation succeeds and the screen
        // finishes.
        click(create, R.id.creata_btn);
        Screens.toast("创建成功");
        assertTrue(create.isFinishing());

        ShiTiListActivity listed = screens.back();
        waitFor("the new question", () -> listed.findViewById(R.id.listview).isShown() && row(listed, R.id.listview) != null);
        assertTrue(Screens.shows(row(listed, R.id.listview), "秋天的树叶是什么颜色？"));
        // Collecting asks for confirmation in a dialog; pressing 确定 gives the success toast.
        assertTrue(row(listed, R.id.listview).findViewById(R.id.collect_btn).performClick());
        press("确定");
        Screens.toast("收藏成功！");
        assertTrue(row(listed, R.id.listview).findViewById(R.id.open_btn).performClick());
        waitFor("the question to be open", () -> "已公开".equals(((TextView) row(listed, R.id.listview).findViewById(R.id.open_btn)).getText().toString()));
        ListView rows = (ListView) listed.findViewById(R.id.listview);
        // getView with no recycled view builds the row again from the adapter's data, so it shows
        // that both the collected and the open state were kept.
        View scrolledTo = rows.getAdapter().getView(0, null, rows); // the row drawn again keeps both
        assertTrue(Screens.shows(scrolledTo, "取消收藏") && Screens.shows(scrolledTo, "已公开"));

        for (String book : new String[] {"901", "902", "903"}) { // three books collected: two a row on the first tab
            JsonObject favourite = new JsonObject();
            favourite.addProperty("type", "book");
            favourite.addProperty("value", book);
            Screens.post("favorit/addFavorit", StorageUtil.getInstance().getJsonToken(listed), favourite);
        }
        // The "teacher" flag extra opens the collection screen for the signed-in teacher.
        Intent collect = intent(MyCollectActivity.class).putExtra("flag", "teacher");
        MyCollectActivity favourites = screens.show(collect);
        ListView books = (ListView) favourites.findViewById(R.id.book_list);
        // Three collected books fill two rows at two books a row.
        waitFor("the collected books", () -> books.getCount() == 2);
        View pair = books.getAdapter().getView(0, null, books), last = books.getAdapter().getView(1, null, books);
        assertEquals("数学一年级下册", ((TextView) pair.findViewById(R.id.book_name_text2)).getText().toString());
        assertEquals("rj", ((TextView) pair.findViewById(R.id.author_text1)).getText().toString()); // the author the portal gives
        assertTrue(Screens.shows(last, "数学一年级上册")); // the newest first: the first collected is alone in the last row
        // The last row holds one book, so its second slot stays empty.
        assertEquals("", ((TextView) last.findViewById(R.id.book_name_text2)).getText().toString());
        // The second tab lists favourite questions; the one collected above must be there.
        click(favourites, R.id.collect_tab2);
        Screens.settle(300);
        ListView questions = (ListView) favourites.findViewById(R.id.shiti_list);
        waitFor("the favourite question", () -> questions.getCount() == 1);
        Screens.settle(100);
        assertTrue(questions.getChildAt(0).findViewById(R.id.collect_btn).performClick());
        // Tapping collect again removes the favourite, and the list empties.
        waitFor("the favourite to go", () -> questions.getCount() == 0);
    }

    @Test
    public void lessonDocumentDownloads() throws Exception {
        Screens screens = new Screens();
        signedIn(screens, "周老师");
        PreparationLessonActivity lessons = screens.show(intent(PreparationLessonActivity.class));
        ListView list = (ListView) lessons.findViewById(R.id.listview);
        // The portal offers two lessons, and the first row is the 秋天教案.doc document.
        waitFor("the lessons", () -> list.getCount() == 2);
        Screens.settle(100);
        View first = list.getChildAt(0);
        assertTrue(Screens.shows(first, "秋天教案.doc"));
        // Downloading shows a toast, relabels the button 已下载 and writes a file of the document's
        // name under the app's document path.
        assertTrue(first.findViewById(R.id.btn_down).performClick());
        Screens.toast("下载成功！");
        assertEquals("已下载", ((TextView) first.findViewById(R.id.btn_down)).getText().toString());
        assertTrue(new java.io.File(com.pribelio.ebag.teacher.CloudBagApplication.getDocPath() + "秋天教案.doc").isFile());
    }

    @Test
    public void educationFundShowsTextsMembersCompaniesAndNews() throws Exception {
        Screens screens = new Screens();
        signedIn(screens, "吴老师");
        FundActivity fund = screens.show(intent(FundActivity.class));
        TextView introduce = (TextView) fund.findViewById(R.id.tv_recommendation);
        // The fund's introduction loads asynchronously and must begin with the fund's name.
        waitFor("the fund", () -> introduce.getText().toString().startsWith("示例教育基金会"));
        // The member list's 理事长 row must show a count of 1人.
        assertTrue(Screens.shows(Screens.row(fund, R.id.listview, "理事长"), "1人"));
        click(fund, R.id.layout_speech);
        IntroduceActivity speech = screens.next();
        assertEquals("感谢每一位支持教育的朋友。", ((TextView) speech.findViewById(R.id.tv_introduce)).getText().toString());
        speech.finish();
        // Going back to the fund screen gives the instance used for the enterprise entry.
        fund = screens.back();
        click(fund, R.id.layout_enterprise);
        NewsActivity news = screens.next();
        ListView companies = (ListView) news.findViewById(R.id.company_listview);
        // Both lists load separately, so the wait needs more than two companies and exactly two
        // news items.
        waitFor("the companies and news", () -> companies.getCount() > 2
                && ((ListView) news.findViewById(R.id.news_listview)).getCount() == 2);
        Screens.settle(100);
        // Choosing a company opens its page with the donation text from the portal.
        Screens.choose(news, R.id.company_listview, "示例图书公司");
        EnterpriseActivity company = screens.next();
        assertEquals("捐赠图书五千册。", ((TextView) company.findViewById(R.id.tv_introduce)).getText().toString());
    }

    @Test
    public void crowdfundingLikesAndSupportEndsUnpaid() throws Exception {
        Screens screens = new Screens();
        signedIn(screens, "郑老师");
        CrowdFundActivity projects = screens.show(intent(CrowdFundActivity.class));
        ListView list = (ListView) projects.findViewById(R.id.listview);
        waitFor("the projects", () -> list.getCount() > 1);
        Screens.settle(100);
        Screens.choose(projects, R.id.listview, "山区小学图书角");
        CrowFundDetailsActivity details = screens.next();
        // A like is confirmed by the 赞+1 toast.
        click(details, R.id.tv_zan);
        Screens.toast("赞+1");
        click(details, R.id.btn_support);
        FundPayActivity pay = screens.next();
        click(pay, R.id.layout_alipay);
        // Paying through Alipay fails with a toast; the pay screen stays open and no other
        // activity is started.
        click(pay, R.id.btn_pay);
        Screens.toast("支付失败");
        assertTrue(!pay.isFinishing());
        screens.noActivityStarted();
    }
}
