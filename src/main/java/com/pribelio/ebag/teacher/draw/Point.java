/*
 * A mutable pair of float coordinates whose toString lists both values.
 */
package com.pribelio.ebag.teacher.draw;

/**
 * 轨迹上的一个点，标准坐标（600x912）。
 */
public class Point
{
	public float x;
	public float y;

	@Override
	public String toString()
	{
		return "Point [x=" + x + ", y=" + y + "]";
	}
}
