/*
 * Eraser that strokes a round-ended path of width 30 in CLEAR mode, turning the pixels it covers
 * transparent. It draws the growing path on each move as well as on finger up. getmPath and
 * getEraser expose the same path and paint to other code.
 */
package com.pribelio.ebag.teacher.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮：以 CLEAR 模式沿手指轨迹擦掉绘图板位图上的笔迹，手指移动时就擦。
 */
public class Eraser extends Drawing {

    //橡皮粗细
    private static final int ERASER_WIDTH = 30;

    private Paint mEraser;

    public Eraser() {
        mEraser = new Paint();
        mEraser.setAntiAlias(true);
        mEraser.setDither(true);
        mEraser.setStyle(Paint.Style.STROKE);
        mEraser.setStrokeJoin(Paint.Join.ROUND);
        mEraser.setStrokeCap(Paint.Cap.ROUND);
        mEraser.setStrokeWidth(ERASER_WIDTH);
        // CLEAR ignores the paint color and sets covered pixels to fully transparent.
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected Paint getPaint() {
        return mEraser;
    }

    @Override
    public void fingerMove(float x, float y, Canvas canvas) {
        // The whole path so far is drawn again on each move; clearing already cleared pixels
        // changes nothing, so the repeats do no harm.
        super.fingerMove(x, y, canvas);
        // Erased at once, so the pad shows the cleared strokes while the finger moves.
        canvas.drawPath(mPath, mEraser);
    }

    public Path getmPath() {
        return mPath;
    }

    public Paint getEraser() {
        return mEraser;
    }
}
