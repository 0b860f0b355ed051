/*
 * Draws one string from mDatas at a time. After a pause it slides that string upward while the
 * next enters from below, cycling through the array. The chained setters only store values; commit
 * copies the colour and size into the paint and resets to the first string, so the setters show no
 * effect until commit. startScroll and stopScroll post and remove one runnable on the view's
 * message queue. That runnable advances mOffset each frame and mIndex once per item.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖直滚动的跑马灯：一次显示一条文字，停留一会儿后向上滚出，下一条从下方滚入，循环显示。
 * 用法：color(..).textSize(..).datas(..).commit()，再startScroll()，界面销毁时stopScroll()
 */
public class VerticalMarqueeView extends View {

	/** 每条停留的时间 */
	private static final int PAUSE_TIME = 3000;
	/** 滚动时每帧的间隔 */
	private static final int FRAME_TIME = 16;

	private String[] mDatas;
	private int mColor = Color.BLACK;
	private int mTextSize;
	private TextPaint mPaint;

	/** 当前显示的条目 */
	private int mIndex = 0;
	/** 当前条目向上滚出的距离 */
	private int mOffset = 0;
	private boolean isScrolling = false;

	private Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (!isScrolling) {
				return;
			}
			// With fewer than two strings, or before layout has given the view a height, nothing
			// scrolls. The task just checks again after another pause.
			if (mDatas == null || mDatas.length < 2 || getHeight() == 0) {
				postDelayed(this, PAUSE_TIME);
				return;
			}
			// Each frame moves 1/20 of the height, at least 1 px, so a transition takes about 20
			// frames of 16 ms. For example, height 60 gives a step of 3.
			int step = Math.max(1, getHeight() / 20);
			mOffset += step;
			// Once the offset reaches the full height, the incoming string sits exactly where the
			// current one was drawn. Advancing the index and zeroing the offset therefore causes
			// no visible jump.
			if (mOffset >= getHeight()) {
				// 下一条已完全滚入
				mOffset = 0;
				mIndex = (mIndex + 1) % mDatas.length;
				invalidate();
				postDelayed(this, PAUSE_TIME);
			} else {
				invalidate();
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	public VerticalMarqueeView(Context context) {
		super(context);
		init(context);
	}

	public VerticalMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The default size is 15sp, converted with scaledDensity so it follows the user's font
		// scale.
		mTextSize = (int) (15 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(mColor);
		mPaint.setTextSize(mTextSize);
	}

	/**
	 * 文字颜色，commit后生效
	 */
	public VerticalMarqueeView color(int color) {
		mColor = color;
		return this;
	}

	/**
	 * 文字大小(px)，commit后生效
	 */
	public VerticalMarqueeView textSize(int textSize) {
		mTextSize = textSize;
		return this;
	}

	/**
	 * 要滚动显示的文字，commit后生效
	 */
	public VerticalMarqueeView datas(String[] datas) {
		mDatas = datas;
		return this;
	}

	/**
	 * 使设置生效，从第一条开始显示
	 */
	public void commit() {
		mPaint.setColor(mColor);
		mPaint.setTextSize(mTextSize);
		mIndex = 0;
		mOffset = 0;
		invalidate();
	}

	public void startScroll() {
		if (isScrolling) {
			return;
		}
		isScrolling = true;
		// The first move happens only after one pause, so the first string stays for PAUSE_TIME.
		// The flag check above prevents posting the task twice.
		postDelayed(mScrollTask, PAUSE_TIME);
	}

	public void stopScroll() {
		isScrolling = false;
		removeCallbacks(mScrollTask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDatas == null || mDatas.length == 0) {
			return;
		}
		int height = getHeight();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the glyph box vertically, since fm.top is negative and fm.bottom positive. For
		// example, height 60 with top -14 and bottom 4 gives a baseline of (60-4+14)/2 = 35.
		float baseline = (height - fm.bottom - fm.top) / 2f;
		float x = getPaddingLeft();
		float avail = getWidth() - getPaddingLeft() - getPaddingRight();
		// The modulo keeps the index inside the array if datas was given a shorter array without
		// calling commit.
		drawLine(canvas, mDatas[mIndex % mDatas.length], x, baseline - mOffset, avail);
		if (mOffset > 0) {
			// While scrolling, the next string is drawn one full height below the current one, and
			// both move up by mOffset.
			drawLine(canvas, mDatas[(mIndex + 1) % mDatas.length], x, baseline - mOffset + height, avail);
		}
	}

	private void drawLine(Canvas canvas, String text, float x, float y, float avail) {
		if (text == null) {
			return;
		}
		// Text is shortened to the available width with a trailing ellipsis. If padding leaves no
		// width, the text is drawn without shortening.
		CharSequence shown = avail > 0 ? TextUtils.ellipsize(text, mPaint, avail, TextUtils.TruncateAt.END) : text;
		canvas.drawText(shown, 0, shown.length(), x, y, mPaint);
	}
}
