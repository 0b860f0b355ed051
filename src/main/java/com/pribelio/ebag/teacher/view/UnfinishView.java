/*
 * Draws a ring image that rotates about the view, driven by a background thread. `start` sets
 * `isStart` and launches a `ScanThread`. The thread advances the angle one degree about every 5
 * ms, rebuilds the shared matrix under its lock, and requests a redraw. `onDraw` applies that
 * matrix under the same lock, then draws the bitmap scaled to the measured size. The thread ends
 * when the angle reaches `end` or when `stop` clears `isStart`.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.log.LogApi;

/*
 * 未完成效果：旋转显示的圆环
 */
public class UnfinishView extends View {


	/**
	 * Side length used by `onMeasure` whenever a spec is not EXACTLY.
	 */
	private int viewSize = 720;

	/**
	 * Volatile so that writes from `start` and `stop` on the UI thread are seen by the worker
	 * loop.
	 */
	private volatile boolean isStart = false;

	private ScanThread mThread;

	// 当前旋转角度
	private int current = 0;
	// 旋转停止的角度
	private int end ;

	private int viewWidth;
	private int viewHeight;
	/**
	 * 旋转矩阵
	 */
	private Matrix matrix = new Matrix();

	public UnfinishView(Context context) {
		super(context);
		init();
	}

	public UnfinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setEnd(int angle){
		this.end = angle;
	}
	
	private void init() {
		setBackgroundColor(0x00000000);
	}

	public void setViewSize(int size) {
		viewSize = size;
		setMeasuredDimension(viewSize, viewSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Example: an exact spec of 400 gives 400, while an AT_MOST or UNSPECIFIED spec gives
		// `viewSize`, which is 720 unless `setViewSize` changed it.
		if (widthMode == MeasureSpec.EXACTLY) {
			viewWidth = widthSize;
		} else {
			viewWidth = viewSize;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			viewHeight = heightSize;
		} else {
			viewHeight = viewSize;
		}
		LogApi.d("未完成","宽"+viewWidth+"----高"+viewHeight);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * The first call, or a call after the worker has ended, creates and starts the worker thread.
	 * Animation continues while isStart is true.
	 */
	public void start() {
		isStart = true;
		if (mThread == null || !mThread.isAlive()) {
			current = 0;
			mThread = new ScanThread();
			mThread.start();
		}
	}

	public void stop() {
		if (isStart) {
			Thread.interrupted();
			isStart = false;
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (matrix) {
			canvas.concat(matrix);
		}
		// 图片绘制区域与该View大小相同
		RectF rectf = new RectF(0, 0, viewWidth, viewHeight);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_unfinish_circle);
		canvas.drawBitmap(bitmap, null, rectf, new Paint());
	}

	protected class ScanThread extends Thread {
		// 半径
		int halfRadaSize = viewWidth >> 1;

		@Override
		public void run() {
			// Example with `end` 360: angles 1 through 359 are drawn, and the loop breaks when
			// `current` hits 360, after roughly 359 sleeps of 5 ms, about 1.8 s.
			while (isStart) {
				current++;
				if(current == end){
					break;
				}
				synchronized (matrix) {
					// The pivot uses half the width for both coordinates, which is the centre only
					// when the view is square.
					halfRadaSize = viewWidth >> 1;
					matrix.reset();
					matrix.postRotate(current, halfRadaSize, halfRadaSize);
				}
				// `postInvalidate` is used because this runs off the UI thread; the redraw then
				// reads the matrix under the same lock.
				postInvalidate();
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
