/*
 * Base class for finger strokes: down starts a path, each move adds a quadratic curve to the
 * midpoint of the last two points, and up finishes with a straight line and draws the path with
 * the subclass's paint onto the given canvas.
 */
package com.pribelio.ebag.teacher.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 绘图工具的基类：手指落下、移动、抬起时把轨迹记成一条平滑的路径。
 * 子类给出所用的画笔（getPaint），PaintPad 传入的 canvas 画在绘图板的位图上。
 */
public abstract class Drawing {

    //当前轨迹
    protected Path mPath = new Path();

    //上一个点
    protected float mX, mY;

    //本工具的画笔
    protected abstract Paint getPaint();

    /**
     * 预览正在画的轨迹（PaintPad 在手指移动时画到屏幕上）。
     */
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, getPaint());
    }

    //手指落下：开始一条新轨迹
    public void fingerDown(float x, float y, Canvas canvas) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    //手指移动：用二次曲线连到两点中间，使轨迹平滑
    public void fingerMove(float x, float y, Canvas canvas) {
        // Example: last point (0,0), new point (10,4) gives a curve with control (0,0) ending at
        // (5,2), so corners bend through midpoints.
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;
    }

    //手指抬起：补上最后一段，把整条轨迹画到 canvas 上
    public void fingerUp(float x, float y, Canvas canvas) {
        // Closes the gap from the last midpoint to where the finger lifted.
        mPath.lineTo(x, y);
        canvas.drawPath(mPath, getPaint());
        // Cleared so a preview draw shows nothing until the next stroke starts.
        mPath.reset();
    }
}
