/*
 * Shows users returned by a user-search service, grouped by class in an expandable list. initDatas
 * creates empty class and student lists, binds classList to the adapter and calls loadData, which
 * posts one request for up to 1000 users. The reply arrives in onAfterUIRun, which turns each user
 * into a Student, appends it to studentList, then has classStudent fold that list into Class
 * groups before refreshing the adapter. Views that the adapter wires to mOnClickListener show
 * their tag in a toast.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.view.View;
import android.widget.Toast;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ClassStudentAdapter;
import com.pribelio.ebag.teacher.bean.Class;
import com.pribelio.ebag.teacher.bean.Student;
import com.pribelio.ebag.teacher.custom.MyExpandedListView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentActivity extends BaseActivity {

    private MyExpandedListView myExpandedListView;
    private ClassStudentAdapter classStudentAdapter;
    private ArrayList<Student> studentList;
    private ArrayList<Class> classList;
    private int page = 1;
    public int groupPosition;
    public int childPosition;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.already_check_fragment;
    }

    @Override
    protected void initViews() {
        myExpandedListView = findViewById(R.id.expandableListView);
        myExpandedListView.setFlag(0);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        setTitle("同学");
        classList = new ArrayList<Class>();
        studentList = new ArrayList<Student>();
        // The adapter gets the same classList object that classStudent later fills, and
        // setClassList hands it the same list again.
        classStudentAdapter = new ClassStudentAdapter(mContext, classList, new mOnClickListener());
        myExpandedListView.setAdapter(classStudentAdapter);
        loadData();
    }

    /**
     * The request body is a JSON string nested under "body" beside millis and the stored token.
     * pageSize goes as the string "1000" and page as the int field, which starts at 1.
     */
    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject obj = new JSONObject();
            obj.put("pageSize", "1000");
            obj.put("page", page);
            jsonObject.put("body", obj.toString());
            ExchangeBean bean = new ExchangeBean();
            bean.setUrl("https://www.school-portal.example/portal/services/user/searchUserInfoList");
            bean.setPostContent(jsonObject.toString());
            bean.setAction("USER_INFO_LIST");
            exchangeBase.setRequestType("2");
            // The reply is handled in onAfterUIRun below.
            exchangeBase.start(this, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // A null bean or null reply content leaves the list as it is, with no toast.
        if (null!=exchangebean&&exchangebean.callBackContent != null){
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")){
                    // The server's body is itself a JSON string, so it is parsed a second time.
                    String bodyJson = jsonObject.optString("body");
                    JSONObject objB = new JSONObject(bodyJson);
                    JSONArray userList = objB.optJSONArray("userList");
                    // A missing or empty userList changes nothing and skips the adapter refresh.
                    if (null!=userList&&userList.length()>0){
                        for (int i=0;i<userList.length();i++){
                            JSONObject jsonObject1 = userList.optJSONObject(i);
                            // optString returns "" for absent keys, so no Student field is set to
                            // null.
                            String picture = jsonObject1.optString("aliyunAddr");
                            String nickName = jsonObject1.optString("nickname");
                            String classId = jsonObject1.optString("classId");
                            String className = jsonObject1.optString("className");
                            Student student = new Student();
                            student.setHeadImage(picture);
                            student.setName(nickName);
                            student.setClassName(className);
                            student.setClassId(classId);
                            studentList.add(student);
                        }
                        //组装班级-学生
                        classStudent();
                        classStudentAdapter.setClassList(classList);
                        classStudentAdapter.notifyDataSetChanged();
                    }
                }else {
                    ToastUtils.showLong(mContext,message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups runs of consecutive students that share a classId, in reply order, without sorting.
     * Each group is named after the first student in the run. For class ids A, A, B, A this gives
     * three groups: A with 2 students, B with 1, and A with 1.
     */
    private void classStudent() {
        ArrayList<Student> list = null;
        Class cla = null;
        String stuClassId = "";
        for (int i=0;i<studentList.size();i++){
            if (cla == null){
                stuClassId = studentList.get(i).getClassId();
                if (null == cla){
                    cla = new Class();
                    cla.setName(studentList.get(i).getClassName());
                    list = new ArrayList<>();
                }
                list.add(studentList.get(i));
            }else {
                if (stuClassId.equals(studentList.get(i).getClassId())) {
                    list.add(studentList.get(i));
                } else {
                    // A changed classId closes the current group before a new one starts with this
                    // student.
                    cla.setStuList(list);
                    classList.add(cla);
                    stuClassId = studentList.get(i).getClassId();
                    cla = new Class();
                    cla.setName(studentList.get(i).getClassName());
                    list = new ArrayList<>();
                    list.add(studentList.get(i));
                }
            }
        }
        // The last run is never closed inside the loop, so it is attached here.
        if (cla != null) {
            cla.setStuList(list);
        }
        classList.add(cla);
    }

    private class mOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Expects the adapter to have set a tag on the view, since toString is called on it
            // directly.
            Toast.makeText(mContext,v.getTag().toString(),Toast.LENGTH_LONG).show();
        }
    }
}
