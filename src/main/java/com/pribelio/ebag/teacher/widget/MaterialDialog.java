/*
 * Builds the whole dialog in code. A vertical root with a white, rounded background holds the
 * title, message, custom content frame and a right-aligned button row. Each of these starts GONE,
 * and the matching setter makes it visible. The window background is made transparent so the
 * rounded corners show. show() applies the width after the dialog opens.
 */
package com.pribelio.ebag.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Material 风格的提示框：标题、提示内容或自定义内容视图，底部右侧两个按钮（左边 negative，右边 positive）。
 * 各 set 方法返回自身，可链式调用；按钮点击不会自动关闭对话框，由监听里调用 dismiss()。
 * 没有设置的部分（标题、内容、按钮）不显示。
 */
public class MaterialDialog {

    private static final int TITLE_COLOR = 0xFF333333;
    private static final int MESSAGE_COLOR = 0xFF666666;
    private static final int BUTTON_COLOR = 0xFF2E9BE6;

    private final Context mContext;
    private final Dialog mDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final FrameLayout mContentFrame;
    private final LinearLayout mButtonLayout;
    private final Button mNegativeButton;
    private final Button mPositiveButton;

    public MaterialDialog(Context context) {
        mContext = context;
        // Used as the horizontal inset for the title and message and as the root's top padding.
        int padding = dp(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        root.setBackgroundDrawable(background);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(TITLE_COLOR);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setPadding(padding, 0, padding, dp(12));
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mMessageView = new TextView(context);
        mMessageView.setTextColor(MESSAGE_COLOR);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setPadding(padding, 0, padding, dp(12));
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentFrame = new FrameLayout(context);
        mContentFrame.setVisibility(View.GONE);
        root.addView(mContentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mButtonLayout = new LinearLayout(context);
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mButtonLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mButtonLayout.setPadding(dp(8), 0, dp(8), 0);
        mButtonLayout.setVisibility(View.GONE);
        root.addView(mButtonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Buttons are added to the row in this order, so negative sits left of positive. The row
        // must exist before createButton runs.
        mNegativeButton = createButton();
        mPositiveButton = createButton();

        mDialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        // Without a transparent window background, the default frame would show around the rounded
        // corners.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private Button createButton() {
        Button button = new Button(mContext);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(BUTTON_COLOR);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setVisibility(View.GONE);
        mButtonLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(48)));
        return button;
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel. Example: density 2.75 gives 24 * 2.75 + 0.5 = 66.5, which
        // becomes 66.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 自定义内容视图（如输入框），显示在标题和提示内容下面。
     */
    public MaterialDialog setContentView(View view) {
        // Only one custom view is kept; a second call replaces the first.
        mContentFrame.removeAllViews();
        mContentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentFrame.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
        return this;
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        // Setting either button shows the whole row. An unset button stays GONE.
        mButtonLayout.setVisibility(View.VISIBLE);
    }

    public void show() {
        mDialog.show();
        // 宽度为屏幕的 85%
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Example: a screen 1080 px wide gives a dialog 918 px wide, with height following the
        // content.
        mDialog.getWindow().setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
