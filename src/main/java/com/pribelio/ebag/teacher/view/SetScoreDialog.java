/*
 * A score-entry dialog built on BaseDialog with the `set_score_dialog` layout at a default 300 by
 * 230 size. Its cancel and confirm buttons share one listener supplied through `setClickListener`,
 * and that listener reads the entry with `getScore`.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.R;

public class SetScoreDialog extends BaseDialog
{
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private EditText mScoreEdit;
	
	private static int default_width = 300; //默认宽度
	private static int default_height = 230;//默认高度
	
	public SetScoreDialog(Context context) 
	{
		super(context);
		mContext = context;
		this.setSizeParam(R.layout.set_score_dialog, default_width, default_height);
	}
	
	/**
	 * Must be called before the dialog is first shown, because `onCreate` attaches whatever
	 * listener is stored here to both buttons.
	 */
	public void setClickListener(View.OnClickListener onClickListener)
	{
		mOnClickListener = onClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mScoreEdit = (EditText)this.findViewById(R.id.et_score);
		Button cancelBtn = (Button)this.findViewById(R.id.btn_cancel_dialog);
		Button confirm = (Button)this.findViewById(R.id.btn_confirm_dialog);
		cancelBtn.setOnClickListener(mOnClickListener);
		confirm.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void clearData() 
	{
		
	}
	
	/**
	 * Works only after `onCreate` has run, since `mScoreEdit` is looked up there; it returns the
	 * raw text, possibly empty.
	 */
	public String getScore()
	{
		return mScoreEdit.getText().toString();
	}

}
