package com.pribelio.ebag.teacher.draw;

/**
 * One WORK_TRACK row. Rows with is_sync 0 are returned by getNotSyncTrack.
 */
public class WorkTrackTable 
{
	//作业id
	public String work_id;
	
	//轨迹数据
	public String track_data;
	
	//时间戳
	public String time_stamp;
	
	//是否已同步 0：未同步 1：已同步
	public int is_sync;
	
	//更新时间
	public String update_date;
}
