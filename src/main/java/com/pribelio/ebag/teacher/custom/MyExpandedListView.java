package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可展开列表：flag 为 0（默认）时不自己滚动，按全部展开内容的高度测量，便于放在 ScrollView 里；
 * 其他值按普通 ExpandableListView 测量。
 */
public class MyExpandedListView extends ExpandableListView {

    private int flag = 0;

    public MyExpandedListView(Context context) {
        super(context);
    }

    public MyExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyExpandedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlag(int flag) {
        this.flag = flag;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed height given by the parent is kept, so the list still scrolls inside it.
        if (flag == 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
