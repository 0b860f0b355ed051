/*
 * A spinner that is always indeterminate.
 */
package com.pribelio.ebag.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 正在加载中的转圈图标。页面加载数据时显示（VISIBLE），加载完成或失败后隐藏（GONE）；
 * 旁边的“正在加载中...”文字由布局提供。
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        // Set in every constructor, so it spins whatever the inflating XML says.
        setIndeterminate(true);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
