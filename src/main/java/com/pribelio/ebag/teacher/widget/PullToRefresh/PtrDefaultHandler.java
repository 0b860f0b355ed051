/*
 * Allows a refresh only when the content view cannot scroll any further up.
 */
package com.pribelio.ebag.teacher.widget.PullToRefresh;

import android.view.View;

/**
 * 默认的刷新条件：内容已经滚到顶部（不能再向上滚）时可以下拉刷新。
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * 内容（ListView、ScrollView 等）已在顶部时返回 true
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // A negative direction asks about scrolling up. false means the content is already at its
        // top.
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
