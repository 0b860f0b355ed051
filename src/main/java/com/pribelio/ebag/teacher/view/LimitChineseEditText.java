/*
 * Provides an EditText whose setLimit adds or removes one input filter. The filter drops every
 * typed or pasted character outside U+4E00–U+9FA5, the ASCII comma, the full-width comma and the
 * space. setLimit rebuilds the filter array and keeps the other filters in their order, so the
 * limit can be toggled repeatedly without stacking copies.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可限制只输入汉字的输入框：打开限制后只保留汉字和用来分隔的逗号、空格
 */
public class LimitChineseEditText extends EditText {

	private InputFilter mChineseFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder builder = new StringBuilder();
			boolean changed = false;
			// Only the inserted span source[start, end) is examined, and text already in dest is
			// left alone. For example, pasting "a中,b" inserts "中,". Returning a String drops any
			// spans the source carried.
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (isAllowed(c)) {
					builder.append(c);
				} else {
					changed = true;
				}
			}
			// null表示原样接受
			return changed ? builder.toString() : null;
		}
	};

	public LimitChineseEditText(Context context) {
		super(context);
	}

	public LimitChineseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LimitChineseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param limit true时只能输入汉字
	 */
	public void setLimit(boolean limit) {
		InputFilter[] filters = getFilters();
		int count = 0;
		for (InputFilter filter : filters) {
			if (filter != mChineseFilter) {
				count++;
			}
		}
		// Every existing copy of the filter is removed first and one copy is appended at the end
		// when limit is true. For example, [lengthFilter, chineseFilter] becomes [lengthFilter]
		// with limit false, and calling with true twice still leaves one chineseFilter.
		InputFilter[] newFilters = new InputFilter[limit ? count + 1 : count];
		int index = 0;
		for (InputFilter filter : filters) {
			if (filter != mChineseFilter) {
				newFilters[index++] = filter;
			}
		}
		if (limit) {
			newFilters[index] = mChineseFilter;
		}
		setFilters(newFilters);
	}

	private static boolean isAllowed(char c) {
		// 汉字，以及分隔用的逗号(半角、全角)和空格
		return (c >= '\u4e00' && c <= '\u9fa5') || c == ',' || c == '\uff0c' || c == ' ';
	}
}
