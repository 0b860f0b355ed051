/*
 * Builds a full-screen popup from the `pop_photo` layout with a camera button, a photo button and
 * a cancel button. The first two report to the caller's click listener, which must tell them apart
 * by view id, and cancel only closes the popup. The window is focusable, uses `PopupAnimation`,
 * sits over a translucent dark background, and closes when a touch reaches its root view.
 */
package com.pribelio.ebag.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pribelio.ebag.teacher.R;

public class PhotoPopupWindow extends PopupWindow {

	private Button  camera_btn, photo_btn, cancel_btn ;
	private View mMenuView;
	
	/**
	 * The activity supplies both the layout inflater and the window context, and the listener
	 * receives clicks from both choice buttons.
	 */
	public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_photo, null);
		camera_btn = (Button) mMenuView.findViewById(R.id.camera_btn);
		photo_btn = (Button) mMenuView.findViewById(R.id.photo_btn);
		cancel_btn = (Button) mMenuView.findViewById(R.id.cancel_btn);
		// 设置按钮监听
		camera_btn.setOnClickListener(itemsOnClick);
		photo_btn.setOnClickListener(itemsOnClick);
		// 取消按钮
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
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
		// ARGB value with alpha 0xB0 (176 of 255) over black, so the screen behind stays visible
		// but dimmed.
		this.setBackgroundDrawable(dw);
		// 当触屏时，弹框消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// After dismissing, returning true marks the touch as handled.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

}
