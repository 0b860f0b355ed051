/*
 * Draws ruled paper behind an editable text field. It fills the canvas with `paperColor`, draws
 * horizontal lines one text line apart from the top padding down, and then lets the normal text
 * drawing run on top.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {  
    
   /**
    * Paint for every ruled line. It is created in the constructor with anti-aliasing and otherwise
    * default settings, so lines use the default Paint colour.
    */
   private Paint linePaint;
   /// 边距
   private float margin;
   /// 横线的背景纸颜色
   private int paperColor;
   
   public LineEditText(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        linePaint = new Paint();  
        linePaint.setAntiAlias(true);  
    }  

    @Override  
    protected void onDraw(Canvas canvas) {  
        // 绘制背景纸颜色  
        canvas.drawColor(paperColor);  
        // 获得当前EditText对象行数  
        int count = getLineCount();  
        // 获得当前EditText对象高度  
        int height = getHeight();  
        int lineHeight = getLineHeight(); // 获得一行字的高度  
        // 计算控件高度可容纳的行数，实际行数不足时按可容纳的行数绘制  
        int contect_count = height / lineHeight + 1;  
        if (count < contect_count)  
            count = contect_count;  
        // 在内容顶部绘制第一条线  
        int baseline = getCompoundPaddingTop();  
        canvas.drawLine(0, baseline, getRight(), baseline, linePaint);  
        // 每一行下方绘制一条线  
        for (int i = 0; i < count; i++) {  
            baseline += lineHeight;  
            canvas.drawLine(0, baseline, getRight(), baseline, linePaint);  
            canvas.save();  
        }  
        // On each draw the left padding becomes the margin plus 10 pixels, and the other three
        // sides become 0.
        setPadding((int)margin+10, 0, 0, 0);  
        // 文字框继续绘制内容  
        super.onDraw(canvas);  
        canvas.restore();  
    }  

    
}
