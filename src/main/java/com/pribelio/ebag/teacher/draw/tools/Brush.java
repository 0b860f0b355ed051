/*
 * Keeps a single shared Paint, built once in the static initializer and returned by getPen.
 * initPen and reset both configure that one instance, so a setting made by any caller is seen by
 * every other caller.
 */
package com.pribelio.ebag.teacher.draw.tools;

import android.graphics.Color;
import android.graphics.Paint;

public class Brush extends Paint {

    private static Brush brush;

    private Brush() {

    }

    static {
        brush = new Brush();
    }

    public static Brush getPen(){
        return brush;
    }

    public void initPen(String color,int size){
        // Color.parseColor throws IllegalArgumentException when the string is not a colour it can
        // parse.
        brush.setColor(Color.parseColor(color));
        brush.setStrokeWidth(size);
    }

    @Override
    public void reset(){
        brush.setAntiAlias(true);
        brush.setDither(true);
        brush.setColor(Color.parseColor("#000000"));
        brush.setStyle(Style.STROKE);
        brush.setStrokeJoin(Join.ROUND);
        brush.setStrokeCap(Cap.ROUND);
        brush.setStrokeWidth(2);
    }
}
