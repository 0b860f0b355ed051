/*
 * Lays up to nine images out as a grid of equal square cells. setImagesData rebuilds the children,
 * picks the column and row counts from the image count, and starts loading each image. onMeasure
 * and onLayout then derive one cell size from the width, padding, gap and column count. Clicking
 * or long-pressing an image reports its CtList item to the listener.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：1张占满，2~4张排成两列，5张以上排成三列，最多显示9张
 */
public class NineGridlayoutPhoto extends ViewGroup {

	private static final int MAX_COUNT = 9;

	/** 图片间距 */
	private int gap;
	private int columns = 1;
	private int rows = 1;
	private List<CtList> mList = new ArrayList<CtList>();
	private OnEventListner mListener;

	/**
	 * 图片的点击和长按
	 */
	public interface OnEventListner {
		public void onClick(CtList ctList);

		public void onLongClick(CtList ctList);
	}

	public NineGridlayoutPhoto(Context context) {
		super(context);
		init(context);
	}

	public NineGridlayoutPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The 2dp gap is truncated to whole pixels. For example, density 1.5 gives 3 px.
		gap = (int) (2 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置要显示的图片(CtList.getHeadUrl()为图片地址)
	 */
	public void setImagesData(List<CtList> list, OnEventListner listener) {
		mListener = listener;
		mList.clear();
		removeAllViews();
		if (list == null) {
			requestLayout();
			return;
		}
		// Items past the ninth are ignored.
		int count = Math.min(list.size(), MAX_COUNT);
		if (count <= 1) {
			columns = 1;
		} else if (count <= 4) {
			columns = 2;
		} else {
			columns = 3;
		}
		// Ceiling division: 5 images in 3 columns gives (5+2)/3 = 2 rows. An empty list gives 0
		// rows, so onMeasure reports only the padding as the height.
		rows = count == 0 ? 0 : (count + columns - 1) / columns;
		for (int i = 0; i < count; i++) {
			final CtList ctList = list.get(i);
			mList.add(ctList);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(ctList);
					}
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mListener != null) {
						mListener.onLongClick(ctList);
					}
					// Returning true consumes the long press, so no click fires after it.
					return true;
				}
			});
			addView(imageView);
			ImageLoadingUtil.loadingImg(imageView, ctList.getHeadUrl());
		}
		requestLayout();
	}

	private int getCellSize(int width) {
		// Shared by measure and layout so both agree on the cell size. For example, width 300, no
		// padding, gap 3 and 3 columns give (300-6)/3 = 98. The max with 0 keeps the cell from
		// going negative when padding exceeds the width.
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = getCellSize(width);
		// The height fits the rows of square cells plus the gaps between rows. An EXACTLY height
		// spec overrides it, and the cells are then not resized to match.
		int height = rows * cell + Math.max(0, rows - 1) * gap + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = getCellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			int row = i / columns;
			int column = i % columns;
			// Position follows from the child index. For example, i = 4 with 3 columns lands in
			// row 1, column 1, at left = paddingLeft + cell + gap.
			int left = getPaddingLeft() + column * (cell + gap);
			int top = getPaddingTop() + row * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
