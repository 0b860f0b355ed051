/*
 * Builds two plain dialogs in code: a waiting dialog with a spinner and text, and an error dialog
 * with a message and a confirm button. The waiting dialog lives in a static field, so
 * showWaittingDialog and closeWaittingDialog act on the same instance from any screen. A second
 * show while it is visible is ignored, and one close dismisses it for every caller. The error
 * dialog reports its message on dismiss to one static listener. Both show methods do nothing for a
 * null context or a finishing activity.
 */
package com.pribelio.ebag.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 对话框工具类：全局共用的等待对话框和错误提示对话框
 */
public class DialogTools {

    /**
     * 等待对话框，所有界面共用一个
     */
    public static Dialog mWaittingDialog;

    /**
     * 错误提示对话框关闭时的回调
     */
    private static OnErrorDialogDismissListener mOnErrorDialogDismissListener;

    /**
     * 错误提示对话框关闭的监听
     */
    public interface OnErrorDialogDismissListener {
        /**
         * @param message 关闭的对话框所显示的提示语
         */
        public void onDismiss(String message);
    }

    /**
     * Only one listener is kept. A later call replaces it, and passing null stops notifications.
     */
    public static void setOnErrorDialogDismissListener(OnErrorDialogDismissListener listener) {
        mOnErrorDialogDismissListener = listener;
    }

    /**
     * 显示等待对话框。已在显示时不再重复显示
     */
    public static void showWaittingDialog(Context context) {
        // The dialog is built on this context, so for an activity that is finishing nothing is
        // shown and mWaittingDialog is left unchanged.
        if (context == null || isFinishing(context)) {
            return;
        }
        // If a waiting dialog from any screen is still showing, this call returns without building
        // a new one. The visible dialog stays tied to the context it was first shown on.
        if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // dip converts dp to pixels. For example, 20dp at density 1.5 gives 30 px of padding on
        // each side.
        int padding = dip(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dip(context, 36), dip(context, 36)));

        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(0xFF333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(dip(context, 14), 0, 0, 0);
        layout.addView(textView);

        dialog.setContentView(layout);
        // The transparent window background lets only the white layout show, without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close it, but the back key still can. A dialog cancelled that way
        // stays referenced in mWaittingDialog until the next close call, where isShowing is false.
        dialog.setCanceledOnTouchOutside(false);
        mWaittingDialog = dialog;
        mWaittingDialog.show();
    }

    /**
     * 关闭等待对话框
     */
    public static void closeWaittingDialog() {
        // The dismiss is wrapped in try because the owning screen may already be gone. The field
        // is cleared either way, so the next show builds a fresh dialog.
        if (mWaittingDialog != null) {
            try {
                if (mWaittingDialog.isShowing()) {
                    mWaittingDialog.dismiss();
                }
            } catch (Exception e) {
                // 所在界面已销毁
                e.printStackTrace();
            }
            mWaittingDialog = null;
        }
    }

    /**
     * 显示错误提示对话框，点击确定后关闭，关闭时回调OnErrorDialogDismissListener
     */
    public static void showErrorDialog(Context context, final String message) {
        if (context == null || isFinishing(context)) {
            return;
        }
        // Every call creates a new dialog, so several error dialogs can be open at once.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = dip(context, 20);
        layout.setPadding(padding, padding, padding, dip(context, 10));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button button = new Button(context);
        button.setText("确定");
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dip(context, 16);
        layout.addView(button, buttonParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        // This fires for the confirm button and for any other dismissal, such as the back key. It
        // passes the message the dialog was built with and reads the static listener at dismiss
        // time, not at show time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mOnErrorDialogDismissListener != null) {
                    mOnErrorDialogDismissListener.onDismiss(message);
                }
            }
        });
        dialog.show();
    }

    private static boolean isFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    private static int dip(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 36dp at density 2.0 gives 72, and 14dp at density 1.5 gives 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
