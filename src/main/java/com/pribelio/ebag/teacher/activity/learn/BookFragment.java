/*
 * Fetches the signed-in teacher's favourite books once, when the fragment initialises, and shows
 * them in a list. bookList is created in initDatas and shared with CollectBookAdatper. The server
 * reply is parsed in onAfterUIRun, which appends one Book per entry and refreshes the adapter. The
 * request carries only the token and timestamp with an empty body.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.CollectBookAdatper;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的课本
 * 
 */
public class BookFragment extends BaseFragment {

	private ListView book_list;
	/**
	 * The adapter holds this same list instance, so appending here and notifying is enough to
	 * redraw.
	 */
	private ArrayList<Book> bookList;
	private int page = 1;
	private CollectBookAdatper collectBookAdatper;

	@Override
	protected int getLayoutId() {
		return R.layout.book_fragment;
	}

	@Override
	protected void initViews(View mainView) {
		book_list = (ListView) mainView.findViewById(R.id.book_list);
	}

	@Override
	protected void bindEvents() {
	}

	@Override
	protected void initDatas() {
		bookList = new ArrayList<Book>();
		collectBookAdatper = new CollectBookAdatper(mContext, bookList);
		book_list.setAdapter(collectBookAdatper);
		// The adapter must exist before loadData, since the reply handler writes into it.
		loadData();
	}

	private void loadData() {
		try {
			JSONObject jsonInput = new JSONObject();
			jsonInput.put("millis", System.currentTimeMillis());
			jsonInput
					.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject body = new JSONObject();
			jsonInput.put("body", body.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/"
					+ "ebag-portal/services/book/myFavorit");
			// No action tag is set, so onAfterUIRun treats any reply as this book list.
			exchangeBean.setPostContent(jsonInput.toString());
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (exchangebean != null && exchangebean.callBackContent != null) {
			try {
				JSONObject jsonObject = new JSONObject(
						exchangebean.callBackContent);
				String code = jsonObject.optString("code");
				String message = jsonObject.optString("message");
				if (code.equals("200")) {
					String body = jsonObject.optString("body");
					JSONObject jsonObject2 = new JSONObject(body);
					JSONArray array = jsonObject2.optJSONArray("list");
					// A missing or empty "list" adds nothing but still falls through to the
					// adapter refresh.
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							String images = item.optString("images");
							String bookName = item.optString("bookName");
							String author = item.optString("author");
							Book book = new Book();
							book.setBookName(bookName);
							book.setImages(images);
							// The author value is stored through setPublished, so the adapter
							// reads it from that field.
							book.setPublished(author);
							bookList.add(book);
						}
					}
					collectBookAdatper.setBookList(bookList);
					collectBookAdatper.notifyDataSetChanged();
				} else {
					// A code other than "200" shows the server message and leaves the list
					// untouched.
					ToastUtils.showLong(mContext, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
