/*
 * Shows the members of a class chosen from a dialog in a grid of avatars and nicknames, and opens
 * a member's profile when one is tapped. initDatas reads the cached class list stored under
 * "key_class_list" and offers the class names in a ChoiceDialog. Picking a class saves it through
 * StorageUtil and requests that class's members. parseUserList then replaces mList and notifies
 * the grid adapter, which reads mList directly, and the click handler also indexes mList. Nothing
 * is loaded until a class is chosen.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.MyClassListActivity;
import com.pribelio.ebag.teacher.activity.more.MyInfoActivity;
import com.pribelio.ebag.teacher.bean.ClassUserInfo;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.bean.UserList;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.widget.ChoiceDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemberFragment extends BaseFragment {

    private GridView mGradView;
    public Adapter mAdapter;
    /**
     * Only parseUserList changes this list, and each change is followed by notifyDataSetChanged.
     */
    private List<ClassUserInfo> mList = new ArrayList<ClassUserInfo>();
    private static final String TAG = ClassMemberFragment.class.getSimpleName();


    @Override
    protected int getLayoutId() {
        return R.layout.class_menber_fragment;
    }

    @Override
    protected void initViews(View view) {
        Intent intent = new Intent(mContext, MyClassListActivity.class);
        intent.putExtra("space", "space");
        mGradView = (GridView) view.findViewById(R.id.gv_class_member);
        mAdapter = new Adapter();
        mGradView.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvents() {
        mGradView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes mList directly because the adapter maps each row one
                // to one to mList; the id is passed on as a string under "id".
                int userId = mList.get(i).getId();
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                intent.putExtra("id", "" + userId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {
        getClassId();
    }

    /**
     * Only page 1, with a page size of 500, is requested; no further pages are fetched for larger
     * classes.
     */
    private void getClassDetail(int classId) {
        LogApi.d(TAG, "班级id---------" + classId);
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject object = new JSONObject();
            object.put("millis", System.currentTimeMillis());
            object.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("classId", "" + classId);
            jsonObject.put("pageSize", "500");
            jsonObject.put("page", "1");
            object.put("body", jsonObject.toString());

            Log.d(TAG, "ClassMemberFragment request: " + jsonObject.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://www.school-portal.example/portal/services/clazz/getUserListByClassId", object,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LogApi.d(TAG, "ClassMemberFragment response->" + jsonObject.toString());
                    parseUserList(jsonObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the error is only logged; the grid keeps the members it already
                    // showed.
                    LogApi.e("TAG", error.getMessage(), error);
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
            mQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseUserList(JSONObject response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // Any other code shows the server message, and the current members stay on screen.
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<UserList>() {
                }.getType();
                UserList userList = gson.fromJson(body, type);
                // The list is cleared before the size check, so an empty reply empties the grid
                // and shows a long toast telling the user to join a class from their class list.
                mList.clear();
                if (userList.getUserList() != null && userList.getUserList().size() > 0) {
                    mList.addAll(userList.getUserList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                    ToastUtils.show(getActivity(), "你还没有加入班级,请前往我的班级中加入班级吧", Toast.LENGTH_LONG);
                }
            } else {//错误操作
                ToastUtils.showShort(getActivity(), message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getClassId() {
        // A class list must already be stored under "key_class_list"; the parsed object and its
        // class list are dereferenced without null checks.
        final String jsonStr = ToolSharedUtil.getString(mContext, "key_class_list");
        Gson gson = new Gson();
        Type type = new TypeToken<ClazzListList>() {
        }.getType();
        ClazzListList clazzListList = gson.fromJson(jsonStr, type);
        final List<ClazzList> clazzList = clazzListList.getClazzList();
        // items uses the same indexes as clazzList, so the dialog position i selects
        // clazzList.get(i).
        String[] items = new String[clazzList.size()];
        for (int i = 0; i < clazzList.size(); i++) {
            items[i] = clazzList.get(i).getClassName();
        }
        // 选择班级后加载该班级成员
        ChoiceDialog.Builder builder = new ChoiceDialog.Builder(mContext)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The chosen class is saved before its members are requested, so other
                        // screens that read the stored class see the new choice.
                        StorageUtil.getInstance().saveClassEntity(mContext, clazzList.get(i));
                        getClassDetail(clazzList.get(i).getId());
                    }
                })
                .setNegativeButton(R.string.cancel_text, null);
        ChoiceDialog dialog = builder.create();
        dialog.show();
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The adapter keeps no list of its own; counts and items come straight from the
            // fragment's mList.
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_class_menber, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_usericon_item_class_member);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_username_item_class_menber);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ClassUserInfo user = mList.get(i);
            holder.tv_name.setText(user.getNickname());
            // The avatar URL ends with the member's id; default_image is passed to the loader
            // along with the target view.
            String head_img_url = "http://public-resource.example/usericon/" + user.getId();
            ImageLoadingUtil.loadingImg(holder.iv_icon, head_img_url, R.drawable.default_image);
            return view;
        }
    }

    class ViewHolder {
        ImageView iv_icon; //头像
        TextView tv_name; //姓名
    }

}
