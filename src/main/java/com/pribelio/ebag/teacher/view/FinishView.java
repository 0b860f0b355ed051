/*
 * Draws a green ring arc that starts at the top and grows clockwise. A background thread raises
 * current by one degree every 5 ms until it reaches end. setEnd needs to be called before start,
 * because the thread compares against end on every pass. start resets current to 0 and is ignored
 * while a run is active. The thread only requests redraws through postInvalidate, and onDraw reads
 * current on the UI thread.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
 * 完成效果：从顶部开始顺时针画出的圆环，转到setEnd设置的角度停止
 */
public class FinishView extends View {

	/**
	 * 非EXACTLY测量时使用的大小
	 */
	private int viewSize = 720;

	/**
	 * start sets this and the thread clears it when the loop ends, so only one animation thread is
	 * started at a time.
	 */
	private boolean isStart = false;

	private ScanThread mThread;

	// 当前角度
	private int current = 0;
	// 停止的角度
	private int end;

	private int viewWidth;
	private int viewHeight;

	private Paint paint;
	private RectF rectf = new RectF();

	public FinishView(Context context) {
		super(context);
		init();
	}

	public FinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 设置停止的角度
	 */
	public void setEnd(int angle) {
		this.end = angle;
	}

	private void init() {
		setBackgroundColor(0x00000000);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xFF3CC08A);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact size, 720 px is used in that dimension, and an AT_MOST limit is
		// ignored.
		viewWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : viewSize;
		viewHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : viewSize;
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * 开始转动；已在转动时不重复开始
	 */
	public void start() {
		if (isStart) {
			return;
		}
		isStart = true;
		// Each run restarts from an empty ring. For example, with end 270 the thread takes about
		// 270 steps of 5 ms, roughly 1.35 s plus scheduling delay.
		current = 0;
		mThread = new ScanThread();
		mThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(viewWidth, viewHeight);
		// The stroke is 1/12 of the smaller side, and the rectangle is inset by half the stroke so
		// the ring stays inside the view. For example, on a 720×720 view the stroke is 60 and the
		// arc rectangle runs from 30 to 690.
		float stroke = size / 12f;
		paint.setStrokeWidth(stroke);
		float left = (viewWidth - size) / 2f + stroke / 2;
		float top = (viewHeight - size) / 2f + stroke / 2;
		rectf.set(left, top, left + size - stroke, top + size - stroke);
		// A start angle of -90 puts the beginning of the arc at the top, and a positive sweep runs
		// clockwise.
		canvas.drawArc(rectf, -90, current, false, paint);
	}

	protected class ScanThread extends Thread {

		@Override
		public void run() {
			// 每5毫秒转1度，到达停止角度后结束
			while (isStart && current < end) {
				current++;
				postInvalidate();
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					break;
				}
			}
			isStart = false;
		}
	}
}
