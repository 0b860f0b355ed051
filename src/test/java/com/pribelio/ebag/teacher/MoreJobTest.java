/*
 * Runs the More tab's screens against the local portal: profile editing, settings, the update
 * install, the coin statement, guides and the address book. Each test signs a teacher in with
 * moreTab and follows the screens from there. It asserts on texts, toasts, dialogs and started
 * intents. Some tests first seed the portal through Screens.post with check-ins, shares,
 * registrations, a class and joins, then open the screens that read them. result() hands a
 * finished screen's result to the activity below, which Robolectric does not do by itself. It must
 * come after the top activity finishes and before the lower one is checked. The update test
 * changes the static CloudBagApplication.versionCode and sets it back at its end.
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.shows;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.type;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.more.AboutActivity;
import com.pribelio.ebag.teacher.activity.more.FeedBackActivity;
import com.pribelio.ebag.teacher.activity.more.GuideBindKidActivity;
import com.pribelio.ebag.teacher.activity.more.GuideJoinClassActivity;
import com.pribelio.ebag.teacher.activity.more.MyInfoActivity;
import com.pribelio.ebag.teacher.activity.more.OfficialNoticeActivity;
import com.pribelio.ebag.teacher.activity.more.OfficialNoticeContentActivity;
import com.pribelio.ebag.teacher.activity.more.OptionGuideActivity;
import com.pribelio.ebag.teacher.activity.more.SetPersonalActivity;
import com.pribelio.ebag.teacher.activity.more.SettingActivity;
import com.pribelio.ebag.teacher.activity.more.YunCoinCenterActivity;
import com.pribelio.ebag.teacher.activity.more.YunCoinRuleActivity;
import com.pribelio.ebag.teacher.activity.myclass.ScanImgActivity;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The More tab's jobs: profile, settings, yun coins, guides. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobTest {

    /** Signs the teacher in and opens the More tab. */
    private static MainActivity moreTab(Screens screens, Screens.Teacher teacher) {
        MainActivity main = (MainActivity) screens.signIn(teacher);
        // home_rbt5 is the More tab's button. The pause lets the tab's views lay out before tests
        // click into them.
        click(main, R.id.home_rbt5);
        Screens.settle(300);
        return main;
    }

    /** The top activity finished with a result: goes back and hands the result to the one below. */
    private static <T extends Activity> T result(Screens screens, Activity top) {
        // Fails unless the top screen has finished, since only then are its result code and data
        // final.
        assertTrue(top.isFinishing());
        // receiveResult finds the request code by the intent the lower activity started, so the
        // top activity's own intent is passed back.
        Intent request = top.getIntent();
        int code = shadowOf(top).getResultCode();
        Intent data = shadowOf(top).getResultIntent();
        // back() returns the activity now on top, typed as the caller needs.
        T below = screens.back();
        shadowOf(below).receiveResult(request, code, data);
        Screens.settle(100);
        return below;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheTeacherAndKeepsEachChange() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher teacher = Screens.teacher("王芳", true);
        MainActivity main = moreTab(screens, teacher);
        click(main, R.id.head_image);
        MyInfoActivity info = screens.next();
        // The profile fills in after a request, so the test waits for the name rather than reading
        // it at once.
        waitFor("the profile", () -> text(info, R.id.name_tv).equals("王芳"));
        assertEquals(teacher.phone, text(info, R.id.phone_tv));

        click(info, R.id.name_ll);
        SetPersonalActivity name = screens.next();
        type(name, R.id.public_edit, "");
        click(name, R.id.tv_confirm);
        // An empty name is rejected before any request is made, and the screen stays open.
        toast("姓名不能为空"); // the app's own check: nothing is sent
        type(name, R.id.public_edit, "王芳芳");
        click(name, R.id.tv_confirm);
        // The screen finishes only once the save succeeds, so finishing marks the name as kept.
        waitFor("the name saved", name::isFinishing);
        // Handing over the result is what brings the new name into the profile screen checked
        // next.
        result(screens, name);
        assertEquals("王芳芳", text(info, R.id.name_tv));

        click(info, R.id.address_ll);
        SetPersonalActivity address = screens.next();
        type(address, R.id.public_edit, "北京市海淀区学院路1号");
        click(address, R.id.tv_confirm);
        waitFor("the address saved", address::isFinishing);
        result(screens, address);

        click(info, R.id.sex_ll);
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.sex_woman).performClick();
        // The label changes as soon as the dialog item is clicked, before the request that stores
        // it completes.
        assertEquals("女", text(info, R.id.sex_tv));
        Screens.settle(500); // the request the dialog started

        // Opened again, the profile shows what the server kept; the More tab the new name.
        info.finish();
        main = screens.back();
        // The More tab already shows the new name when the test returns to it.
        assertEquals("王芳芳", text(main, R.id.tv_name));
        click(main, R.id.head_image);
        MyInfoActivity again = screens.next();
        waitFor("the profile", () -> text(again, R.id.name_tv).equals("王芳芳"));
        assertEquals("女", text(again, R.id.sex_tv));
        assertEquals("北京市海淀区学院路1号", text(again, R.id.address_tv));
    }

    @Test
    public void settingsCheckUpdateNoticesFeedbackAndAbout() throws Exception {
        Screens screens = new Screens();
        MainActivity main = moreTab(screens, Screens.teacher("刘洋", true));
        click(main, R.id.my_setting_rl);
        SettingActivity settings = screens.next();
        // The shown version ends in 2.2, which the check below reports as the newest.
        assertTrue(text(settings, R.id.tv_versions).endsWith(":2.2"));
        click(settings, R.id.versions_ll);
        toast("已经是最新版本!");

        click(settings, R.id.notice_ll);
        OfficialNoticeActivity notices = screens.next();
        ListView list = (ListView) notices.findViewById(R.id.listView);
        // The notice list loads asynchronously; two notices are expected.
        waitFor("the notices", () -> list.getCount() == 2);
        Screens.choose(notices, R.id.listView, "寒假安排通知");
        OfficialNoticeContentActivity notice = screens.next();
        assertEquals("寒假自1月20日开始，2月18日开学。", text(notice, R.id.notice_edt));
        notice.finish();
        screens.back();
        notices.finish();
        screens.back();

        // The clear_ll row opens the feedback screen.
        click(settings, R.id.clear_ll);
        FeedBackActivity feedback = screens.next();
        // Submitting empty content is refused with a toast.
        click(feedback, R.id.commit_btn);
        toast("内容不能为空！");
        type(feedback, R.id.content_edit, "希望增加错题本导出。");
        click(feedback, R.id.commit_btn);
        toast("提交成功！");
        // A successful submit clears the text box.
        assertEquals("", text(feedback, R.id.content_edit));
        feedback.finish();
        screens.back();

        click(settings, R.id.about_ll);
        AboutActivity about = screens.next();
        click(about, R.id.phone_ll);
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button of the call dialog starts the dial intent whose data is checked
        // below.
        call.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.settle(100);
        assertEquals("tel:10086", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** An installed 2.1 (code 3) finds 2.2, downloads it and installs it, signed like itself. */
    @Test
    public void olderAppDownloadsAndInstallsTheNewVersion() throws Exception {
        Screens screens = new Screens();
        MainActivity main = moreTab(screens, Screens.teacher("赵磊", true));
        // A lower version code makes the app older than the portal's release, so the version check
        // offers an update.
        CloudBagApplication.versionCode = 3;
        PackageInfo installed = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        // The installed package is given a signature that the downloaded archive will share.
        installed.signatures = new Signature[] {new Signature("0a0b0c")};
        File apk = new File(CloudBagApplication.getFilePath() + "/teacher_ebag.apk");
        click(main, R.id.my_setting_rl);
        SettingActivity settings = screens.next();

        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = new Signature[] {new Signature("0a0b0c")};
        // Robolectric reports this archive info for the file path the download writes. The
        // matching signature is what lets the app go on to install it.
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        click(settings, R.id.versions_ll);
        waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(prompt.getWindow().getDecorView(), "2.2版：题库筛选、同步练习"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The download runs in the background, so the install intent is polled for up to 500 × 20
        // ms, which is 10 s.
        for (int i = 0; install == null && i < 500; i++) {
            Screens.settle(20);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Checks that the downloaded bytes were written to the apk path.
        assertEquals("stand-in installer 4", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        CloudBagApplication.versionCode = 4;
    }

    @Test
    public void yunCoinCentreShowsBalanceAndStatementOfRecordedCoins() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher teacher = Screens.teacher("孙丽", true);
        MainActivity main = moreTab(screens, teacher);
        // The stored user's token lets the test record coin events on the portal as this teacher.
        String token = com.pribelio.ebag.teacher.util.StorageUtil.getInstance().getUserEntity(main).getToken();
        JsonObject none = new JsonObject();
        // One check-in and two shares are recorded, which gives the three statement rows and the
        // balance checked below.
        Screens.post("user/addUserCheckIn", token, none);
        Screens.post("user/shareAppLink", token, none);
        Screens.post("user/shareAppLink", token, none);

        click(main, R.id.yun_center);
        YunCoinCenterActivity centre = screens.next();
        // The balance label puts three spaces before the unit.
        waitFor("the balance", () -> text(centre, R.id.tv_cion_sum).equals("25   YB"));
        ViewPager days = (ViewPager) centre.findViewById(R.id.pager);
        waitFor("today's statement", () -> days.getAdapter().getCount() == 1);
        // The single day page is titled with today's month and day in MM-dd form.
        String today = new java.text.SimpleDateFormat("MM-dd").format(new Date());
        assertEquals(today, days.getAdapter().getPageTitle(0));
        // Gives the pager time to lay out its page, so the list is found inside it.
        Screens.settle(300);
        ListView bill = (ListView) days.findViewById(R.id.listView);
        assertEquals(3, bill.getCount());
        assertTrue(shows(bill, "每日签到"));
        assertTrue(shows(bill, "分享应用"));
        ViewPager stats = (ViewPager) centre.findViewById(R.id.pager_stats);
        waitFor("the income", () -> shows(stats, "25 YB"));

        // The second page of the stats pager shows the month list, which is looked up from the
        // activity.
        stats.setCurrentItem(1); // the user swipes to this month's statement
        ListView month = (ListView) centre.findViewById(R.id.pager_month);
        waitFor("this month's statement", () -> month.isShown() && month.getCount() == 3);

        // The confirm button opens the coin rules screen.
        centre.findViewById(R.id.tv_confirm).performClick();
        assertTrue(screens.next() instanceof YunCoinRuleActivity);
    }

    @Test
    public void guidesShowTheirPages() throws Exception {
        Screens screens = new Screens();
        MainActivity main = moreTab(screens, Screens.teacher("周敏", true));
        click(main, R.id.option_guide_rl);
        OptionGuideActivity guides = screens.next();
        click(guides, R.id.guide_bind_kid);
        GuideBindKidActivity bindKid = screens.next();
        // Index 3 of getCompoundDrawables is the bottom drawable.
        assertTrue(((TextView) bindKid.findViewById(R.id.guide_bind_kid5)).getCompoundDrawables()[3] != null);
        click(bindKid, R.id.guide_bind_kid2);
        ScanImgActivity page = screens.next();
        // When opened from a guide, the scan page hides its description and shows only the image.
        assertEquals(View.GONE, page.findViewById(R.id.tv_des).getVisibility());
        assertTrue(page.findViewById(R.id.iv_scan).getBackground() != null);
        page.finish();
        screens.back();
        bindKid.finish();
        screens.back();
        click(guides, R.id.guide_join_class);
        GuideJoinClassActivity joinClass = screens.next();
        click(joinClass, R.id.guide_join_class6);
        assertTrue(screens.next() instanceof ScanImgActivity);
    }

    @Test
    public void addressBookBindsAParentByEbagNumber() throws Exception {
        Screens screens = new Screens();
        JsonObject parent = new JsonObject();
        // The parent is registered straight through the portal. The returned userAccount is the
        // number the teacher binds by.
        parent.addProperty("loginId", Screens.newPhone());
        parent.addProperty("password", "secret1");
        parent.addProperty("nickname", "张爸爸");
        parent.addProperty("roleCode", "parent");
        JsonObject account = Screens.post("user/registerUser", null, parent);
        String parentNo = account.get("userAccount").getAsString();
        MainActivity main = moreTab(screens, Screens.teacher("吴刚", true));
        click(main, R.id.my_teacher_rl);
        Activity roles = screens.next();
        click(roles, R.id.parents2_image);
        Activity parents = screens.next();
        // With no parent bound, the screen shows only the add button.
        waitFor("no parent yet", () -> parents.findViewById(R.id.add_img).isShown());

        click(parents, R.id.add_img);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((TextView) bind.findViewById(R.id.bag_number_et)).setText(parentNo);
        bind.findViewById(R.id.confirm2_button).performClick();
        // A number without a relation is refused before any request is sent.
        toast("关系不能为空"); // the app's own check
        ((TextView) bind.findViewById(R.id.relation_et)).setText("父亲");
        ((TextView) bind.findViewById(R.id.bag_number_et)).setText("999999"); // no such parent
        bind.findViewById(R.id.confirm2_button).performClick();
        // An unknown number is refused by the portal, and this toast shows its answer.
        toast("该书包号不是家长账号");
        ((TextView) bind.findViewById(R.id.bag_number_et)).setText(parentNo);
        bind.findViewById(R.id.confirm2_button).performClick();
        toast("绑定成功");
        // After a successful bind, the grid replaces the empty view and lists the parent by
        // nickname.
        waitFor("the bound parent", () -> parents.findViewById(R.id.parent_gridview).isShown()
                && shows(parents.findViewById(R.id.parent_gridview), "张爸爸"));
        ViewGroup grid = parents.findViewById(R.id.parent_gridview);
        // The grid's last cell is always the add cell, after the bound parents.
        assertTrue(shows(grid.getChildAt(grid.getChildCount() - 1), "添加"));
        String avatar = ImageLoader.getInstance().getLoadingUriForView((ImageView) grid.getChildAt(0).findViewById(R.id.head_img));
        // The avatar is requested by a URI built from the parent's own account id, not the
        // teacher's.
        assertTrue(avatar, avatar.startsWith("http://cdn.example/usericon/" + account.get("id").getAsString() + "_")); // the parent's own
    }

    /** A new user of the role (a teacher with a 语文 course) who joins the class by the code; returns the user's account row. */
    private static JsonObject member(String role, String nickname, String code) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("loginId", Screens.newPhone());
        user.addProperty("password", "secret1");
        user.addProperty("nickname", nickname);
        user.addProperty("roleCode", role);
        // Registering returns the account row with the token that later requests use.
        JsonObject account = Screens.post("user/registerUser", null, user);
        String token = account.get("token").getAsString();
        // Only teachers get a course row, which gives them the subject the address book's teacher
        // tabs filter by.
        if (role.equals("teacher")) {
            JsonObject course = new JsonObject();
            course.addProperty("bookTocId", "4");
            course.addProperty("subjectType", "yw");
            Screens.post("user/insertUserCurriculum", token, course);
        }
        JsonObject join = new JsonObject();
        join.addProperty("studentCode", code);
        // The same join request serves both roles; the class code chosen decides whether the user
        // joins as teacher or student.
        Screens.post("clazz/joinClass", token, join);
        return account;
    }

    @Test
    public void addressBookShowsTheClassTeachersWithTheirProfileAndTheStudents() throws Exception {
        Screens screens = new Screens();
        MainActivity main = moreTab(screens, Screens.teacher("郑红", true));
        JsonObject clazz = new JsonObject();
        clazz.addProperty("className", "一年级三班");
        clazz.addProperty("grade", "1");
        clazz.addProperty("schoolId", 1);
        // The class is created with the signed-in teacher's token. The reply carries the separate
        // teacher and student join codes used below.
        clazz = Screens.post("clazz/createClazz", com.pribelio.ebag.teacher.util.StorageUtil.getInstance().getJsonToken(main), clazz);
        // The other teacher's account number is kept to check the profile screen later.
        String teacherNo = member("teacher", "钱老师", clazz.get("teacherCode").getAsString()).get("userAccount").getAsString();
        member("student", "小明", clazz.get("studentCode").getAsString());

        click(main, R.id.my_teacher_rl);
        Activity roles = screens.next();
        click(roles, R.id.teacher2_image);
        Activity teachers = screens.next();
        click(teachers, R.id.btn2); // 数学, with no teachers, then 语文 again
        Screens.settle(500);
        assertEquals(0, ((ListView) teachers.findViewById(R.id.teachers_list)).getCount());
        // Switching subject tabs away and back must reload the list without duplicating the one
        // teacher.
        click(teachers, R.id.btn1);
        Screens.settle(500);
        assertEquals(1, ((ListView) teachers.findViewById(R.id.teachers_list)).getCount()); // 钱老师, once
        Screens.row(teachers, R.id.teachers_list, "钱老师").findViewById(R.id.teacher_data_but).performClick();
        Activity profile = screens.next();
        // The profile loads asynchronously, so the wait is on the account number.
        waitFor("the teacher's profile", () -> text(profile, R.id.teacher_ebag_No).equals(teacherNo));
        assertEquals("钱老师", text(profile, R.id.teacher_name));
        assertEquals("一年级三班", text(profile, R.id.teacher_className));
        profile.finish();
        screens.back();
        teachers.finish();
        screens.back();

        click(roles, R.id.student2_image);
        Activity students = screens.next();
        // Choosing the class row expands its group; the student rows appear only after that.
        Screens.choose(students, R.id.expandableListView, "一年级三班"); // opens the class
        waitFor("the class's student", () -> shows(students.findViewById(R.id.expandableListView), "小明"));
    }
}
