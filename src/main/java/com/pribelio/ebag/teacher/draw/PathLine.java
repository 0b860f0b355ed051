/*
 * Pen tool that reads its paint from Brush.getPen at each draw, so Brush changes apply at once.
 */
package com.pribelio.ebag.teacher.draw;

import android.graphics.Paint;

import com.pribelio.ebag.teacher.draw.tools.Brush;

/**
 * 画笔：用共享的 Brush 画线，颜色和粗细随 Brush 当前的设置。
 */
public class PathLine extends Drawing {

    @Override
    protected Paint getPaint() {
        return Brush.getPen();
    }
}
