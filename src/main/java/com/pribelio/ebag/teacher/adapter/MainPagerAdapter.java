/*
 * Feeds a ViewPager with fragments held in a list the caller supplies, and setFragment can swap in
 * another list.
 */
package com.pribelio.ebag.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pribelio.ebag.teacher.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter{

	private List<BaseFragment> fragmentlist;
	
	public MainPagerAdapter(FragmentManager fm,List<BaseFragment> fragmentlist) {
		super(fm);
		this.fragmentlist = fragmentlist;
	}
	
	public void setFragment(List<BaseFragment> fragmentlist){
		this.fragmentlist = fragmentlist;
	}

	@Override
	public Fragment getItem(int posotion) {
		return fragmentlist.get(posotion);
	}
	
	/**
	 * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
	 * so it destroys each fragment and requests it again through getItem.
	 */
	@Override  
    public int getItemPosition(Object object){  
        return POSITION_NONE;  
    }  

	@Override
	public int getCount() {
		return fragmentlist.size();
	}

}
