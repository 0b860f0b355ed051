/*
 * Full-screen popup with delete and change buttons, whose clicks go to the caller's listener, and
 * a cancel button that only closes it. A touch on the dimmed area outside the buttons also
 * dismisses it.
 */
package com.pribelio.ebag.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pribelio.ebag.teacher.R;

/**
 * 修改封面对话框
 */
public class DeletePhotoPopupWindow extends PopupWindow {
	
	private Button delete_img_btn;
	private Button change_photo_btns;
	private Button cancel_btn;
	
	private View mMenuView;

	public DeletePhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's width and height are set explicitly below to
		// fill the screen.
		mMenuView = inflater.inflate(R.layout.delete_pop_photo, null);
		
		delete_img_btn = (Button) mMenuView
				.findViewById(R.id.delete_img_btn);
		change_photo_btns = (Button) mMenuView
				.findViewById(R.id.change_photo_btns);
		cancel_btn = (Button) mMenuView
				.findViewById(R.id.cancel_btns); 
		// 设置按钮监听
		delete_img_btn.setOnClickListener(itemsOnClick);
		change_photo_btns.setOnClickListener(itemsOnClick);
		// Cancel is handled here rather than by itemsOnClick, so the caller's listener never
		// receives it.
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，触屏即销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch. Touches that the buttons handle themselves do
				// not reach this listener, so their clicks still fire.
				dismiss();
				return true;
			}
		});

	}
	
	public void setViewGone(int delete_index){
		switch (delete_index) {
		default:
			break;
		}
	}

}
