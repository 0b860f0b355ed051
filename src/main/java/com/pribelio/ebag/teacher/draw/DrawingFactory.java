/*
 * Makes a drawing tool from a kind code. Unrecognised codes leave the field unchanged, so a fresh
 * factory returns null.
 */
package com.pribelio.ebag.teacher.draw;

//绘图工具
public class DrawingFactory 
{
  	//绘图工具
 	Drawing drawing=null;
 	
 	//利用简单工厂模式生产绘图工具：0为画笔，6为橡皮
 	public Drawing createDrawing(int kind)
 	{
 		switch(kind)
 		{
 			    case 0:
 			    	drawing =new PathLine();
 			    	break;
 			    case 6:
 			 	 	drawing =new Eraser();
	                break;
	           default:break;
 		 }
  		return drawing;
  	}
}
