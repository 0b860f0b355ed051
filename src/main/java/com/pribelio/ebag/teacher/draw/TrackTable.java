package com.pribelio.ebag.teacher.draw;

//课本轨迹记录
public class TrackTable 
{
	//课本id
	public String book_id;
	
	//页码
	public int book_page;
	
	//轨迹数据
	public String track_data;
	
	//时间戳
	public String time_stamp;
	
	//是否已同步 0：未同步 1：已同步
	public int is_sync;
	
	//更新时间
	public String update_date;
}
