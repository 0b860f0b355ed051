/*
 * Shows a small fixed-size reward notice with a title and a coin count, closed by its confirm
 * button.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

public class CorrectRewardDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	private static int default_width = 260; // 默认宽度
	private static int default_height = 180;// 默认高度
	private String title;
	private int yun_coin_count;

	/**
	 * Both setters must be called before the dialog is first shown, because onCreate copies the
	 * values into the views only once.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setYun_coin_count(int yun_coin_count) {
		this.yun_coin_count = yun_coin_count;
	}

	public CorrectRewardDialog(Context context) {
		super(context);
		mContext = context;
		setSizeParam(R.layout.dialog_correct_rewar,default_width, default_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_count = (TextView) findViewById(R.id.tv_yun_coin_count);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		tv_count.setText("云币+" + yun_coin_count);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void clearData() {
	}

	@Override
	public void onClick(View v) {
		dismiss();

	}

}
