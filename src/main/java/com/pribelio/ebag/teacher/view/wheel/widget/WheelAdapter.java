/*
 * Declares a string item source indexed by position, with an item count and a maximum length.
 */
package com.pribelio.ebag.teacher.view.wheel.widget;

public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
