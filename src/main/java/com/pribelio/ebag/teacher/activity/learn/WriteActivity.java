/*
 * Shows one homework question fetched from the server above a drawing pad, restores any strokes
 * saved locally for it, and lets the user write, erase, clear and save. onCreate looks up the
 * views, installs the default tool and a red pen, then calls init, which posts the detail request;
 * parse fills in the question text, redraws stored strokes and enables drawing. Every click goes
 * through one listener class that branches on the view id. mId is the shared key: the paper id
 * sent to the server and the work_id of the local track row. The pen's colour and width live on
 * the object returned by Brush.getPen(), while the active tool is a Drawing built by factory and
 * handed to paintPad.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Homework;
import com.pribelio.ebag.teacher.bean.HomeworkList;
import com.pribelio.ebag.teacher.db.WorkTrackDb;
import com.pribelio.ebag.teacher.draw.Drawing;
import com.pribelio.ebag.teacher.draw.DrawingFactory;
import com.pribelio.ebag.teacher.draw.PaintPad;
import com.pribelio.ebag.teacher.draw.Track;
import com.pribelio.ebag.teacher.draw.WorkTrackTable;
import com.pribelio.ebag.teacher.draw.tools.Brush;
import com.pribelio.ebag.teacher.draw.tools.GsonUtil;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.NetWorkUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteActivity extends Activity {
    private String TAG = WriteActivity.class.getSimpleName();
    private TextView pen_color_text,pen_size_text; // 画笔颜色 画笔粗细
    private LinearLayout pen_selector_ll; // 画笔颜色选择
    private LinearLayout color_ll,size_ll; // 画笔颜色 粗细切换
    private TextView black_text,red_text,orange_text,yellow_text,green_text,blue_text,purple_text; //7种颜色
    private LinearLayout size_1_ll,size_3_ll,size_5_ll,size_7_ll,size_9_ll,size_11_ll,size_13_ll; //七种粗细
    private TextView back_text; // 返回按钮
    /**
     * Parallel arrays: radioButton[i] is looked up from radioButtonId[i] in onCreate, so index 0
     * is pen, 1 eraser, 2 clear and 3 save, the same indices setTabSelect takes; both must keep
     * length 4 and this order.
     */
    private RadioButton radioButton[] = new RadioButton[4];
    private int radioButtonId[] = {R.id.pen_rb, R.id.eraser_rb, R.id.clear_rb, R.id.save_rb};
    /**
     * Sent unchanged as questionType in the detail request built by init; nothing in this class
     * reassigns it.
     */
    private String questionType = "sx";
    /**
     * Replaced by setDefaultDrawing, then used by the pen and eraser buttons to build the Drawing
     * that paintPad uses.
     */
    private DrawingFactory factory = null;
    private Drawing drawing = null;
    private PaintPad paintPad; // 作业展示
    private TextView mTitleText;
    private TextView mHomeworkText;
    /**
     * Paper id from the launching intent's "id" extra, 0 when absent; it is paperId in the detail
     * request, studentExamPaperId in the upload, and, as a decimal string (57 becomes "57"), the
     * work_id key of the local track row.
     */
    private int mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        factory = new DrawingFactory();
        setContentView(R.layout.activity_write);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("书写");
        mId = getIntent().getIntExtra("id", 0);
        mHomeworkText = (TextView) findViewById(R.id.homework_text);
        pen_color_text = (TextView) findViewById(R.id.pen_color_text); // 画笔颜色
        pen_size_text = (TextView) findViewById(R.id.pen_size_text); // 画笔粗细
        pen_selector_ll = (LinearLayout) findViewById(R.id.pen_selector_ll); // 画笔颜色选择
        color_ll = (LinearLayout) findViewById(R.id.color_ll); // 画笔颜色 粗细切换
        size_ll = (LinearLayout) findViewById(R.id.size_ll); // 画笔颜色 粗细切换
        black_text = (TextView) findViewById(R.id.black_text); // 标准黑
        red_text = (TextView) findViewById(R.id.red_text); // 大红
        orange_text = (TextView) findViewById(R.id.orange_text); // 橙
        yellow_text = (TextView) findViewById(R.id.yellow_text); // 黄
        green_text = (TextView) findViewById(R.id.green_text); // 草绿
        blue_text = (TextView) findViewById(R.id.blue_text); // 天蓝
        purple_text = (TextView) findViewById(R.id.purple_text); // 紫
        size_1_ll = (LinearLayout) findViewById(R.id.size_1_ll); // 粗细 1
        size_3_ll = (LinearLayout) findViewById(R.id.size_3_ll); // 3
        size_5_ll = (LinearLayout) findViewById(R.id.size_5_ll); // 5
        size_7_ll = (LinearLayout) findViewById(R.id.size_7_ll); // 7
        size_9_ll = (LinearLayout) findViewById(R.id.size_9_ll); // 9
        size_11_ll = (LinearLayout) findViewById(R.id.size_11_ll); // 11
        size_13_ll = (LinearLayout) findViewById(R.id.size_13_ll); // 13
        paintPad = (PaintPad) findViewById(R.id.homework_value);
        back_text = (TextView) findViewById(R.id.back_text);
// 默认画板
        setDefaultDrawing(0);
        // Resets the pen object from Brush.getPen() before this screen applies its own colour to
        // it below.
        Brush.getPen().reset();
        // Each button gets its own listener instance; the listeners hold no state and route purely
        // by view id.
        for (int i = 0; i < radioButton.length; i++) {
            radioButton[i] = (RadioButton) findViewById(radioButtonId[i]);
            radioButton[i].setOnClickListener(new mOnClickListener());
        }
        //默认选中画笔
        setTabSelect(0);
        pen_selector_ll.setVisibility(View.GONE);
        pen_color_text.setSelected(true);
        //默认为红色画笔
        setPenColor(Color.parseColor("#ff0000"));
        paintPad.setPenColor("#ff0000");
        // 设置点击事件
        pen_color_text.setOnClickListener(new mOnClickListener());
        pen_size_text.setOnClickListener(new mOnClickListener());
        color_ll.setOnClickListener(new mOnClickListener());
        size_ll.setOnClickListener(new mOnClickListener());
        black_text.setOnClickListener(new mOnClickListener());
        red_text.setOnClickListener(new mOnClickListener());
        orange_text.setOnClickListener(new mOnClickListener());
        yellow_text.setOnClickListener(new mOnClickListener());
        green_text.setOnClickListener(new mOnClickListener());
        blue_text.setOnClickListener(new mOnClickListener());
        purple_text.setOnClickListener(new mOnClickListener());
        size_1_ll.setOnClickListener(new mOnClickListener());
        size_3_ll.setOnClickListener(new mOnClickListener());
        size_5_ll.setOnClickListener(new mOnClickListener());
        size_7_ll.setOnClickListener(new mOnClickListener());
        size_9_ll.setOnClickListener(new mOnClickListener());
        size_11_ll.setOnClickListener(new mOnClickListener());
        size_13_ll.setOnClickListener(new mOnClickListener());
        back_text.setOnClickListener(new mOnClickListener());
        // Started last, once every view the response handler touches (mHomeworkText, paintPad) has
        // been looked up.
        init();
    }

    /**
     * Builds and queues the POST that asks for this paper's detail; the reply arrives later
     * through the listener, so nothing here waits for it, and a JSONException while building only
     * prints a stack trace.
     */
    private void init() {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject request = new JSONObject();
            // The envelope carries the send time in epoch milliseconds and the stored token next
            // to the body.
            request.put("millis", System.currentTimeMillis());
            request.put("token", StorageUtil.getInstance().getJsonToken(WriteActivity.this));
            JSONObject body = new JSONObject();
            body.put("paperId", mId);
            body.put("questionType", questionType);
            // The body is put in as a JSON string, not a nested object, so the server receives it
            // as text inside the envelope.
            request.put("body", body.toString());
            // 不记录 token
            Log.d(TAG, "request -> " + body.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.portal.example/ebag-portal/services/exam/getStudentExamPaperDetail", request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "response -> " + response.toString());
                    // Volley delivers this callback on the main thread, so parse may update views
                    // directly.
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only a log entry is written; parse is not called, so no question
                    // text is shown and paintPad.setDraw(true) is not reached.
                    Log.e(TAG, error.getMessage(), error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Declares JSON for both request and reply; built anew on each call.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the detail reply into screen state: question text, saved strokes and the drawing
     * switch.
     */
    private void parse(JSONObject obj) {
        try {
            JSONObject respond = new JSONObject(obj.toString());
            // optString yields "" for a missing key, so a reply without code goes to the else
            // branch and toasts its message, which may itself be empty.
            String code = respond.optString("code");
            String msg = respond.optString("message");
            if (code.equals("200")) {
                String value = respond.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<HomeworkList>() {}.getType();
                // The body field is itself a JSON string, decoded by Gson into HomeworkList.
                HomeworkList homeworkList = gson.fromJson(value, type);
                List<Homework> datas = homeworkList.getQuestionList();
                // Only the first question is displayed; an absent or empty list leaves the text
                // and pad untouched but drawing is still enabled below.
                if (datas != null && datas.size() > 0)  {
                    String content = datas.get(0).getContent();
                    WorkTrackTable workTrackTable = new WorkTrackTable();
                    workTrackTable.work_id = mId + "";
                    mHomeworkText.setText(content);
                    // The lookup row carries only work_id, which serves as the key.
                    WorkTrackTable wtt = WorkTrackDb.getInstance(WriteActivity.this).getTrackById(workTrackTable);
                    if (wtt != null && !TextUtils.isEmpty(wtt.track_data)) {
                        ArrayList<Track> tlist = GsonUtil.jsonToBean(wtt.track_data);
                        // Stored strokes are both drawn and kept as paintPad's track list, which
                        // the save button later reads back with getTrackList.
                        paintPad.drawTrack(tlist);
                        paintPad.setTrackList(tlist);
                    }
                }
                // Reached for every code "200" reply, whether or not a question or saved strokes
                // were found.
                paintPad.setDraw(true);
            } else {
                ToastUtils.showShort(WriteActivity.this, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, so the hint toast reappears whenever the screen becomes visible
        // again, not just on first launch.
        Toast.makeText(WriteActivity.this, getResources().getString(R.string.tip_touch_to_draw),Toast.LENGTH_SHORT).show();
    }

    /**
     * Uploads the strokes of one work row; called from the save button only when NetWorkUtils
     * reports a connection, after the row is already written locally.
     */
    private void save(final WorkTrackTable workTrackTable) {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject request = new JSONObject();
            request.put("millis", System.currentTimeMillis());
            request.put("token", StorageUtil.getInstance().getJsonToken(WriteActivity.this));
            JSONObject body = new JSONObject();
            body.put("studentExamPaperId", mId);
            // aliyunList carries track_data, the JSON text made by GsonUtil.beanToJson, nested as
            // a string inside the body string.
            body.put("aliyunList", workTrackTable.track_data);
            request.put("body", body.toString());
            // 不记录 token
            Log.d(TAG, "request -> " + body.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.portal.example/ebag-portal/services/exam/saveHomework", request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置默认画笔
    public void setDefaultDrawing(int tool) {
        // Builds a fresh factory, makes the drawing for the given tool index and gives it to
        // paintPad with black as paintPad's colour; onCreate passes 0, the same index the pen
        // button uses.
        factory = new DrawingFactory();
        drawing = factory.createDrawing(tool);
        paintPad.setDrawing(drawing);
        paintPad.setPenColor("#000000");
    }

    /** 按钮点击事件 */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_text: // 返回
                    finish();
                    break;
                case R.id.pen_color_text: // 画笔颜色
                    // Switches the selector panel to its colour page: the colour tab is marked and
                    // only color_ll is shown.
                    pen_color_text.setSelected(true);
                    pen_size_text.setSelected(false);
                    color_ll.setVisibility(View.VISIBLE);
                    size_ll.setVisibility(View.GONE);
                    break;
                case R.id.pen_size_text: // 画笔粗细
                    // Same as above for the size page: only size_ll is shown.
                    pen_color_text.setSelected(false);
                    pen_size_text.setSelected(true);
                    color_ll.setVisibility(View.GONE);
                    size_ll.setVisibility(View.VISIBLE);
                    break;
                case R.id.black_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    // Each colour choice closes the panel and changes only the Brush pen;
                    // paintPad's own colour string is not touched here. The black offered is
                    // #040404.
                    setPenColor(Color.parseColor("#040404"));
                    break;
                case R.id.red_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenColor(Color.parseColor("#ea1106"));
                    break;
                case R.id.orange_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenColor(Color.parseColor("#f98700"));
                    break;
                case R.id.yellow_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenColor(Color.parseColor("#d7da03"));
                    break;
                case R.id.green_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenColor(Color.parseColor("#0ba213"));
                    break;
                case R.id.blue_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenColor(Color.parseColor("#0e13fa"));
                    break;
                case R.id.purple_text: // 设置颜色
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenColor(Color.parseColor("#a00ade"));
                    break;
                case R.id.size_1_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    // Widths run from 1 to 13 in steps of 2, each applied to the Brush pen's
                    // stroke width; the panel closes after the choice.
                    setPenWidth(1.0f);
                    break;
                case R.id.size_3_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenWidth(3.0f);
                    break;
                case R.id.size_5_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenWidth(5.0f);
                    break;
                case R.id.size_7_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenWidth(7.0f);
                    break;
                case R.id.size_9_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenWidth(9.0f);
                    break;
                case R.id.size_11_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenWidth(11.0f);
                    break;
                case R.id.size_13_ll: // 设置画笔大小
                    pen_selector_ll.setVisibility(View.GONE);
                    setPenWidth(13.0f);
                    break;
                case R.id.pen_rb:
                    // 画笔
                    if (pen_selector_ll.getVisibility() == View.VISIBLE) {
                        pen_selector_ll.setVisibility(View.GONE);
                    } else {
                        drawing = factory.createDrawing(0);
                        paintPad.setDrawing(drawing);
                        pen_selector_ll.setVisibility(View.VISIBLE);
// 默认选中颜色
                        pen_color_text.setSelected(true);
                        pen_size_text.setSelected(false);
                        color_ll.setVisibility(View.VISIBLE);
                        size_ll.setVisibility(View.GONE);
                        setTabSelect(0);
                    }
                    break;
                case R.id.eraser_rb:
                    // 橡皮
                    pen_selector_ll.setVisibility(View.GONE);
                    setTabSelect(1);
                    // Tool index 6 is requested for the eraser; if the factory returns null,
                    // paintPad keeps its current drawing while the eraser tab still shows as
                    // checked.
                    drawing = factory.createDrawing(6);
                    if (drawing != null) {
                        paintPad.setDrawing(drawing);
                    }
                    break;
                case R.id.clear_rb: // 清屏
                    pen_selector_ll.setVisibility(View.GONE);
                    setTabSelect(2);
                    // Clearing wipes the canvas, drops paintPad's track list and deletes the local
                    // row for this work id; no request is sent to the server.
                    paintPad.clear();
                    paintPad.setTrackList(null);
                    WorkTrackTable trackTable = new WorkTrackTable();
                    trackTable.work_id = mId + "";
                    WorkTrackDb.getInstance(WriteActivity.this).deleteTrack(trackTable);
                    break;
                case R.id.save_rb:
                // 存储笔记轨迹数据
                    ArrayList<Track> trackList = paintPad.getTrackList();
                    if (trackList != null) {
                        String trackData = GsonUtil.beanToJson(trackList);
                        System.out.println("------------------------轨迹集合转json数据---------------------------------------");
                        WorkTrackTable workTrackTable = new WorkTrackTable();
                        workTrackTable.work_id = mId + "";
                        workTrackTable.track_data = trackData;
                        // time_stamp holds epoch milliseconds as text and update_date comes from
                        // DateUtil; is_sync is written as 0 before any upload attempt.
                        workTrackTable.time_stamp = String.valueOf(System.currentTimeMillis());
                        workTrackTable.is_sync = 0;
                        workTrackTable.update_date = DateUtil.getCurrentTime();
                        // The local write comes first, so the strokes are kept even when offline
                        // and the upload is skipped.
                        WorkTrackDb.getInstance(WriteActivity.this).addTrack(workTrackTable);
                        if (NetWorkUtils.isConnect(WriteActivity.this)) {
                            save(workTrackTable);
                        }
                        System.out.println("------------------------json数据转轨迹集合----------------------------------");
                        // Decodes the JSON just made back into tracks and prints the count; the
                        // resulting list is not used further.
                        ArrayList<Track> tlist = GsonUtil.jsonToBean(trackData);
                        System.out.println("tlist: " + tlist.size());
                    }
                    break;
            }
        }
    }

    private void setPenColor(int color) {
        // Changes only the pen object returned by Brush.getPen(); the int is an ARGB colour from
        // Color.parseColor, for example 0xFFEA1106 for "#ea1106".
        Brush pen = Brush.getPen();
        pen.setColor(color);
    }

    private void setPenWidth(float width) {
        // Like setPenColor, this changes only the Brush pen and makes no call on paintPad.
        Brush pen = Brush.getPen();
        pen.setStrokeWidth(width);
    }

    private void setTabSelect(int index) {
        // Checks only the button at index and unchecks the rest, so setTabSelect(1) checks the
        // eraser; an index outside 0 to 3 leaves all four unchecked.
        for (int i = 0; i < radioButton.length; i++) {
            if (i == index) {
                radioButton[i].setChecked(true);
            } else {
                radioButton[i].setChecked(false);
            }
        }
    }
}
