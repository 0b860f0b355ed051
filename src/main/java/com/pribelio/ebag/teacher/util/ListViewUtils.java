/*
 * Sets a ListView's height to fit all its rows, for a list placed inside a scrolling parent. It
 * builds every row from the adapter, measures it, and adds the heights and the dividers between
 * rows.
 */
package com.pribelio.ebag.teacher.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌套在ScrollView等中的ListView按内容设置高度
 */
public class ListViewUtils {

    private ListViewUtils() {
    }

    /**
     * Same as setListViewHeightBasedOnChildren.
     */
    public static void setListViewHeight(ListView listView) {
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * 按当前适配器中所有条目的高度加分割线高度设置ListView高度，没有适配器时不处理
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 已有宽度时按该宽度测量，多行文字的条目高度才准确
        int width = listView.getWidth();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets each row report its full height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh without a recycled view, so the work grows with the item
            // count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 4 rows of 50 px with 2 px dividers give 200 + 2 × 3 =
        // 206; an empty adapter gives 0.
        int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        if (params == null) {
            // Without layout params yet, new ones get MATCH_PARENT width with the computed height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
