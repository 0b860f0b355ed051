/*
 * Callback that receives a WheelView and the index of the clicked item.
 */
package com.pribelio.ebag.teacher.view.wheel.widget;

public interface OnWheelClickedListener {

	public void onItemClicked(WheelView wheel, int itemIndex);
	
}
