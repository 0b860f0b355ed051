package com.pribelio.ebag.teacher.widget.PullToRefresh;

import android.view.View;

/**
 * Define When to Refresh
 * <ul>
 * <li>1. Different：searchable ListView / ListView inGroup / GridView...etc.</li>
 * <li>2. Different：has EmptyView or not</li>
 * <li>3. Different：Ultra ptr can reside side by side with ViewPager, how to solve the gesture conflicts</li>
 * </ul>
 * <p/>
 * Offer right view and implement checkCanDoRefresh() for right situations.
 * <p/>
 * <p/>
 * There is many form of touch conflicts, and current solution is not a perfect implement.
 * <ul>
 * <li>
 * If there is a ViewPager in the header view, and it scrolls horizontally, then when move to a direction
 * which the ViewPager cannot move any further, if you don't take care of it, you'll accidentally trigger PtrFrame to move,
 * even you move one pixel along vertical direction.
 * <p/>
 * Yes, to solve the conflicts between the ViewPager and PtrFrame, you can return true in the checkCanDoRefresh personally if you can detect
 * your ViewPager is already on its left most, or return true if it's already on right most.
 * </li>
 * </ul>
 */
public interface PtrHandler {

    /**
     * Check can do refresh or not. For example the content is empty or the first child is in view.
     * 可以进行刷新的时候为true
     *
     * @param frame   PtrFrameLayout
     * @param content ListView/...
     * @param header  header view
     * @return true if refresh can be done now
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * When refresh begin
     *
     * @param frame
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
