/*
 * Lists lesson-preparation documents fetched from the server, then downloads and opens them.
 * initDatas posts a LESSON_LIST request for page 1 of 10 items through the inherited exchangeBase,
 * and onAfterUIRun parses the reply into PreparationLesson items for the adapter. The adapter's
 * buttons call back into ClickListener. A download button saves the file under the app's document
 * directory and opens it on success, and an open button opens a file already there. resolveDocFile
 * keeps both download and open paths inside that directory, and openFile picks a MIME type from
 * the file extension before handing the file to another app.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.PreparationLessonAdapter;
import com.pribelio.ebag.teacher.bean.PreparationLesson;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.HttpApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PreparationLessonActivity extends BaseActivity {

    private ListView mListView;
    private List<PreparationLesson> mDatas = new ArrayList<PreparationLesson>();
    private PreparationLessonAdapter mAdapter;
    private TextView mEmptyText;
    /**
     * Becomes true after a successful download or when an open button carries a non-empty file
     * name, and is not cleared again.
     */
    private boolean mDocisExist;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_preparation_lesson;
    }

    @Override
    protected void initViews() {
        setTitle("备课");
        mEmptyText = (TextView) this.findViewById(R.id.tv_empty);
        mListView = (ListView) this.findViewById(R.id.listview);
        mAdapter = new PreparationLessonAdapter(mContext, mDatas, new ClickListener());
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request envelope carries the stored token and the current time, with the paging
            // parameters encoded as a JSON string inside body rather than as a nested object.
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("page", 1);
            json.put("pageSize", 10);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/ebag-portal/services/clazz/searchLessonList");
            // onAfterUIRun matches replies on this action name.
            exchangeBean.setAction("LESSON_LIST");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        if (bean != null) {
            if (bean.getCallBackContent() != null) {
                if (bean.getAction().equals("LESSON_LIST")) {
                    try {
                        JSONObject jsonObject = new JSONObject(bean.getCallBackContent());
                        String code = jsonObject.optString("code");
                        // code is compared as a string; optString also turns a numeric 200 in the
                        // JSON into "200", so either form matches.
                        if ("200".equals(code)) {
                            String body = jsonObject.optString("body");
                            // body is itself JSON text; its lessonList field is decoded by Gson
                            // into a list of PreparationLesson.
                            JSONObject jsonObject1 = new JSONObject(body);
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<PreparationLesson>>() {
                            }.getType();
                            List<PreparationLesson> list = gson.fromJson(jsonObject1.optString("lessonList"), type);
                            if (list != null && list.size() > 0) {
                                mEmptyText.setVisibility(View.GONE);
                                // Items are appended to mDatas, the list the adapter was built
                                // with, so notifyDataSetChanged is needed for the list to show
                                // them.
                                mDatas.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty or missing lessonList, a non-200 code and a parse error
                                // all end with the empty-state text shown.
                                mEmptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mEmptyText.setVisibility(View.VISIBLE);
                            String message = jsonObject.optString("message");
                            ToastUtils.showShort(mContext, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mEmptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }


    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_down:
                    Button btn_download = (Button) v;
                    // A button already labelled 已下载 by a finished download does nothing on a
                    // second tap.
                    if (!"已下载".equals(btn_download.getText())) {
                        download(btn_download);
                    }
                    break;
                case R.id.btn_open:
                    // The open button's tag holds the file name; resolveDocFile returns null for a
                    // null name or for one that leads out of the document directory, and either
                    // case is reported as not yet downloaded.
                    String fileName = (String) v.getTag();
                    if (!TextUtils.isEmpty(fileName)) {
                        mDocisExist = true;
                    }
                    if (mDocisExist) {
                        File file = resolveDocFile(fileName);
                        if (file == null) {
                            ToastUtils.showShort(mContext, "请先下载文件");
                            break;
                        }
                        ToastUtils.showLong(mContext, "正在打开第三方应用");
                        openFile(file);
                    } else {
                        ToastUtils.showShort(mContext, "请先下载文件");
                    }
                    break;
            }
        }
    }

    /**
     * 下载文件
     */
    private void download(final Button downloadBtn) {
        // The file name and the URL come from tags keyed by the tv_name and tv_time ids.
        final String name = (String) downloadBtn.getTag(R.id.tv_name);
        String url = (String) downloadBtn.getTag(R.id.tv_time);
        // Refuses a name that would resolve outside the document directory before any request is
        // made.
        if (resolveDocFile(name) == null) {
            ToastUtils.showShort(mContext, "下载失败！");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        // The target path is the document directory joined directly with the name, the same path
        // that resolveDocFile checked.
        HttpApi.getInstance().downloadBook(url, CloudBagApplication.getDocPath() + name, new
                AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        int progress;
                        // Equal counts give 100 directly, which also covers a count of 0 without
                        // dividing; otherwise 512 of 2048 bytes gives 25.
                        if (current == count) {
                            progress = 100;
                        } else {
                            progress = (int) (((float) current / count) * 100);
                        }
                        progressDialog.setMessage("正在下载" + progress + "%文件，请稍后");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.setMessage("正在下载文件，请稍后");
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        super.onSuccess(file);
                        ToastUtils.showShort(mContext, "下载成功！");
                        progressDialog.dismiss();
                        mDocisExist = true;
                        downloadBtn.setText("已下载");
                        // The downloaded file is opened right away, after the button has been
                        // relabelled.
                        openFile(file);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        ToastUtils.showShort(mContext, "下载失败！");
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * 在文档目录下解析文件名，解析结果不在该目录内时返回null
     */
    private File resolveDocFile(String name) {
        if (name == null) {
            return null;
        }
        try {
            // Both paths are made canonical so that .. segments and links are resolved before the
            // comparison; a name of ../x.pdf, for example, canonicalises to the parent of the
            // document directory and fails the prefix test.
            String basePath = new File(CloudBagApplication.getDocPath()).getCanonicalPath();
            File file = new File(CloudBagApplication.getDocPath() + name);
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling directory whose name merely starts with the
            // base name, such as docs2 next to docs, from passing.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.startsWith(prefix)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 打开第三方
     *
     * @param file 文件
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        // NEW_TASK lets the viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //设置intent的data和Type属性。
        String type = getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        //跳转
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.showShort(mContext, "请安装WPS office或者微软office");
        }
    }

    /**
     * Pairs of a lower-case extension, dot included, and its MIME type, searched in order by
     * getMIMEType.
     */
    private final String[][] MIME_MapTable =//{后缀名，MIME类型}
            {
                    {".doc", "application/msword"},
                    {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml" +
                            ".document"},
                    {".xls", "application/vnd.ms-excel"},
                    {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml" +
                            ".sheet"},
                    {".pdf", "application/pdf"},
                    {".ppt", "application/vnd.ms-powerpoint"},
                    {".pptx", "application/vnd.openxmlformats-officedocument.presentationml" +
                            ".presentation"},
                    {".wps", "application/vnd.ms-works"}
            };
 
    /** 
     *  根据文件后缀名获得对应的MIME类型。 
     */  
    private String getMIMEType(File file) {
  
        String type="*/*";  
        String fName = file.getName();
        int dotIndex = fName.lastIndexOf(".");
        if(dotIndex < 0){
             return type;
         }
        String end=fName.substring(dotIndex,fName.length()).toLowerCase();
        if(end=="")return type;
        //在MIME和文件类型的匹配表中找到对应的MIME类型
        for(int i=0;i<MIME_MapTable.length;i++){ 
            if(end.equals(MIME_MapTable[i][0]))
                type = MIME_MapTable[i][1];
        }       
        return type;
    }  

    @Override
    protected boolean setImmersionType() {
        return false;
    }
}
