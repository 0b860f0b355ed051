/*
 * A drawing view that records finger strokes as Track objects and can replay saved ones. Touch
 * events flow through fingerDown, fingerMove and fingerUp to the current Drawing tool, which
 * paints onto paper, a canvas backed by a screen-sized bitmap. onDraw copies that bitmap to the
 * screen, then draws a pen or eraser icon at the last touch point. Stored points use a 600x912
 * standard space, so drawTrack can scale them back for any screen size.
 */
package com.pribelio.ebag.teacher.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.draw.tools.Brush;
import com.pribelio.ebag.teacher.util.DisplayUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

//绘图板
public class PaintPad extends View 
{
    Context context;
	int bgcolor;
	
	//绘限位图
	private Bitmap bitmap=null;
	
	//绘图板中的画布
	private Canvas paper=null;
	
	//判断正在移动
	boolean isMoving=false;
	
	//画图工厂
	private DrawingFactory factory=null;
	
	//画图工具
	Drawing drawing=null;
	
	//保存移动中的坐标
	float tempX,tempY;
	
	//缓存Bitmap
	private Bitmap cacheBitmap = null;
	
    //缓存Canvas
	private Canvas cacheCanvas = null;
  
    //画笔颜色
    private String penColor;
    
    //当前轨迹
    private Track track;
    
    /**
     * Completed strokes in drawing order. It is created on the first touch if none was set.
     * setTrackList swaps in the caller's own list object.
     */
    private ArrayList<Track> trackList;
    
    //当前轨迹的点
    ArrayList<Point> points = null;
    
    //当前点
    Point point = null;
    
    //橡皮图片
    private Bitmap clear_bitmap;
    
	//是否可画画
	private boolean isDraw = false;
    
    /**
     * Stays null until the first onMeasure.
     */
    public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

    /**
     * Touches are handled only while this is true; it starts false.
     */
    public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}

	//构造函数
	public PaintPad(Context context) 
	{
		super(context);
        this.context = context;
		init();
	}
	
	public PaintPad(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		init();
	}
	
	public PaintPad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
		init();
	}
	
	public String getPenColor() {
		return penColor;
	}

	public void setPenColor(String penColor) {
		this.penColor = penColor;
	}
	
	public ArrayList<Track> getTrackList() {
		return trackList;
	}

	public void setTrackList(ArrayList<Track> trackList) {
		this.trackList = trackList;
	}

	//初始化事件
	private void init() 
	{
    	//产生画图工具工厂
		 factory=new DrawingFactory();
		 
		 /*屏幕宽度，具体计画板根据实际情况调整*/
	     if(bitmap==null)
	     {
	    	    //创建宽度，高度
	    	 	bitmap = Bitmap.createBitmap(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context), Bitmap.Config.ARGB_8888);
	     }
	        
	    //建立画布
		paper = new Canvas();
		// This canvas writes into bitmap. Every tool call in fingerDown, fingerMove and fingerUp
		// receives it.
		paper.setBitmap(bitmap);
		
		isMoving=false;		
	}
	
	//重绘事件
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		/*===============绘制正在作为位图绘制的图层===============*/
		canvas.drawBitmap(bitmap, 0, 0,new Paint(Paint.FILTER_BITMAP_FLAG));
		// The pen icon is drawn with its bottom-left corner at the touch point, which is why its
		// height is subtracted.
		if(!(drawing instanceof Eraser))
		{
			Bitmap pen = BitmapFactory.decodeResource(getResources(), R.drawable.pen);
			/*===============绘制中间临时操作层===============*/
			canvas.drawBitmap(pen, tempX, tempY-pen.getHeight(),new Paint(Paint.FILTER_BITMAP_FLAG));
			
			// The live stroke preview goes to the screen canvas, not paper, and only while a move
			// is in progress.
			if(drawing!=null && isMoving==true)
			   drawing.draw(canvas);
		}else{
			clear_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eraser);
			/*===============绘制中间临时操作层===============*/
			canvas.drawBitmap(clear_bitmap, tempX, tempY-clear_bitmap.getHeight(),new Paint(Paint.FILTER_BITMAP_FLAG));
			
			//取得工具
			Eraser eraser=(Eraser)drawing;
			// The eraser path is drawn into cacheCanvas, which exists only after onMeasure has
			// run.
			cacheCanvas.drawPath(eraser.getmPath(), eraser.getEraser());
		}
	}
	
	public void drawTrack(ArrayList<Track> trackList)
	{
		if (null != trackList)
		{
			for (int i = 0; i < trackList.size(); i++) 
			{
				Track track = trackList.get(i);
				if (track.rubber) 
				{
					// Kind 6 makes an Eraser; any other track replays with the pen, kind 0.
					setDrawing(6, track.color, track.width);
				}else
					setDrawing(0, track.color, track.width);
			
				// A three-point track replays as down, move, up. A one-point track gets only
				// fingerDown, because j==0 is tested first.
				for (int j = 0; j < track.points.size(); j++) 
				{
					if (j == 0) 
					{
						fingerDown(getPX(track.points.get(j).x), getPY(track.points.get(j).y));
						reDraw();
					}
					else if (j == track.points.size()-1) 
					{
						fingerUp(getPX(track.points.get(j).x), getPY(track.points.get(j).y));
						reDraw();
					} 
					else
					{	
						fingerMove(getPX(track.points.get(j).x), getPY(track.points.get(j).y));
						reDraw();
					}
				}
			}
			// After replay, the tool is restored to a black pen.
			setDefaultDrawing(0);
			Brush.getPen().reset();
		}
	}
	
	//设置默认画画工具为画笔
	public void setDefaultDrawing(int kind)
	{
		factory=new DrawingFactory();
		// A kind other than 0 or 6 leaves drawing null.
		drawing=factory.createDrawing(kind);
		setDrawing(drawing);
		setPenColor("#000000");
	}
	
	//设置画画工具
	public void setDrawing(int kind,String color,int width)
	{
		factory=new DrawingFactory();
		drawing=factory.createDrawing(kind);
		// Only the pen takes the colour and width; an eraser keeps its own paint. penColor is set
		// in both cases.
		if (kind == 0) 
		{
			Brush.getPen().setColor(Color.parseColor(color));
			Brush.getPen().setStrokeWidth(width);
		}
		setDrawing(drawing);
		setPenColor(color);
	}
	
    //设置画图状态
	public void setDrawing(Drawing drawing) 
	{
		this.drawing = drawing;
	}
	
	/**
	 * ====================================
	 * 功能：绘图区域大小变换后调用
	 * 描述：动态地设置绘图区，不能写在onDraw（）中，因为该回调函数含有不可预知性。
	 *
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	      /*获取绘图区宽度*/
	     if (cacheBitmap == null) 
	     {
	        // The cache bitmap is sized from the first measure only. Later measures keep it but
	        // build a new cacheCanvas on it.
	        cacheBitmap = Bitmap.createBitmap(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
	                Bitmap.Config.ARGB_8888);
	      }
	      /*申请后台画布*/
	      cacheCanvas = new Canvas();
	      cacheCanvas.setBitmap(cacheBitmap);	 
	}
	
	//触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (isDraw)
		{
			//得到触摸的X,Y坐标值
			float x=event.getX();
			float y=event.getY();
			
			if (trackList == null)
			{
				trackList = new ArrayList<Track>();
			}
			
			//判断触摸动作 
			switch (event.getAction()) 
			{
				// 触摸屏幕时刻   
				case MotionEvent.ACTION_DOWN: 
					track = new Track();
					
					// An eraser stroke is saved as white, with the eraser paint's width and rubber
					// set to true.
					if(drawing instanceof Eraser)
					{
						track.color = "#ffffff";
						track.width = (int) ((Eraser) drawing).getEraser().getStrokeWidth();
						track.rubber = true;
					}
					else
					{	
						track.color = getPenColor();
						track.rubber = false;
						track.width = (int) Brush.getPen().getStrokeWidth();
					}
					points = new ArrayList<Point>();
					point = new Point();
					// Points are saved in standard coordinates, while the tools receive the raw
					// screen x and y.
					point.x = getTX(x);
					point.y = getTY(y);
					points.add(point);
					//处理手指落下
					fingerDown(x, y);
					reDraw();
					break; 
				case MotionEvent.ACTION_MOVE:// 触摸并移动时刻  
					point = new Point();
					point.x = getTX(x);
					point.y = getTY(y);
					points.add(point);
					//处理手指移动
					fingerMove(x, y);
					reDraw();
					break; 
				case MotionEvent.ACTION_UP:// 手指离开屏幕时刻   
					point = new Point();
					point.x = getTX(x);
					point.y = getTY(y);
					points.add(point);
					
					// A stroke joins trackList only on ACTION_UP. ACTION_CANCEL falls through to
					// default, so that stroke is never recorded.
					track.points = points;
					trackList.add(track);
					
					//处理手指抬起
					fingerUp(x, y);
					reDraw();
					break; 
				default:
					break; 
			}
			
			//不调用父类的消息触发
			return true; 
		}else{
			// Returning false leaves the event to other handlers when drawing is off.
			return false;
		}
	}
	
	//清屏动作
	public void clear()
	{
		//产生画笔
		Paint mPaint=new Paint();
		
		//设置画笔模式为清除画笔模式   
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        //清除画布
        paper.drawPaint(mPaint);
        
        //恢复画笔模式为SRC模式   
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        
        //引发对onDraw的调用
		invalidate();
	}
	
	//触发重绘
	private void reDraw(){invalidate();}
	
	//处理手指抬起
	private void fingerUp(float x, float y) {
		// Puts the icon anchor back at the origin once the finger lifts.
		tempX = 0;
		tempY = 0;
		drawing.fingerUp(x, y, paper);
		isMoving=false;		
	}

	//处理手指移动
	private void fingerMove(float x, float y) {
		// Only moves update the icon position; fingerDown leaves the previous one in place.
		tempX = x;
		tempY = y;
		isMoving=true;		
		drawing.fingerMove(x, y, paper);
		
	}

	//处理手指落下
	private void fingerDown(float x, float y) {
		// The preview in onDraw stays off until the first move.
		isMoving=false;
		drawing.fingerDown(x, y, paper);
		
	}
	
	public void changeBgColor(int result) {
		// Fills the whole bitmap with the colour, covering any strokes already painted on it.
		paper.drawColor(result);
		reDraw();
       
	}

	public void clearCanvas() {
		reDraw();
	}
	
	//屏幕坐标转成标准坐标(600x912)
	private float getTX(float x)
	{
		// With a 1080-wide screen, x=540 becomes 600*540/1080 = 300.0.
		return getOneDecimal((float)600 * x / DisplayUtil.getScreenWidth(context));
	}
	
	private float getTY(float y)
	{	
		return getOneDecimal((float) 912 * y / DisplayUtil.getScreenHeight(context));
	}
	
	//标准坐标(600x912)转成屏幕坐标
	private float getPX(float x)
	{
		// With a 1080-wide screen, standard x=300 becomes 1080*300/600 = 540.0, so getPX undoes
		// getTX.
		return getOneDecimal((float) DisplayUtil.getScreenWidth(context) * x / 600);
	}
	
	private float getPY(float y)
	{
		return getOneDecimal((float) DisplayUtil.getScreenHeight(context) * y / 912);
	}
	
	//保留一位小数
	private float getOneDecimal(float value)
	{
		// Rounds to one decimal, so 3.14159 becomes "03.1" and then 3.1. Float.valueOf needs a dot
		// separator, so the format always uses dot symbols whatever the default locale.
		DecimalFormat formater = new DecimalFormat("00.0", new DecimalFormatSymbols(Locale.US));
		return Float.valueOf((formater.format(value)));
	}
	
}
