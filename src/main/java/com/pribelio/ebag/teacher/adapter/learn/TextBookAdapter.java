/*
 * Lays out textbooks two per row. Each list entry is a map holding an upper-volume book under
 * "first" and a lower-volume book under "second", and either key may be missing. For each book
 * that is present, the row shows the grade and name with a volume suffix, the publisher and a
 * cover loaded by ImageLoadingUtil. For a missing book the texts are cleared and its cover hidden.
 * Both read buttons share one click listener and carry their Book object as tag.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.custom.ImageViewBorder;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电子课本
 */
public class TextBookAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * getView reads only the keys "first" and "second" from each map; any other key is ignored.
	 */
	private ArrayList<HashMap<String, Book>> bookList;
	private View.OnClickListener mOnClickListener;
	
	public void setBookList(ArrayList<HashMap<String, Book>> bookList) {
		this.bookList = bookList;
	}

	public TextBookAdapter(Context mContext,ArrayList<HashMap<String, Book>> bookList, View.OnClickListener mOnClickListener) {
		this.mContext=mContext;
		this.bookList=bookList;
		this.mOnClickListener=mOnClickListener;
	}
	
	@Override
	public int getCount() {
		return bookList==null?0:bookList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.textbook_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if(bookList!=null && bookList.size()>0){
			HashMap<String, Book> map=bookList.get(position);
			Book b1=map.get("first");
			if(null!=b1){
				// The subject label comes only from the first book, so a row holding only "second"
				// shows it empty.
				holder.subject_text.setText(b1.getSubjectType());
				// The title is built by concatenation. For example, grade 3 and bookName "Maths"
				// give "3年级Maths上册"; the second book gets the 下册 suffix instead.
				holder.book_name_text1.setText(b1.getGrade() + "年级" + b1.getBookName() + "上册");
				holder.press_name_text1.setText("出版社:" + b1.getPublished());
				holder.author_text1.setText("作者:" + b1.getPublished());
				holder.book_img1.setVisibility(View.VISIBLE);
				ImageLoadingUtil.loadingImg(holder.book_img1, b1.getImages());
			}else{
				// Every field is reset because rows are recycled: a row without "first" would
				// otherwise keep the previous entry's book.
				holder.subject_text.setText("");
				holder.book_name_text1.setText("");
				holder.press_name_text1.setText("");
				holder.author_text1.setText("");
				// INVISIBLE rather than GONE keeps the cover's space, so the second book stays in
				// its own column.
				holder.book_img1.setVisibility(View.INVISIBLE);
			}
			Book b2=map.get("second");
			if(null!=b2){
				holder.book_name_text2.setText(b2.getGrade() + "年级" + b2.getBookName() + "下册");
				holder.press_name_text2.setText("出版社:" + b2.getPublished());
				holder.author_text2.setText("作者:" + b2.getPublished());
				holder.book_img2.setVisibility(View.VISIBLE);
				ImageLoadingUtil.loadingImg(holder.book_img2, b2.getImages());
			}else{
				holder.book_name_text2.setText("");
				holder.press_name_text2.setText("");
				holder.author_text2.setText("");
				holder.book_img2.setVisibility(View.INVISIBLE);
			}
			// When a book is absent its tag is null, so the listener gets null from getTag() for
			// that button.
			holder.read_btn1.setTag(b1);
			holder.read_btn1.setOnClickListener(mOnClickListener);
			
			holder.read_btn2.setTag(b2);
			holder.read_btn2.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}
	class Holder{
		TextView subject_text;
		ImageViewBorder book_img1;
		ImageViewBorder book_img2;
		TextView book_name_text1;
		TextView book_name_text2;
		TextView press_name_text1;
		TextView press_name_text2;
		TextView author_text1;
		TextView author_text2;
		Button read_btn1;
		Button read_btn2;
		public Holder(View v){
			subject_text=(TextView) v.findViewById(R.id.subject_text);
			book_img1=(ImageViewBorder) v.findViewById(R.id.book_img1);
			book_img2=(ImageViewBorder) v.findViewById(R.id.book_img2);
			book_name_text1=(TextView) v.findViewById(R.id.book_name_text1);
			book_name_text2=(TextView) v.findViewById(R.id.book_name_text2);
			press_name_text1=(TextView) v.findViewById(R.id.press_name_text1);
			press_name_text2=(TextView) v.findViewById(R.id.press_name_text2);
			author_text1=(TextView) v.findViewById(R.id.author_text1);
			author_text2=(TextView) v.findViewById(R.id.author_text2);
			read_btn1=(Button) v.findViewById(R.id.read_btn1);
			read_btn2=(Button) v.findViewById(R.id.read_btn2);
		}
	}

}
