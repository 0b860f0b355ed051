/*
 * Shows the name of a newly created class and its student, teacher and parent join codes, closed
 * by its confirm button.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

public class CreateClassSuccessDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	private TextView class_name_text,stu_code_text,tea_code_text,parents_code_text;
	private Button confirm_btn;

	private static int default_width = 300; // 默认宽度
	private static int default_height = 240;// 默认高度

	/**
	 * Writes into views found in onCreate, so it only works once the dialog has been created,
	 * usually after it is first shown; before that the view fields are null.
	 */
	public void initData(String className, String stuCode, String teaCode,
			String parCode) {
		class_name_text.setText(className);
		stu_code_text.setText(stuCode);
		tea_code_text.setText(teaCode);
		parents_code_text.setText(parCode);
	}

	public CreateClassSuccessDialog(Context context) {
		super(context);
		mContext = context;
		setSizeParam(R.layout.create_class_success_dialog, default_width, default_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		class_name_text = (TextView) findViewById(R.id.class_name_text);
		stu_code_text = (TextView) findViewById(R.id.stu_code_text);
		tea_code_text = (TextView) findViewById(R.id.tea_code_text);
		parents_code_text = (TextView) findViewById(R.id.parents_code_text);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
	}

	@Override
	public void clearData() {
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
