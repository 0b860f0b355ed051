/*
 * Shows a teacher's class space: when the views are built it reads the cached class list from
 * shared preferences and either offers a class chooser or shows a not-joined error dialog. Picking
 * a class stores it, records its id and queues three POST requests on the application's Volley
 * queue. Their responses fill the latest-dynamic preview, the newest-topic line, and the class
 * name with its teacher and student lists. The five entry points open detail activities only when
 * both mHasClass and isSelect are true. Otherwise they show one of two error dialogs, and
 * onDismiss routes to joining a class or back to the chooser.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.MainActivity;
import com.pribelio.ebag.teacher.activity.learn.MyClassActivity;
import com.pribelio.ebag.teacher.activity.myclass.ClassEventActivity;
import com.pribelio.ebag.teacher.activity.myclass.ClassInfoActivity;
import com.pribelio.ebag.teacher.activity.myclass.ClassTalkActivity;
import com.pribelio.ebag.teacher.activity.myclass.NoticeActivity;
import com.pribelio.ebag.teacher.activity.myclass.ScheduleActivity;
import com.pribelio.ebag.teacher.bean.ClassDynamic;
import com.pribelio.ebag.teacher.bean.ClassTalk;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.bean.Dynamic;
import com.pribelio.ebag.teacher.bean.MessageList;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.ChoiceDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级空间
 */
public class ClassSpaceFragment extends BaseFragment implements View.OnClickListener, DialogTools.OnErrorDialogDismissListener
{
    /**
     * Log tag built from the simple class name, so it follows the class if it is renamed.
     */
    private final String TAG = ClassSpaceFragment.class.getSimpleName();

    /**
     * mTv_time starts as the current time and is later overwritten with the create date of the
     * newest dynamic.
     */
    private TextView mTv_time,mTv_more,mTv_name,mTv_content,mTv_new_topic,mTv_new_event,mTv_class_name
            ,mTv_empty;
    private CircleImageView mIv_icon;
    private RelativeLayout mLayout_topic, mLayout_event, mLayout_schedule, mLayout_class,mLayout_content;
    /**
     * Id of the chosen class. It stays 0 until a choice is made, and loadData sends nothing while
     * it is 0.
     */
    private int mClassId;
    /**
     * Set true once a class has been picked in the chooser. It gates the reload in onResume and
     * every navigation entry in onClick.
     */
    private boolean isSelect;
    /**
     * True when the cached class list holds at least one class. It is set by each run of
     * getClassId, before the user picks anything.
     */
    private boolean mHasClass;
    /**
     * Kept as an ArrayList so it can be put directly into the intent for NoticeActivity. It stays
     * null until a successful dynamic response arrives.
     */
    private ArrayList<Dynamic> mDynamicList;
    private List<ClassTalk> mTalkList;
    /**
     * mClazz, mTeacherList and mUserList are filled only by parseClassInfo and forwarded to
     * ClassInfoActivity. They stay null until the class-info response arrives.
     */
    private ClazzList mClazz;
    private ArrayList<CtList> mTeacherList;
    private ArrayList<CtList> mUserList;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_class_space;
    }

    @Override
    protected void initViews(View view)
    {
        TextView tv_title = (TextView) view.findViewById(R.id.title_text);
        tv_title.setText("班级空间");
        // Called during view setup, so the chooser or the not-joined dialog appears as soon as the
        // screen is built.
        getClassId();
        view.findViewById(R.id.back_text).setVisibility(View.GONE);
        // The header's release button is reused here as the change-class button and handled under
        // tv_release in onClick.
        TextView tv_release = (TextView) view.findViewById(R.id.tv_release);
        tv_release.setVisibility(View.VISIBLE);
        tv_release.setText("更换班级");
        tv_release.setOnClickListener(this);
        mTv_time = (TextView) view.findViewById(R.id.tv_time);
        mTv_time.setText(DateUtil.getCurrentTime());
        // ARGB colour: alpha 0x70 (112 of 255, about 44%) over white, giving a dimmed white time
        // label.
        mTv_time.setTextColor(0x70FFFFFF);
        mTv_more = (TextView) view.findViewById(R.id.tv_more_notice);
        mIv_icon = (CircleImageView) view.findViewById(R.id.iv_img);
        mTv_name = (TextView) view.findViewById(R.id.tv_name);
        mTv_content = (TextView) view.findViewById(R.id.tv_content);
        mTv_new_topic = (TextView) view.findViewById(R.id.tv_new_topic);
        mTv_new_event = (TextView) view.findViewById(R.id.tv_new_event);
        mLayout_topic = (RelativeLayout) view.findViewById(R.id.layout_topic);
        mLayout_event = (RelativeLayout) view.findViewById(R.id.layout_event);
        mLayout_schedule = (RelativeLayout) view.findViewById(R.id.layout_schedule);
        mLayout_class = (RelativeLayout) view.findViewById(R.id.layout_class);
        mTv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
        mLayout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        mTv_empty = (TextView) view.findViewById(R.id.tv_null);

    }

    /**
     * 读取classId
     */
    private void getClassId()
    {
        // A missing or empty cached string takes the else branch below and shows the not-joined
        // dialog.
        String classListJson = ToolSharedUtil.getString(mContext, "key_class_list");
        LogApi.d(TAG, "body====" + classListJson);
        if (!TextUtils.isEmpty(classListJson))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ClazzListList>()
            {
            }.getType();
            // Gson maps the cached JSON into ClazzListList, whose getClazzList supplies the
            // entries for the chooser.
            ClazzListList list = gson.fromJson(classListJson, type);
            final List<ClazzList> clazzList = list.getClazzList();
            // A null or empty list is treated the same as no cache: the same message is shown and
            // mHasClass is cleared.
            if (clazzList != null && clazzList.size() > 0)
            {
                // mHasClass becomes true before any choice is made, so entries still report "not
                // selected" until the dialog is answered. isSelect keeps its earlier value when
                // the class is changed again.
                mHasClass = true;
                //弹出对话框
                showDialog(clazzList);
            } else
            {
                DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
                mHasClass = false;
            }
        } else
        {
            DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
            mHasClass = false;
        }
    }

    /**
     * 显示选择对话框
     * @param clazzList 班级列表
     */
    private void showDialog(final List<ClazzList> clazzList)
    {
        // The names array is filled in list order, so the index `which` from the dialog maps back
        // to the same ClazzList entry.
        String[] name = new String[clazzList.size()];

        for (int i = 0; i < clazzList.size(); i++)
        {
            name[i] = clazzList.get(i).getClassName();

        }
        ChoiceDialog.Builder builder = new ChoiceDialog.Builder(mContext)
                .setItems(name, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Selecting an item dismisses the dialog. The negative button has no
                        // listener, so Cancel only closes it and leaves mClassId and isSelect
                        // unchanged.
                        dialog.dismiss();
                        //将选择的班级数据存起来
                        StorageUtil.getInstance().saveClassEntity(mContext, clazzList.get(which));
                        // The id must be set before loadData, which skips all requests while
                        // mClassId is 0.
                        mClassId = clazzList.get(which).getId();
                        loadData();
                        isSelect = true;
                    }
                })
                .setNegativeButton(R.string.cancel_text, null);
        ChoiceDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on each return to the fragment, but only after a class has been chosen. Before
        // that, loadData is triggered by the chooser's click.
        if (isSelect)
        {
            loadData();
        }
    }

    @Override
    protected void bindEvents()
    {
        mTv_more.setOnClickListener(this);
        mLayout_topic.setOnClickListener(this);
        mLayout_event.setOnClickListener(this);
        mLayout_schedule.setOnClickListener(this);
        mLayout_class.setOnClickListener(this);
        // Registers this fragment through a DialogTools class method, so each dismissed error
        // dialog reports its message to onDismiss.
        DialogTools.setOnErrorDialogDismissListener(this);
    }

    @Override
    protected void initDatas()
    {
        // On first setup mClassId is normally still 0, so this does nothing until a class has been
        // picked.
        loadData();
    }

    private void loadData()
    {
        // Guard: with no chosen class no request is built. For example, mClassId 0 returns at
        // once, while 12 sends all three requests.
        if (mClassId != 0)
        {
            // All three requests share the application-wide Volley queue.
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            try
            {
                //动态
                JSONObject dynamic_obj = new JSONObject();
                dynamic_obj.put("millis", System.currentTimeMillis());
                dynamic_obj.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
                JSONObject jsonbody = new JSONObject();
                jsonbody.put("classId", mClassId);
                // Asks for page 1 with up to 10 entries. Only the first entry is shown here; the
                // whole list is passed on to NoticeActivity.
                jsonbody.put("type", 1);
                jsonbody.put("page", 1);
                jsonbody.put("pageSize", 10);
                dynamic_obj.put("body", jsonbody.toString());
                Log.d(TAG, "ClassDynamic request: " + jsonbody.toString());
                JsonRequest<JSONObject> dynamicRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/clazz/dynamic", dynamic_obj,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                LogApi.d(TAG, "ClassDynamic response->" + response.toString());
                                parseDynamic(response);
                            }
                        }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Failures are only logged, so the views keep whatever they showed before.
                        LogApi.e("TAG", volleyError.getMessage(), volleyError);
                    }
                })
                {
                    // Overrides the headers so the server receives and returns JSON in UTF-8.
                    @Override
                    public Map<String, String> getHeaders()
                    {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };
                //说说
                JSONObject talk_obj = new JSONObject();
                talk_obj.put("millis", System.currentTimeMillis());
                talk_obj.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
                JSONObject jsonbody1 = new JSONObject();
                // Here classId is sent as a string, while the dynamic request above sends it as an
                // int.
                jsonbody1.put("classId", "" + mClassId);
                jsonbody1.put("page", 1);
                jsonbody1.put("pageSize", 10);
                talk_obj.put("body", jsonbody1.toString());
                Log.d(TAG, "Talk request: " + jsonbody1.toString());
                JsonRequest<JSONObject> talkRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/clazz/message", talk_obj,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                LogApi.d(TAG, "Talk response->" + response.toString());
                                parseTalk(response);
                            }
                        }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        LogApi.e("TAG", volleyError.getMessage(), volleyError);
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders()
                    {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };
                //classInfo
                JSONObject classinfo_obj = new JSONObject();
                classinfo_obj.put("millis", System.currentTimeMillis());
                classinfo_obj.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
                JSONObject class_obj = new JSONObject();
                // The class-info body carries only the class id, with no paging fields.
                class_obj.put("classId", "" + mClassId);

                classinfo_obj.put("body", class_obj.toString());
                Log.d(TAG, "classinfo request: " + class_obj.toString());
                JsonRequest<JSONObject> classInfoRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/clazz/getClassInfoById", classinfo_obj,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                LogApi.d(TAG, "classinfo response->" + response.toString());
                                parseClassInfo(response);
                            }
                        }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        LogApi.e("TAG", volleyError.getMessage(), volleyError);
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders()
                    {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };
                // All three requests are queued together only after every body is built. Responses
                // arrive independently and in any order, and each parser updates only its own
                // views.
                queue.add(dynamicRequest);
                queue.add(talkRequest);
                queue.add(classInfoRequest);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析ClassInfo数据
     */
    private void parseClassInfo(JSONObject response)
    {
        // Unlike the other parsers, this one does not look at the code field and parses body
        // directly.
        String body =response.optString("body");
        try
        {
            JSONObject jsonObject = new JSONObject(body);
            // The three parts are read as strings and then decoded separately by Gson into their
            // own types.
            String clazzVo = jsonObject.optString("clazzVo");
            String teacherList = jsonObject.optString("teacherList");
            String userList = jsonObject.optString("userList");
            Gson gson = new Gson();
            Type type = new TypeToken<ClazzList>(){}.getType();
            // Teachers and students share the same element type CtList, so the two TypeTokens are
            // identical.
            Type type1 = new TypeToken<ArrayList<CtList>>(){}.getType();
            Type type2 = new TypeToken<ArrayList<CtList>>(){}.getType();
            mClazz = gson.fromJson(clazzVo, type);
            mTeacherList = gson.fromJson(teacherList, type1);
            mUserList = gson.fromJson(userList, type2);
            // Only the class name is shown here; the member lists are kept for ClassInfoActivity.
            if (mClazz != null)
            {
                mTv_class_name.setText(mClazz.getClassName());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解析话题数据
     * @param response
     */
    private void parseTalk(JSONObject response)
    {
        // The code is read with optString, so a numeric 200 and the string "200" both match.
        String code=response.optString("code");
        if ("200".equals(code))
        {
            String body =response.optString("body");
            //解析
            Gson gson = new Gson();
            Type type = new TypeToken<MessageList>(){}.getType();
            //解析
            MessageList messageList = gson.fromJson(body, type);
            // Only the nickname from the first message in the list is shown on the topic line.
            mTalkList=messageList.getMessageList();
            if(mTalkList!=null&&mTalkList.size()>0)
            {
                ClassTalk talk = mTalkList.get(0);
                mTv_new_topic.setText(talk.getNickName()+"发表了新话题");
            }else
            {
                // An empty or missing list clears the topic line so no text from an earlier class
                // remains.
                mTv_new_topic.setText("");
            }
        }else
        {
            // Any other code shows the server's message field as a short toast.
            String message = response.optString("message");
            ToastUtils.showShort(mContext,message);
        }
    }

    /**
     * 解析动态数据
     * @param response
     */
    private void parseDynamic(JSONObject response)
    {
        String code = response.optString("code");
        // Same success rule as parseTalk: the code must read "200".
        if (code.equals("200"))
        {
            String body = response.optString("body");
            //解析
            Gson gson = new Gson();
            Type type = new TypeToken<ClassDynamic>()
            {
            }.getType();
            //解析

            ClassDynamic classDynamic = gson.fromJson(body, type);
            mDynamicList = classDynamic.getDynamicList();
            if (mDynamicList != null && mDynamicList.size() > 0)
            {
                // The first dynamic fills the preview card: avatar, nickname, date and content.
                Dynamic dynamic = mDynamicList.get(0);
                mLayout_content.setVisibility(View.VISIBLE);
                mTv_empty.setVisibility(View.GONE);
                ImageLoadingUtil.loadingImg(mIv_icon, dynamic.getHeadUrl());
                mTv_name.setText(dynamic.getNickName());
                // Replaces the current-time text set in initViews with the dynamic's create date.
                mTv_time.setText(dynamic.getCreateDate());
                mTv_content.setText(dynamic.getContent());
            }else
            {
                // With no dynamics, the preview card is hidden and the empty placeholder is shown
                // instead.
                mLayout_content.setVisibility(View.GONE);
                mTv_empty.setVisibility(View.VISIBLE);
            }
        } else
        {
            String message = response.optString("message");
            ToastUtils.showShort(mContext, message);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Every class entry below applies the same two checks: first that a class list exists,
        // then that a class has been picked.
        switch (v.getId())
        {
            case R.id.tv_release:
                //更换班级
                getClassId();
                break;
            case R.id.tv_more_notice:
                //更多动态等
                if (mHasClass)
                {
                    if (isSelect)
                    {
                        Intent intent = new Intent(mContext, NoticeActivity.class);
                        intent.putExtra("id",mClassId);
                        // Passes the list from the last dynamic response, which may still be null
                        // if none has arrived.
                        intent.putExtra("list",mDynamicList);
                        startActivity(intent);
                    } else
                    {
                        DialogTools.showErrorDialog(mContext, "你还未选择班级，请选择班级");
                    }
                } else
                {
                    DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
                }
                break;
            case R.id.layout_topic:
                //话题

                if (mHasClass)
                {
                    if (isSelect)
                    {
                        Intent intent1 = new Intent(mContext, ClassTalkActivity.class);
                        // ClassTalkActivity, ClassEventActivity and ScheduleActivity each receive
                        // only the class id under the key "id".
                        intent1.putExtra("id",mClassId);
                        startActivity(intent1);
                    } else
                    {
                        DialogTools.showErrorDialog(mContext, "你还未选择班级，请选择班级");
                    }
                } else
                {
                    DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
                }
                break;
            case R.id.layout_event:
                //班级事务
                if (mHasClass)
                {
                    if (isSelect)
                    {
                        Intent intent2 = new Intent(mContext, ClassEventActivity.class);
                        intent2.putExtra("id",mClassId);
                        startActivity(intent2);
                    } else
                    {
                        DialogTools.showErrorDialog(mContext, "你还未选择班级，请选择班级");
                    }
                } else
                {
                    DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
                }
                break;
            case R.id.layout_schedule:
                //课程表
                if (mHasClass)
                {
                    if (isSelect)
                    {
                        Intent intent3 = new Intent(mContext, ScheduleActivity.class);
                        intent3.putExtra("id",mClassId);
                        startActivity(intent3);
                    } else
                    {
                        DialogTools.showErrorDialog(mContext, "你还未选择班级，请选择班级");
                    }
                } else
                {
                    DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
                }
                break;
            case R.id.layout_class:
                //班级信息
                if (mHasClass)
                {
                    if (isSelect)
                    {
                        Intent intent4 = new Intent(getActivity(), ClassInfoActivity.class);
                        // Passes the objects built by parseClassInfo. They are null if the
                        // class-info request has not completed.
                        intent4.putExtra("class_entity",mClazz);
                        intent4.putExtra("teacher_list",mTeacherList);
                        intent4.putExtra("user_list",mUserList);
                        startActivity(intent4);
                    } else
                    {
                        DialogTools.showErrorDialog(mContext, "你还未选择班级，请选择班级");
                    }
                } else
                {
                    DialogTools.showErrorDialog(mContext, "你还没有加入班级,赶快加入班级吧~~");
                }
                break;
        }
    }

    @Override
    public void onDismiss(String message)
    {
        // Routing depends on the dismissed dialog's message matching these exact strings. Editing
        // the text where a dialog is shown, but not here, silently stops the routing.
        if ("你还没有加入班级,赶快加入班级吧~~".equals(message))
        {
            // Opens the join-class screen with the stored grade entity.
            Intent intent = new Intent(mContext, MyClassActivity.class);
            intent.putExtra("grade",StorageUtil.getInstance().getGradeEntity(mContext));
            // After starting it, the host is cast to MainActivity and tab 0 is selected, moving
            // away from this fragment.
            startActivity(intent);
            ((MainActivity)getActivity()).setTabSelect(0);
        }else if("你还未选择班级，请选择班级".equals(message))
        {
            // For the not-selected message, the chooser is shown again so the user can pick a
            // class.
            getClassId();
        }
    }
}
