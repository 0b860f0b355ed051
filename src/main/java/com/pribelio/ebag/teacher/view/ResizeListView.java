/*
 * Subclasses MyListView without adding behaviour. Each constructor only passes its arguments to
 * the matching superclass constructor, so all measuring and list handling come from MyListView.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pribelio.ebag.teacher.custom.MyListView;

/**
 * 高度随内容变化的ListView：与MyListView相同，不是固定高度时按全部条目的高度测量，可放在ScrollView里
 */
public class ResizeListView extends MyListView {

	public ResizeListView(Context context) {
		super(context);
	}

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
