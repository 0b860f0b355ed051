/*
 * Builds a full-screen share popup from `share_poplayout` with four clickable entries. All four
 * report to the caller's single click listener, which must tell them apart by view id. The window
 * is focusable, uses `PopupAnimation`, sits over a translucent dark background, and closes when a
 * touch reaches its root view.
 */
package com.pribelio.ebag.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pribelio.ebag.teacher.R;

public class SharePopupWindow extends PopupWindow {

	private LinearLayout wechat_text, sina_text, qq_text, wechat_fri_text;
	private View mMenuView;
	
	/**
	 * Each entry is looked up and wired immediately, so all four ids must exist in the layout or
	 * `setOnClickListener` fails on null.
	 */
	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_poplayout, null);
		
		// 设置按钮监听
		wechat_text = (LinearLayout) mMenuView.findViewById(R.id.wechat_text);
		wechat_text.setOnClickListener(itemsOnClick);
		sina_text = (LinearLayout) mMenuView.findViewById(R.id.sina_text);
		sina_text.setOnClickListener(itemsOnClick);
		qq_text = (LinearLayout) mMenuView.findViewById(R.id.qq_text);
		qq_text.setOnClickListener(itemsOnClick);
		wechat_fri_text = (LinearLayout) mMenuView.findViewById(R.id.wechat_fri_text);
		wechat_fri_text.setOnClickListener(itemsOnClick);
		
		// 设置弹出窗体的内容
		this.setContentView(mMenuView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体的动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// Same translucent black as the photo popup, drawn behind the inflated menu.
		this.setBackgroundDrawable(dw);
		// 当触屏时，弹框消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch that reaches the root view closes the popup, and returning true
				// consumes it.
				dismiss();
				return true;
			}
		});
	}

}
