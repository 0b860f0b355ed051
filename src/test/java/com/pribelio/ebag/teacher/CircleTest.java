/*
 * Exercises the circle screens against the portal: searching and joining, creating, member
 * invites, comments, replies, likes, and posting a topic with photos. Set-up that is not under
 * test goes straight to the portal through Screens.post, using tokens from signInOnStandIn, before
 * the app signs in through Screens. Screens are then driven with show, next and back, and waitFor
 * polls for content that arrives later from the network. The class runs with native graphics, so
 * the photo test's bitmaps carry real pixels; the bytes uploaded for them are read back and
 * compared with those served.
 */
package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.shows;
import static com.pribelio.ebag.teacher.Screens.toast;
import static com.pribelio.ebag.teacher.Screens.type;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribelio.ebag.teacher.activity.circle.CircleActivity;
import com.pribelio.ebag.teacher.activity.circle.CircleInfoActivity;
import com.pribelio.ebag.teacher.activity.circle.CreateFlockActivity;
import com.pribelio.ebag.teacher.activity.circle.FlockMessageAcivity;
import com.pribelio.ebag.teacher.activity.circle.ReleaseTopicActivity;
import com.pribelio.ebag.teacher.activity.circle.SearchCirleActivity;
import com.pribelio.ebag.teacher.bean.CircleTopic;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The circle jobs against the portal stand-in: find and join, create, discuss, post a topic with photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTest {

    @Test
    public void findACircleByNumberAndJoinIt() throws Exception {
        Screens screens = new Screens();
        // The circle is made through the portal by another teacher, who is its only member; hence
        // "1人" in the search result.
        int circleId = createCircle(signInOnStandIn(Screens.teacher("周老师", true)), "一年级数学教研");
        screens.signIn(Screens.teacher("吴老师", true));

        Activity circles = screens.show(new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        click(circles, R.id.iv_add);
        SearchCirleActivity search = screens.next();
        search(search, String.valueOf(circleId));
        // The search result arrives later, so the test polls until the result row is shown.
        waitFor("the circle found", () -> search.findViewById(R.id.layout_circle).isShown());
        assertEquals("一年级数学教研", text(search, R.id.flock_names_text));
        assertEquals("1人", text(search, R.id.number_text));
        search(search, "999999"); // a number no circle has hides the circle found before
        toast("没有查找到该圈子");
        assertTrue(!search.findViewById(R.id.layout_circle).isShown());
        search(search, String.valueOf(circleId));
        waitFor("the circle found", () -> search.findViewById(R.id.layout_circle).isShown());

        click(search, R.id.layout_circle);
        CircleInfoActivity info = screens.next();
        AdapterView<?> members = (AdapterView<?>) info.findViewById(R.id.listview);
        // Only the owner is a member before the join.
        waitFor("the members", () -> members.getCount() == 1);
        assertTrue(shows(members, "周老师"));
        click(info, R.id.tv_release); // 加入
        toast("加入成功");

        // Each screen is finished and Screens moves back, returning to the circle list. That list
        // reloads when it shows again.
        info.finish();
        screens.back();
        search.finish();
        screens.back(); // the list reloads when it shows again
        waitFor("the circle in my list", () -> shows(circles.findViewById(R.id.flock_list), "一年级数学教研"));
        // After the join the circle counts the owner and the joiner.
        assertTrue(shows(circles.findViewById(R.id.flock_list), "2人"));
    }

    @Test
    public void createACircleFromTheSearchScreen() throws Exception {
        Screens screens = new Screens();
        screens.signIn(Screens.teacher("郑老师", true));
        Activity circles = screens.show(new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        click(circles, R.id.iv_add);
        Activity search = screens.next();
        click(search, R.id.tv_release); // 创建圈子
        CreateFlockActivity create = screens.next();
        type(create, R.id.circle_name_edit, "语文组");
        type(create, R.id.circle_intro_edit, "一年级语文老师交流");
        click(create, R.id.create_btn);
        toast("创建成功");
        // The create screen closes itself on success.
        assertTrue(create.isFinishing());

        screens.back();
        search.finish();
        screens.back();
        waitFor("the new circle in my list", () -> shows(circles.findViewById(R.id.flock_list), "语文组"));
        // A new circle has its creator as its only member.
        assertTrue(shows(circles.findViewById(R.id.flock_list), "1人"));
    }

    @Test
    public void searchJoinAndCreateRefusals() throws Exception {
        Screens screens = new Screens();
        screens.signIn(Screens.teacher("冯老师", true));

        SearchCirleActivity search = screens.show(new Intent(RuntimeEnvironment.getApplication(), SearchCirleActivity.class));
        search(search, "");
        toast("圈子号不能为空！");
        search(search, "999999");
        toast("没有查找到该圈子");
        click(search, R.id.tv_release);
        CreateFlockActivity create = screens.next();
        // A name of spaces is refused like an empty one, and the screen stays open.
        type(create, R.id.circle_name_edit, "  ");
        click(create, R.id.create_btn);
        toast("圈子名称不能为空！");
        assertTrue(!create.isFinishing());
    }

    @Test
    public void discussInACircleAndInviteAMember() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher owner = Screens.teacher("陈老师", true);
        int circleId = createCircle(signInOnStandIn(owner), "教研圈");
        String member = signInOnStandIn(Screens.teacher("林老师", true));
        JsonObject body = new JsonObject();
        body.addProperty("circleId", circleId);
        // The same body is reused: after the join request it gains content and urlList, so publish
        // also carries circleId.
        Screens.post("user/applyAddCircle", member, body);
        body.addProperty("content", "明天听课");
        body.addProperty("urlList", "");
        Screens.post("user/publish", member, body);
        JsonObject invited = new JsonObject();
        Screens.Teacher third = Screens.teacher("黄老师", true);
        invited.addProperty("loginId", third.phone);
        invited.addProperty("password", third.password);
        // Sign-in needs no token. Its userAccount is the number the invite dialog expects.
        String account = Screens.post("user/login", null, invited).get("userAccount").getAsString();
        // The app signs in last, after all set-up through the portal.
        screens.signIn(owner);

        Activity circles = screens.show(new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        waitFor("my circle", () -> shows(circles.findViewById(R.id.flock_list), "教研圈"));
        Screens.choose(circles, R.id.flock_list, "教研圈");
        FlockMessageAcivity flock = screens.next();
        AdapterView<?> members = (AdapterView<?>) flock.findViewById(R.id.listview1);
        // The owner plus the member who joined.
        waitFor("the members", () -> members.getCount() == 2);

        click(flock, R.id.tv_release); // 拉人: the owner invites by 书包号
        // The invite dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText("13900000000"); // a phone number typed for it
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A phone number is not accepted in place of an account number.
        toast("该书包号不存在");
        ((EditText) dialog.findViewById(R.id.et_code)).setText(account);
        dialog.findViewById(R.id.tv_confirm).performClick();
        toast("添加成功");
        // The invited teacher makes three members.
        waitFor("the invited member", () -> members.getCount() == 3 && shows(members, "黄老师"));

        // Switches to the topic list.
        click(flock, R.id.topic_text);
        AdapterView<?> topics = (AdapterView<?>) flock.findViewById(R.id.listview2);
        // topicRow is null until the list has drawn a topic row.
        waitFor("the topic", () -> topicRow(topics) != null && shows(topicRow(topics), "明天听课"));
        topicRow(topics).findViewById(R.id.reply_img).performClick(); // 评论
        send("讲得好");
        toast("评论成功");
        waitFor("the comment", () -> shows(topicRow(topics), "讲得好"));

        ExpandableListView replies = (ExpandableListView) topicRow(topics).findViewById(R.id.reply_list);
        replies.performItemClick(replies.getChildAt(0), 0, 0); // 回复 the comment
        send("谢谢");
        toast("回复成功");
        waitFor("the reply", () -> shows(topicRow(topics), "谢谢"));

        topicRow(topics).findViewById(R.id.like_img).performClick();
        // The first like raises the count to "1"; a second like is refused.
        waitFor("the like", () -> "1".equals(((TextView) topicRow(topics).findViewById(R.id.like_count)).getText().toString()));
        topicRow(topics).findViewById(R.id.like_img).performClick();
        toast("您已经赞过了");
    }

    @Test
    public void postATopicWithPhotos() throws Exception {
        Screens screens = new Screens();
        Screens.Teacher me = Screens.teacher("何老师", true);
        // The circle is created through the portal before the app signs in as the same teacher.
        createCircle(signInOnStandIn(me), "摄影圈");
        screens.signIn(me);
        Activity circles = screens.show(new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        waitFor("my circle", () -> shows(circles.findViewById(R.id.flock_list), "摄影圈"));
        Screens.choose(circles, R.id.flock_list, "摄影圈");
        FlockMessageAcivity flock = screens.next();
        click(flock, R.id.topic_text);
        click(flock, R.id.tv_release); // 发表
        ReleaseTopicActivity release = screens.next();

        AdapterView<?> photos = (AdapterView<?>) release.findViewById(R.id.img_gridview);
        // Each round clicks the add cell at index n (after n photos), picks from the popup,
        // answers the pick intent with a content URI, then answers the crop intent with a 40x30
        // bitmap. Its red value is 60*n, giving 0, 60, 120 and 180.
        for (int n = 0; n < 4; n++) {
            photos.performItemClick(photos, n, n); // the add cell after the photos
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_btn).performClick();
            Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + n)));
            Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(60 * n, 100, 200));
            shadowOf(release).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        }
        // Four photos plus the add cell.
        assertEquals(5, photos.getAdapter().getCount());
        // Clicking the add cell at index 4 is refused at the limit of four.
        photos.performItemClick(photos, 4, 4);
        toast("最多只能添加4张图片！");

        type(release, R.id.content_edit, "公开课的照片");
        click(release, R.id.tv_release);
        toast("发表成功！");
        assertTrue(release.isFinishing());
        // Passes release's result code back to the flock screen as the answer to the intent that
        // started release, as a real return would.
        shadowOf(flock).receiveResult(release.getIntent(), shadowOf(release).getResultCode(), null);
        screens.back();

        AdapterView<?> topics = (AdapterView<?>) flock.findViewById(R.id.listview2);
        waitFor("the topic", () -> topicRow(topics) != null && shows(topicRow(topics), "公开课的照片"));
        // The row shows a fourth image.
        assertTrue(topicRow(topics).findViewById(R.id.posts_img4).isShown());
        String urlList = ((CircleTopic) topics.getAdapter().getItem(1)).getUrlList();
        // urlList is JSON array text. Cutting two characters from each end and splitting on the
        // quoted comma gives bare URLs: ["u1","u2"] becomes u1","u2, which splits into u1 and u2.
        String[] urls = urlList.substring(2, urlList.length() - 2).split("\",\"");
        assertEquals(4, urls.length);
        for (String url : urls) { // each photo is served back from where the upload put it
            // Each URL's path names a file under the directory in system property oss.dir.
            File uploaded = new File(System.getProperty("oss.dir"), new URL(url).getPath());
            // The upload finishes later, so the test polls for the file.
            waitFor("the upload of " + url, uploaded::isFile);
            try (InputStream in = new URL(url).openStream()) {
                // The bytes served at the URL must equal the bytes stored.
                assertArrayEquals(Files.readAllBytes(uploaded.toPath()), in.readAllBytes());
            }
        }
    }

    /** The row of the first topic in the topic list, or null. */
    static View topicRow(AdapterView<?> topics) {
        // Topic rows are recognised by their reply button; list children without one are skipped.
        for (int i = 0; i < topics.getChildCount(); i++) {
            if (topics.getChildAt(i).findViewById(R.id.reply_img) != null) {
                return topics.getChildAt(i);
            }
        }
        return null;
    }

    /** Types into the comment box that popped up and sends it. */
    static void send(String text) {
        // The comment box lives in the latest popup window.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) box.findViewById(R.id.reply_edit)).setText(text);
        box.findViewById(R.id.send_msg).performClick();
    }

    /** Signs the teacher in on the stand-in only (as the app's later sign-in replaces the token, call this first). */
    static String signInOnStandIn(Screens.Teacher t) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("loginId", t.phone);
        body.addProperty("password", t.password);
        // The returned token is used for later Screens.post calls made as this teacher.
        return Screens.post("user/login", null, body).get("token").getAsString();
    }

    /**
     * Creates a circle through the portal and returns its id. The description is the name plus a
     * fixed suffix.
     */
    static int createCircle(String token, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("circleName", name);
        body.addProperty("detaileInfo", name + "的简介");
        return Screens.post("user/createCircle", token, body).get("id").getAsInt();
    }

    /** Types the number and presses the keyboard's search key. */
    private static void search(Activity search, String number) {
        type(search, R.id.search_flock_edit, number);
        ((EditText) search.findViewById(R.id.search_flock_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Reads a TextView's text as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
