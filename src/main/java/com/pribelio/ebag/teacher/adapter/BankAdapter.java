/*
 * Shows a list of questions, each rendered from HTML with images loaded through AsynImageGetter,
 * plus a parsing button and an add/remove button on every row. Both buttons share one click
 * listener given by the caller, and each carries its row position as its tag, so that listener
 * tells rows apart by the tag. The parsing button also carries the row's parsing TextView under
 * the tv_parsing key. The caller keeps the selection through getSelectList/setSelectList and must
 * refresh the list afterwards, because each row's button label and background are chosen from
 * whether its question is in that list.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题库适配器
 */
public class BankAdapter extends BaseAdapter {
    private Context mContext;
    private List<Question> mList;
    private Question mQuestion;
    /**
     * Questions currently added; getView tests membership with contains, so matching follows
     * Question's equals.
     */
    private ArrayList<Question> mSelectList;
    private ViewHolder holder;
    /**
     * Any value other than 1 makes the add button use the homework wording instead of the paper
     * wording.
     */
    private int mType;//1为试卷

    private View.OnClickListener mOnClickListener;

    public ArrayList<Question> getSelectList() {
        return mSelectList;
    }

    public void setSelectList(ArrayList<Question> selectList) {
        mSelectList = selectList;
    }

    /**
     * Only swaps the backing list; the caller must call notifyDataSetChanged for rows to change.
     */
    public void setList(List<Question> mList) {
        this.mList = mList;
    }

    public BankAdapter(Context mContext, List<Question> mList, View.OnClickListener onClickListener, int type) {
        this.mContext = mContext;
        this.mList = mList;
        mSelectList = new ArrayList<Question>();
        this.mOnClickListener = onClickListener;
        mType = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvParsing = (TextView) convertView.findViewById(R.id.tv_parsing);
            holder.btnParsing = (Button) convertView.findViewById(R.id.btn_parsing);
            holder.btnAddTask = (Button) convertView.findViewById(R.id.btn_add_task);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The parsing text is hidden again on every bind, so a recycled row does not keep a
        // parsing shown for an earlier question.
        holder.tvParsing.setVisibility(View.GONE);
        mQuestion = mList.get(position);
        String content = mQuestion.getContent();
        // Empty or null content clears the text, otherwise a recycled view would keep the previous
        // row's question.
        if (!TextUtils.isEmpty(content)) {
            holder.tvContent.setText(Html.fromHtml(content,
                    new AsynImageGetter(holder.tvContent, content), null));
        } else {
            holder.tvContent.setText("");
        }
        holder.btnParsing.setTag(position);
        holder.btnParsing.setTag(R.id.tv_parsing, holder.tvParsing);
        holder.btnParsing.setOnClickListener(mOnClickListener);
        holder.btnAddTask.setTag(position);
        holder.btnAddTask.setOnClickListener(mOnClickListener);
        // Example: with mType 1 and the question selected, the button reads 移出试卷 on gray_selector;
        // unselected it reads 加入试卷 on login_selector.
        if (mSelectList.contains(mQuestion)) {
            if (mType == 1) {
                holder.btnAddTask.setText("移出试卷");
            } else {
                holder.btnAddTask.setText("移出作业");
            }

            holder.btnAddTask.setBackgroundResource(R.drawable.gray_selector);
        } else {
            if (mType == 1) {
                holder.btnAddTask.setText("加入试卷");
            } else {
                holder.btnAddTask.setText("加入作业");
            }

            holder.btnAddTask.setBackgroundResource(R.drawable.login_selector);
        }

        return convertView;
    }

    class ViewHolder {
        Button btnParsing;//解析
        Button btnAddTask;//加入作业、试卷
        TextView tvContent;//题目
        TextView tvParsing;//解析内容
    }
}
