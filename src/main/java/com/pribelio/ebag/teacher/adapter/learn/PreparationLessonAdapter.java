/*
 * Lists lesson-preparation files with their name, their creation date and a download and open
 * button pair. A file counts as downloaded when a file of the same name exists under
 * CloudBagApplication.getDocPath(). Both buttons share one listener, and their tags carry the file
 * name and URL.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.PreparationLesson;
import com.pribelio.ebag.teacher.util.FileUtil;

import java.util.List;

public class PreparationLessonAdapter extends BaseAdapter {

    private Context mContext;
    private List<PreparationLesson> mDatas;
    private View.OnClickListener mListener;

    public PreparationLessonAdapter(Context context, List<PreparationLesson> datas, View.OnClickListener listener) {
        mContext = context;
        mDatas = datas;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call instead of reusing convertView, so no state carries
        // over between rows.
        View view = View.inflate(mContext, R.layout.layout_lesson_view, null);
        PreparationLesson lesson = mDatas.get(position);

        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView time = (TextView) view.findViewById(R.id.tv_time);
        Button download = (Button) view.findViewById(R.id.btn_down);
        Button open = (Button) view.findViewById(R.id.btn_open);

        //页面赋值
        name.setText(lesson.getFileName());
        // Keeps the first ten characters of the creation date; a value shorter than ten characters
        // throws StringIndexOutOfBoundsException.
        time.setText(lesson.getCreateDate().substring(0, 10));

        //是否下载处理
        boolean fileExists = FileUtil.isFileExists(CloudBagApplication.getDocPath() + lesson.getFileName());
        if (fileExists) {
            download.setText("已下载");
            download.setEnabled(false);
            // The open button gets the file name as its tag only here; for a missing file its tag
            // stays null on the freshly inflated view.
            open.setTag(lesson.getFileName());
        } else {
            download.setText("下载");
            download.setEnabled(true);
        }

        // View ids serve as tag keys, so the download button carries two values: the file name
        // under tv_name and the URL under tv_time.
        download.setTag(R.id.tv_name, lesson.getFileName());
        download.setTag(R.id.tv_time, lesson.getFileUrl());
        download.setOnClickListener(mListener);
        open.setOnClickListener(mListener);
        return view;
    }
}
