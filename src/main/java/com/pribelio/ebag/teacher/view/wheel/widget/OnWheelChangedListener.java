/*
 * Callback that receives a WheelView with its old and new integer values.
 */
package com.pribelio.ebag.teacher.view.wheel.widget;

public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
