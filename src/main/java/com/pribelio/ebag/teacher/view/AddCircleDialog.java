/*
 * Shows a fixed-size dialog for entering a circle description, with confirm and cancel buttons
 * handled by the inner mOnClickListener. Confirm stores the trimmed text in content and cancel
 * dismisses. addCircle wraps a circleId and content into a JSON body string inside an envelope
 * with the current time and stored token. It then starts the inherited exchangeBase with this
 * dialog as listener, so BaseDialog's callbacks show and close the waiting dialog around the
 * request.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 创建圈子信息
 */
public class AddCircleDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Sizes in dp; setSizeParam multiplies them by screen density, e.g. 300 at density 2.0 gives
     * 600 px.
     */
    private static int default_width = 300;
    private static int default_height = 240;

    private Button confirm_btn,add_cancel_btn;
    //圈子描述信息
    private EditText circle_content;
    private String content;
    private Context mContext;

    public AddCircleDialog(Context context) {
        super(context);
        mContext = context;
        // setSizeParam already installs the layout on the window, so onCreate can find views
        // without calling setContentView.
        setSizeParam(R.layout.add_circle_dialog, default_width, default_height);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circle_content = (EditText) findViewById(R.id.circle_content);
        confirm_btn = (Button) findViewById(R.id.add_confirm);
        add_cancel_btn = (Button)findViewById(R.id.add_cancel_btn);
        confirm_btn.setOnClickListener(new mOnClickListener());
        add_cancel_btn.setOnClickListener(new mOnClickListener());
    }

    private class mOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_confirm:
                    // This branch only records the trimmed text; it neither sends a request nor
                    // dismisses the dialog.
                    content = circle_content.getText().toString().trim();
                    break;
                case R.id.add_cancel_btn:
                    dismiss();
                    break;
            }
        }
    }

    private void addCircle(int circleId,String content){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject object = new JSONObject();
            object.put("circleId",circleId);
            object.put("content",content);

            // The body is stored as a JSON string rather than a nested object, the same envelope
            // shape the other dialogs post.
            jsonObject.put("body",object.toString());

            ExchangeBean bean = new ExchangeBean();
            bean.setUrl("https://portal.example/ebag-portal/services/user/seachUsersByCircleId");
            bean.setAction("USER_CIRCLE");
            bean.setPostContent(jsonObject.toString());
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this,bean);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearData() {
    }

    /**
     * Dismisses on any click routed here; the two buttons wired in onCreate go to mOnClickListener
     * instead.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
