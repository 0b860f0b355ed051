package com.pribelio.ebag.teacher.widget.PullToRefresh;

/**
 * This interface is used for pan to refresh
 * <p/>
 * 刷新的动画
 * <ul>
 * <li>UI: Different form：
 * normal、searchable ListView、ListView inGroup、GridView...etc.</li>
 * <li>UI: Different loading animation</li>
 * <li>UI: Different style</li>
 * <li>UI: Some generic UI(by default) should be existed.
 * In normal status, some UI to tell users how the pan works, may like that:
 * <ul>
 * <li>1. pull down to refresh</li>
 * <li>2. release to refresh</li>
 * <li>3. loading, just wait</li>
 * <li>4. refresh complete</li>
 * </ul>
 * </li>
 * <p/>
 * </ul>
 * <p/>
 * Offer right view or ui style and implement absorbing UI or absorbing style for
 * listener: when status is pulling down to refresh or releasing to refresh (both mean can refresh now), or when loading, when complete.
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 在移动过程中不断反馈值当是自动刷新时
     * @param frame
     * @param isUnderTouch   true touch
     * @param status
     * @param ptrIndicator  获取当前现状移动值
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
