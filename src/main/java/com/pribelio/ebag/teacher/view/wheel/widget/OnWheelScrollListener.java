/*
 * Callback pair signalling when a WheelView's scrolling starts and when it finishes.
 */
package com.pribelio.ebag.teacher.view.wheel.widget;

public interface OnWheelScrollListener {
	public void onScrollingStarted(WheelView wheel);
	public void onScrollingFinished(WheelView wheel);
}
