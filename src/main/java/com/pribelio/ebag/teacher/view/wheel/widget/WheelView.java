/*
 * Provides a vertical picker that draws adapter rows around a centred current item, shifted by
 * scrollingOffset while dragged. doScroll accumulates the drag in pixels and moves currentItem by
 * one each time the offset passes half a row. On release, startSnap animates the leftover offset
 * back to zero, while a tap without movement jumps straight to the tapped row. The row height is
 * measured once from the adapter's first item and cached until the adapter reports a change. Every
 * change of currentItem goes through changeCurrentItem, which notifies the listeners with the old
 * and new index.
 */
package com.pribelio.ebag.teacher.view.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pribelio.ebag.teacher.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动切换当前项，松手后停在最近的一项；点击上下的项直接选中它。
 * 当前项改变时回调OnWheelChangedListener
 */
public class WheelView extends View {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 复位动画时长 */
	private static final int SNAP_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	/**
	 * Only setCurrentItem clamps this to the adapter range. Setting a new adapter keeps the
	 * current value.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * A value of 0 means not measured yet. invalidateWheel resets it so the next getItemHeight
	 * measures again.
	 */
	private int itemHeight = 0;
	/** 拖动中的偏移，正数表示内容向下移动 */
	private int scrollingOffset = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/** 绘制时复用的条目View */
	private List<View> itemViews = new ArrayList<View>();

	private float lastTouchY;
	private float downTouchY;
	private int touchSlop;
	private ValueAnimator snapAnimator;

	private Paint linePaint;
	private Paint shadowPaint;

	/**
	 * Any adapter change drops the cached height and the reused views and cancels a running snap.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		shadowPaint = new Paint();
	}

	/**
	 * 设置适配器，当前项不变
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Unregistering from the old adapter stops its changes from resetting this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	/**
	 * 设置可见条目数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一项；改变时回调OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// A running snap is cancelled first so its update listener does not overwrite the zeroed
		// offset.
		stopSnap();
		scrollingOffset = 0;
		int count = viewAdapter.getItemsCount();
		// For example, with 10 items an index of -3 becomes 0 and an index of 15 becomes 9.
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterating over a copy lets a listener add listeners during the callback without a
			// ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void invalidateWheel() {
		stopSnap();
		scrollingOffset = 0;
		itemHeight = 0;
		itemViews.clear();
		requestLayout();
		invalidate();
	}

	/**
	 * 条目高度：按第一项测量，没有条目时按控件高度平分
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Only item 0 is measured, with no parent and unbounded specs, and every row is then
			// drawn at that height.
			View view = viewAdapter.getItem(0, null, null);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
		}
		// This fallback is not cached. It splits the view's height, or before layout 40dp per
		// visible row, among the visible rows. For example, 200 px with 5 visible rows gives 40.
		// The max with 1 avoids dividing by zero when visibleItems is 0.
		if (itemHeight <= 0) {
			int height = getHeight() > 0 ? getHeight() : (int) (40 * getResources().getDisplayMetrics().density) * visibleItems;
			return Math.max(1, height / Math.max(1, visibleItems));
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// Without a width constraint the wheel uses 100dp.
			width = (int) (100 * getResources().getDisplayMetrics().density);
		} else {
			width = widthSize;
		}
		// For example, a row height of 48, 5 visible rows and no padding give 240. AT_MOST may cap
		// that, and EXACTLY replaces it.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 上下渐隐
		shadowPaint.setShader(new LinearGradient(0, 0, 0, h,
				new int[] { 0xEEFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xEEFFFFFF },
				new float[] { 0f, 0.4f, 0.6f, 1f }, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		int width = getWidth();
		int center = getHeight() / 2;
		if (viewAdapter != null) {
			int count = viewAdapter.getItemsCount();
			// This is the number of rows to try above and below the current one, with 2 extra for
			// rows partly visible during a drag. For example, height 240 with 48-px rows gives
			// 240/48/2+2 = 4, covering currentItem-4 to currentItem+4.
			int half = getHeight() / height / 2 + 2;
			int slot = 0;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				// The current row is centred, each index step moves one row height, and the drag
				// offset shifts all rows. For example, center 120, height 48, i = current+1 and
				// offset -10 give 120-24+48-10 = 134.
				int top = center - height / 2 + (i - currentItem) * height + scrollingOffset;
				if (top >= getHeight() || top + height <= 0) {
					continue;
				}
				// Views are reused by draw slot, not by item index, so a convertView may hold
				// another item and the adapter must rebind it.
				View convertView = slot < itemViews.size() ? itemViews.get(slot) : null;
				View view;
				if (i >= 0 && i < count) {
					view = viewAdapter.getItem(i, convertView, null);
				} else {
					view = viewAdapter.getEmptyItem(convertView, null);
				}
				if (view == null) {
					continue;
				}
				if (slot < itemViews.size()) {
					itemViews.set(slot, view);
				} else {
					itemViews.add(view);
				}
				slot++;
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				// These views are never attached to a parent. Each is measured and laid out at the
				// origin, then drawn through a translated canvas.
				view.layout(0, 0, width, height);
				canvas.save();
				canvas.translate(0, top);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// The fade is drawn over the rows and under the divider lines.
		canvas.drawRect(0, 0, width, getHeight(), shadowPaint);
		// 当前项上下的分隔线
		canvas.drawLine(0, center - height / 2, width, center - height / 2, linePaint);
		canvas.drawLine(0, center + height / 2, width, center + height / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					// This keeps parents such as scroll views from taking over the drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				stopSnap();
				lastTouchY = event.getY();
				downTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Sub-pixel moves truncate to 0 and leave lastTouchY unchanged, so they accumulate
				// until they add up to a whole pixel.
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					lastTouchY = event.getY();
					doScroll(delta);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Movement under the touch slop counts as a tap, and the row count is measured
				// from the centre. For example, a tap at y 200 in a 240-px view with 48-px rows
				// gives round(80/48) = 2, selecting current+2 (clamped). A tap near the centre
				// gives 0 and falls through to the snap.
				if (Math.abs(event.getY() - downTouchY) < touchSlop) {
					// 点击：选中被点的那一项
					int items = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
					if (items != 0) {
						// setCurrentItem already zeroes the offset, so no snap is needed.
						setCurrentItem(currentItem + items);
						break;
					}
				}
				startSnap();
				break;
			case MotionEvent.ACTION_CANCEL:
				startSnap();
				break;
		}
		return true;
	}

	/**
	 * 拖动delta像素，越过半个条目高度时切换当前项，两端不再越过
	 */
	private void doScroll(int delta) {
		int height = getItemHeight();
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// A positive offset means the content has moved down, bringing earlier items toward the
		// centre. For example, with 48-px rows an offset of 30 exceeds 24, so it becomes -18 and
		// currentItem drops by one.
		while (scrollingOffset > height / 2 && currentItem > 0) {
			scrollingOffset -= height;
			changeCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -height / 2 && currentItem < count - 1) {
			scrollingOffset += height;
			changeCurrentItem(currentItem + 1);
		}
		// At the ends the offset is capped at half a row, so the wheel cannot be dragged past the
		// first or last item.
		if (currentItem <= 0 && scrollingOffset > height / 2) {
			scrollingOffset = height / 2;
		}
		if (currentItem >= count - 1 && scrollingOffset < -height / 2) {
			scrollingOffset = -height / 2;
		}
		invalidate();
	}

	/**
	 * 松手后回到当前项的位置
	 */
	private void startSnap() {
		stopSnap();
		if (scrollingOffset == 0) {
			return;
		}
		// Animates the offset to 0 over 200 ms without changing currentItem. ACTION_CANCEL also
		// ends up here.
		snapAnimator = ValueAnimator.ofInt(scrollingOffset, 0);
		snapAnimator.setDuration(SNAP_DURATION);
		snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollingOffset = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		snapAnimator.start();
	}

	private void stopSnap() {
		if (snapAnimator != null) {
			// Cancelling leaves scrollingOffset at the last animated value, so callers that need
			// it at 0 set it themselves.
			snapAnimator.cancel();
			snapAnimator = null;
		}
	}
}
