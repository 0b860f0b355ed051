/*
 * Stores the pulled distance and the header height through package-private setters, and derives
 * the pull percent and the ready check from them, guarding a zero header height.
 */
package com.pribelio.ebag.teacher.widget.PullToRefresh;

/**
 * 下拉的位置：内容被拉下的距离（currentPosY，0 为原位）和头部高度。
 */
public class PtrIndicator {

    private int mCurrentPos = 0;
    private int mHeaderHeight;

    void setCurrentPos(int current) {
        mCurrentPos = current;
    }

    void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * 拉下的距离与头部高度之比，拉到头部完全露出时为 1
     */
    public float getCurrentPercent() {
        return mHeaderHeight == 0 ? 0 : mCurrentPos * 1f / mHeaderHeight;
    }

    /**
     * 是否拉到了可以刷新的位置（头部完全露出）
     */
    public boolean isOverOffsetToRefresh() {
        // Before a positive header height is set this is always false, however far the content is
        // pulled.
        return mHeaderHeight > 0 && mCurrentPos >= mHeaderHeight;
    }
}
