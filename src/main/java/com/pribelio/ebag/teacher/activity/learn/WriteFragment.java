/*
 * Shows a homework question's text above a PaintPad that can be drawn on with a pen or an eraser.
 * initViews finds the views, installs drawing 0 and makes red the starting pen colour. bindEvents
 * wires the colour and size tabs. initDatas asks the server for the paper whose id is read from
 * the static ZuoYeActivity.id. onAfterUIRun shows the first question's content and only then
 * enables drawing. The four toolbar radio buttons swap the pad's Drawing through the shared
 * DrawingFactory and keep only one button checked.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.HomeworkWriteAdapter;
import com.pribelio.ebag.teacher.bean.Homework;
import com.pribelio.ebag.teacher.bean.HomeworkList;
import com.pribelio.ebag.teacher.db.CloudBagDb;
import com.pribelio.ebag.teacher.draw.Drawing;
import com.pribelio.ebag.teacher.draw.DrawingFactory;
import com.pribelio.ebag.teacher.draw.PaintPad;
import com.pribelio.ebag.teacher.draw.TrackTable;
import com.pribelio.ebag.teacher.draw.tools.Brush;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteFragment extends BaseFragment{
	private TextView mHomeworkText;
	private TextView pen_color_text,pen_size_text;
	private LinearLayout pen_selector_ll;
	private LinearLayout color_ll,size_ll;
	private TextView red_text,blue_text,green_text,yellow_text,black_text,purple_text,orange_text;
	private LinearLayout size_1_ll,size_3_ll,size_5_ll,size_7_ll,size_9_ll,size_11_ll,size_13_ll;
	
	/**
	 * Filled in initViews from radioButtonId at matching indexes (0 pen, 1 eraser, 2 clear, 3
	 * save), and setTabSelect relies on this order.
	 */
	private RadioButton[] radioButton=new RadioButton[4];		
	private int[] radioButtonId=new int[]{R.id.pen_rb,R.id.eraser_rb,R.id.clear_rb,R.id.save_rb};
	private PaintPad paintPad;
	private HomeworkWriteAdapter mAdapter;
	private String mContent;
	
	/**
	 * Sent as the questionType of the detail request.
	 */
	private String questionType="sx";
	
	/**
	 * Created by setDefaultDrawing and reused by the tool buttons to build each new Drawing.
	 */
	private DrawingFactory factory = null;
	private Drawing drawing = null;


	@Override
	protected int getLayoutId() {
		return R.layout.write_fragment;
	}

	@Override
	protected void initViews(View view) {
		mHomeworkText=(TextView) view.findViewById(R.id.homework_text);
		
		pen_color_text=(TextView)view.findViewById(R.id.pen_color_text);
		pen_size_text=(TextView)view.findViewById(R.id.pen_size_text);
		pen_selector_ll=(LinearLayout)view.findViewById(R.id.pen_selector_ll);
		color_ll=(LinearLayout) view.findViewById(R.id.color_ll);
		size_ll=(LinearLayout) view.findViewById(R.id.size_ll);
		paintPad=(PaintPad) view.findViewById(R.id.homework_value);
		
		// Must come after paintPad is found, because setDefaultDrawing calls it at once.
		setDefaultDrawing(0);

	    //设置默认颜色
        Brush.getPen().reset();
        //初始化
        for (int i = 0; i < radioButton.length; i++) {
			radioButton[i]=(RadioButton) view.findViewById(radioButtonId[i]);
			radioButton[i].setOnClickListener(new mOnClickListener());
		}
		
		setTabSelect(0);
	    
		pen_color_text.setSelected(true);
		
		//默认画笔颜色
		 setPenColor(Color.parseColor("#ff0000"));
		 paintPad.setPenColor("#ff0000");
	}
	
    private void setPenColor(int color) {
        Brush pen = Brush.getPen();
        pen.setColor(color);
    }

	
    /**
     * Makes a new factory, installs the Drawing for the given id, and sets the pad colour to
     * black.
     */
    public void setDefaultDrawing(int drawingId) {
        factory = new DrawingFactory();
        drawing = factory.createDrawing(drawingId);
        paintPad.setDrawing(drawing);
        paintPad.setPenColor("#000000");
    }


	@Override
	protected void bindEvents() {
		pen_color_text.setOnClickListener(new mOnClickListener());
		pen_size_text.setOnClickListener(new mOnClickListener());
	}

	@Override
	protected void initDatas() {
		studentExamPaperList(questionType);
	}
	
	/**
	 * The request wraps a body (paperId and questionType) in an envelope with a timestamp and a
	 * token.
	 */
	private void studentExamPaperList(String questionType){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			
			JSONObject json = new JSONObject();
			json.put("paperId", ZuoYeActivity.id);
			json.put("questionType", questionType);
			// The body is put in as a JSON string, not as a nested object.
			jsonObject.put("body", json.toString());
			
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/exam/getStudentExamPaperDetail");
			exchangeBean.setPostContent(jsonObject.toString());
			// onAfterUIRun matches this action tag to pick out the reply.
			exchangeBean.setAction("GET_WRITE_DETAIL");
			// exchangeBase comes from the superclass. Passing this makes the reply come back to
			// onAfterUIRun.
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 选中指定的工具按钮
	 */
	private void setTabSelect(int index) {
		for (int i = 0; i < radioButton.length; i++) {
			if(i==index){
				radioButton[i].setChecked(true);
			}else{
				radioButton[i].setChecked(false);
			}
		}
	}
	
	/**
	 * A new instance is made for each view it serves, and it branches on the clicked view's id.
	 */
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pen_color_text:				
				pen_color_text.setSelected(true);
				pen_size_text.setSelected(false);
				color_ll.setVisibility(View.VISIBLE);
				size_ll.setVisibility(View.GONE);
				
				break;
			case R.id.pen_size_text:				
				pen_color_text.setSelected(false);
				pen_size_text.setSelected(true);
				color_ll.setVisibility(View.GONE);
				size_ll.setVisibility(View.VISIBLE);				
				
				break;			
			// Each press installs a fresh drawing 0, then toggles the selector panel. Opening the
			// panel always shows the colour tab.
			case R.id.pen_rb://笔   
				drawing = factory.createDrawing(0);
				if (drawing != null) {
					paintPad.setDrawing(drawing);
				}
				if(pen_selector_ll.getVisibility()==View.VISIBLE){
					pen_selector_ll.setVisibility(View.GONE);
				}else{
					pen_selector_ll.setVisibility(View.VISIBLE);
					
					pen_color_text.setSelected(true);
					pen_size_text.setSelected(false);
					color_ll.setVisibility(View.VISIBLE);
					size_ll.setVisibility(View.GONE);
					
					setTabSelect(0);
				}				
									
				break;
			case R.id.eraser_rb://橡皮擦
				pen_selector_ll.setVisibility(View.GONE);
				setTabSelect(1);
				
				// The id this case uses for the eraser. The pad is left unchanged if the factory
				// returns null.
				drawing = factory.createDrawing(6);
		        if (drawing != null) {
		        	paintPad.setDrawing(drawing);
		        }	

				break;
			case R.id.clear_rb://清空
				pen_selector_ll.setVisibility(View.GONE);
				setTabSelect(2);
				
		        // Empties the pad and its track list, then deletes the stored track for book_id
		        // "chinese", page 1.
		        paintPad.clear();
		        paintPad.setTrackList(null);//删除笔记数据
		        TrackTable tt=new TrackTable();
		        tt.book_id="chinese";
		        tt.book_page=1;
		        CloudBagDb.getInstance(mContext).deleteTrack(tt);
                		
				break;			
			case R.id.save_rb:	//保存
				pen_selector_ll.setVisibility(View.GONE);
				setTabSelect(3);

				break;
			
			default:
				break;
			}
		}
		
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// Replies with no content, or with another action, are ignored.
		if(exchangebean!=null&&exchangebean.callBackContent!=null){
			if(exchangebean.getAction().equals("GET_WRITE_DETAIL")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// optString returns an empty string when code is missing, so a missing code
					// falls to the toast branch.
					if(code.equals("200")){
						String body = jsonObject.optString("body");
						Gson gson = new Gson();
						Type type = new TypeToken<HomeworkList>() {}.getType();
						HomeworkList list = gson.fromJson(body, type);
						List<Homework> questionList = list.getQuestionList();
						if(questionList!=null&&questionList.size()>0){
							// Only the first question is shown. If the list is empty, mContent
							// keeps its earlier value, which is null on the first load.
							mContent=questionList.get(0).getContent();
						}
						
						mHomeworkText.setText(mContent);		
						
						// Drawing is enabled only after a reply with code 200.
						paintPad.setDraw(true);
					}else{
						ToastUtils.showShort(mContext, message);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	

}
