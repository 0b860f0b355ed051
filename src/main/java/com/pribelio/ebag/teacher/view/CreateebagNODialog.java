/*
 * Dialog that shows a given account string as the bag number, with a single button that closes it.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

/**
 * 书包号dialog
 */
public class CreateebagNODialog extends BaseDialog implements View.OnClickListener{
    private static int  default_width = 300;
    private static int  default_height = 240;

    private Button confirm_btn;
    private TextView ebagNo_text;
    private Context mContext;

    /**
     * Writes to the view found in onCreate, so call it only after the dialog has been shown;
     * before that the field is still null.
     */
    public void initData(String userAccount){
        ebagNo_text.setText(userAccount);
    }

    public CreateebagNODialog(Context context){
        super(context);
        mContext=context;
        setSizeParam(R.layout.create_ebagno_dialog, default_width, default_height);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ebagNo_text=(TextView)findViewById(R.id.ebagNo_text);
        confirm_btn=(Button)findViewById(R.id.confirm_btn);

        confirm_btn.setOnClickListener(this);
    }

    @Override
    public void clearData() {
        
    }

    /**
     * Registered only on the confirm button, so every click simply dismisses.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
