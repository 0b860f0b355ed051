package com.pribelio.ebag.teacher;

import static com.pribelio.ebag.teacher.Screens.click;
import static com.pribelio.ebag.teacher.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.ebag.teacher.activity.CheckInActivity;
import com.pribelio.ebag.teacher.activity.MainActivity;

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
}
