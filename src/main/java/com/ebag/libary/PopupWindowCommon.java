/*
 * Builds a full-width bottom popup in code, with a centered message above two equal buttons, and
 * wraps it in a PopupWindow. Callers set the text and the button labels, register one
 * OnPopuClickListener, then call show. Each button first dismisses the window and then reports the
 * click to the listener if one is set. The listener is read from its field at click time, so it
 * can be set or replaced at any point after construction.
 */
package com.ebag.libary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 通用的确认弹窗：一段提示文字和左右两个按钮，从底部弹出
 */
public class PopupWindowCommon extends PopupWindow {

    private TextView mContentText;
    private Button mLeftButton;
    private Button mRightButton;
    /**
     * May stay null; both button handlers check it, so a click then only dismisses the window.
     */
    private OnPopuClickListener mListener;

    /**
     * 左右按钮的点击回调，点击后弹窗关闭
     */
    public interface OnPopuClickListener {
        public void onLeftClick(View v);

        public void onRightClick(View v);
    }

    public PopupWindowCommon(Context context) {
        super(context);
        // Converts 16dp to pixels once and reuses it for all four paddings and the button-row gap;
        // for density 2.0 that is 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        mContentText = new TextView(context);
        mContentText.setTextColor(0xFF333333);
        mContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mContentText.setGravity(Gravity.CENTER);
        layout.addView(mContentText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        layout.addView(buttons, buttonsParams);

        mLeftButton = new Button(context);
        mRightButton = new Button(context);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves, whatever the
        // label lengths.
        buttons.addView(mLeftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mRightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed before the listener runs, so by the time onLeftClick is
                // called the popup is no longer showing.
                dismiss();
                if (mListener != null) {
                    mListener.onLeftClick(v);
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onRightClick(v);
                }
            }
        });

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
        // The background drawable set below is what older platform versions need for those
        // dismissals to work.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setContentText(String text) {
        mContentText.setText(text);
    }

    /**
     * @param leftText  左按钮文字
     * @param rightText 右按钮文字
     */
    public void setButtonText(String leftText, String rightText) {
        mLeftButton.setText(leftText);
        mRightButton.setText(rightText);
    }

    public void setOnPopuListner(OnPopuClickListener listener) {
        mListener = listener;
    }

    /**
     * 在parent所在窗口的底部显示
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
