/*
 * One stroke: its colour string, width, eraser flag and points, which PaintPad saves in 600x912
 * coordinates.
 */
package com.pribelio.ebag.teacher.draw;

import java.util.ArrayList;

public class Track 
{
	public String color;
	public int width; 
	public boolean rubber;
	public ArrayList<Point> points;
	
	@Override
	public String toString() 
	{
		return "Track [color=" + color + ", width=" + width + ", rubber="
				+ rubber + ", points=" + points + "]";
	}
}
