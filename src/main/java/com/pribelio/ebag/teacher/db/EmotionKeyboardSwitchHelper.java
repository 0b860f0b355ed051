/*
 * Makes one emotion panel and the soft keyboard take turns below an edit text. with takes the
 * input method service from an activity, and bind must follow: it stores the edit text and panel
 * and sets the listeners that call the private show and hide steps. Pressing the button swaps
 * whichever of the two is open. Lifting a finger on the edit text while the panel is shown closes
 * the panel and opens the keyboard.
 */
package com.pribelio.ebag.teacher.db;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 表情面板与软键盘的切换：点表情按钮时在表情面板和软键盘之间切换；表情面板打开时点输入框，收起面板、弹出软键盘。
 */
public class EmotionKeyboardSwitchHelper {

    /**
     * Taken from the activity once in the constructor; the activity itself is not kept.
     */
    private InputMethodManager mInputManager;
    private EditText mEditText;
    private View mEmotionLayout;

    private EmotionKeyboardSwitchHelper(Activity activity) {
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionKeyboardSwitchHelper with(Activity activity) {
        return new EmotionKeyboardSwitchHelper(activity);
    }

    /**
     * 绑定输入框、表情按钮和表情面板。This sets the button's click listener and the edit text's touch listener.
     */
    public EmotionKeyboardSwitchHelper bind(EditText editText, View emotionButton, View emotionLayout) {
        mEditText = editText;
        mEmotionLayout = emotionLayout;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // isShown is false when an ancestor is hidden too, not only when the panel itself
                // is GONE.
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
                    hideEmotionLayout();
                    showSoftInput();
                }
                // The edit text still handles the touch (focus, cursor).
                return false;
            }
        });
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionLayout.isShown()) {
                    hideEmotionLayout();
                    showSoftInput();
                } else {
                    // The keyboard is hidden before the panel is shown so both are not on screen
                    // together.
                    hideSoftInput();
                    mEmotionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    private void hideEmotionLayout() {
        mEmotionLayout.setVisibility(View.GONE);
    }

    private void showSoftInput() {
        // Focus comes first, since the keyboard attaches to the focused edit text.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    private void hideSoftInput() {
        // Uses the edit text's window token, so the keyboard for that window is hidden whichever
        // view has focus.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
