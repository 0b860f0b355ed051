/*
 * Declares a source of item views looked up by index, plus an empty placeholder view, with
 * observer registration so callers can be told when the data changes.
 */
package com.pribelio.ebag.teacher.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	public View getItem(int index, View convertView, ViewGroup parent);
	public int getItemsCount();
	public View getEmptyItem(View convertView, ViewGroup parent);
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
}
