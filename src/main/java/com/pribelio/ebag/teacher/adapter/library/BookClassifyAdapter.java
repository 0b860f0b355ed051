/*
 * Binds a list of textbooks to list rows, one row per Book, showing a cover, a composed title, a
 * description and download, read and add buttons. getView derives each row's state from the Book
 * and from disk. The download button shows whether the book's zip exists under
 * CloudBagApplication.getBookPath, and that check is written back onto the Book through
 * setFile_exist. Every clickable view is tagged with its Book and wired to the single listener
 * given to the constructor, so that listener tells rows apart by the tag. setBookList only swaps
 * the reference; the caller must refresh the list itself.
 */
package com.pribelio.ebag.teacher.adapter.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.bean.Published;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookClassifyAdapter extends BaseAdapter {
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private ArrayList<Book> bookList;

    public void setBookList(ArrayList<Book> bookList) {
        this.bookList = bookList;
    }

    public BookClassifyAdapter(Context mContext, ArrayList<Book> bookList, View.OnClickListener mOnClickListener) {
        this.mContext = mContext;
        this.bookList = bookList;
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public int getCount() {
        // A null list still reports six rows; getView inflates them but skips all binding, so they
        // show the layout's default content.
        return bookList == null ? 6 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The Holder is cached in the row's tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.book_classify_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The divider is hidden only under the last book. The else branch must reset it, because a
        // recycled row may still be GONE from an earlier last position.
        if(bookList!=null&&position==bookList.size()-1){
            holder.v_divider.setVisibility(View.GONE);
        }else{
            holder.v_divider.setVisibility(View.VISIBLE);
        }
        if (bookList != null && bookList.size() > 0) {
            Book book = bookList.get(position);
            String published=book.getPublished();//出版社
            String grade=book.getGrade();//年级
            String phase=book.getPhase();//所属学期:1-上学期；2-下学期
            String subjectType=book.getSubjectType();//学科
            // The archive name is the last path segment of the book URL without its extension. A
            // key of books/math.zip yields fileName math, so the local file checked is
            // getBookPath(id) followed by math.zip.
            String book_url="http://"+book.getIndex().getBucket()+"."+book.getIndex().getExtraDomain()+"/"+book.getIndex().getKey();
            String fileName=book_url.substring(book_url.lastIndexOf("/")+1,book_url.lastIndexOf("."));
            File bookFile=new File(CloudBagApplication.getBookPath(book.getId()+"")+fileName+".zip");
            if(bookFile.exists()){
                holder.bt_download.setBackgroundResource(R.drawable.shape_rect_blue);
                holder.bt_download.setText("已下载");
                book.setFile_exist(true);
            }else{
                holder.bt_download.setBackgroundResource(R.drawable.shape_rect_green);
                holder.bt_download.setText("下载");
                book.setFile_exist(false);
            }
            // Only bought == 1 shows the added state; any other value shows the add button.
            if(book.getBought()==1){
                holder.bt_add.setBackgroundResource(R.drawable.shape_rect_blue);
                holder.bt_add.setText("已添加");
            }else{
                holder.bt_add.setBackgroundResource(R.drawable.shape_rect_green);
                holder.bt_add.setText("添加");
            }
            // The map from publisher code to display name is rebuilt from StorageUtil on every
            // getView call. A code with no entry gets null from map.get.
            ArrayList<Published> publishedEntity = StorageUtil.getInstance().getPublishedEntity(mContext);
            Map<String, String> map=new HashMap<>();
            for(Published p:publishedEntity){
                map.put(p.getKeyString(),p.getKeyName());
            }
            String subjectName=null,phaseName;
            // Only yw, sx and yy have display names. Any other subject code leaves subjectName
            // null, which string concatenation renders as the text null in the title.
            if("yw".equals(subjectType)){
                subjectName="语文";
            }else if("sx".equals(subjectType)){
                subjectName="数学";
            }else if("yy".equals(subjectType)){
                subjectName="英语";
            }
            // Phase 1 means the first term; any other value, including null, is shown as the
            // second term.
            if("1".equals(phase)){
                phaseName="上学期";
            }else{
                phaseName="下学期";
            }
            String[] gradeArray = mContext.getResources().getStringArray(R.array.grade);
            // The grade string is parsed and used directly as an index into the grade string
            // array, so grade 3 picks its fourth entry. A non-numeric grade makes Integer.valueOf
            // throw NumberFormatException.
            String name=map.get(published)+"-"+gradeArray[Integer.valueOf(grade)]+"-"+subjectName+"-"+phaseName;
            ImageLoadingUtil.loadingImg(holder.iv_cover, book.getImages());
            holder.tv_title.setText(name);
            if (!TextUtils.isEmpty(book.getDes())) {
                holder.tv_des.setText(book.getDes());
            }else{
                holder.tv_des.setText("");
            }
            // Tags are set on every bind, so a recycled view always points at the book it now
            // shows.
            holder.iv_cover.setOnClickListener(mOnClickListener);
            holder.iv_cover.setTag(book);
            holder.bt_download.setTag(book);
            holder.bt_download.setOnClickListener(mOnClickListener);
            holder.bt_read.setTag(book);
            holder.bt_read.setOnClickListener(mOnClickListener);
            holder.bt_add.setTag(book);
            holder.bt_add.setOnClickListener(mOnClickListener);
        }
        return convertView;
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_des, tv_title;
        Button bt_download, bt_read,bt_add;
        View v_divider;

        public Holder(View v) {
            iv_cover = (ImageView) v.findViewById(R.id.iv_cover);
            tv_des = (TextView) v.findViewById(R.id.tv_des);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            bt_download = (Button) v.findViewById(R.id.bt_download);
            bt_read = (Button) v.findViewById(R.id.bt_read);
            bt_add = (Button) v.findViewById(R.id.bt_add);
            v_divider= v.findViewById(R.id.v_divider);
        }
    }

}
