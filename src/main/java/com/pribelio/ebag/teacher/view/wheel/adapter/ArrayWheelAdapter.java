/*
 * Adapts an array for WheelView, showing each item as a single-line centred TextView of its
 * toString. Any TextView passed back as convertView is reused. Out-of-range indexes return null,
 * and empty slots get a blank view, which WheelView draws before the first item and after the
 * last. Observers are only kept in a list, and nothing in this class calls them.
 */
package com.pribelio.ebag.teacher.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组数据的滚轮适配器：每一项显示为一行居中的文字(toString())
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Callers must handle null here. WheelView skips a null view when drawing and falls back
		// to an estimated height when measuring.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = getTextView(convertView);
		T item = items[index];
		// Null elements show as blank rows.
		textView.setText(item == null ? "" : item.toString());
		return textView;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	private TextView getTextView(View convertView) {
		// Any TextView is reused as it is, keeping whatever styling it already has.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(0xFF333333);
		textView.setSingleLine(true);
		// The 8dp vertical padding plus the 16sp text fix the measured height of item 0, which
		// WheelView uses as the height of every row.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}
}
