/*
 * Shows a book's page images, taken from a zip archive, in a page-turning view and lets the user
 * draw notes on the current page with pen and eraser tools. The strokes of each page are a list of
 * Track objects held by the PaintPad in the current page's adapter holder. Saving turns that list
 * into JSON, writes a TrackTable row to the local database and, when online, posts it to the
 * server. On a page turn, notes are fetched from the server when connected and read from the
 * database otherwise. Server replies arrive in onAfterUIRun, told apart by action name and
 * carrying the request's row or page number as context object.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.PageViewAdapter;
import com.pribelio.ebag.teacher.custom.PageView;
import com.pribelio.ebag.teacher.db.CloudBagDb;
import com.pribelio.ebag.teacher.draw.Drawing;
import com.pribelio.ebag.teacher.draw.DrawingFactory;
import com.pribelio.ebag.teacher.draw.PaintPad;
import com.pribelio.ebag.teacher.draw.Track;
import com.pribelio.ebag.teacher.draw.TrackTable;
import com.pribelio.ebag.teacher.draw.tools.Brush;
import com.pribelio.ebag.teacher.draw.tools.GsonUtil;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.NetWorkUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.TimeUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ZipUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子教材
 */
public class ReaderActivity extends BaseActivity {
	private TextView draw_text, pen_color_text, pen_size_text, black_text,
			red_text, orange_text, yellow_text, green_text, blue_text,
			purple_text;
	private PageView pageView;
	private LinearLayout pen_selector_ll, color_ll, size_ll, size_1_ll,
			size_3_ll, size_5_ll, size_7_ll, size_9_ll, size_11_ll, size_13_ll;
	private RelativeLayout draw_layout;
	/**
	 * Parallel to radioButtonId: index 0 is pen, 1 eraser, 2 clear and 3 save, which are the
	 * indexes setTabSelect takes.
	 */
	private RadioButton radioButton[] = new RadioButton[4];
	private RadioGroup mFooterRg;
	private int radioButtonId[] = new int[] { R.id.pen_rb, R.id.eraser_rb,
			R.id.clear_rb, R.id.save_rb };
	private PageViewAdapter adapter;
	private String bookId, catalog;
	private ArrayList<String> imagePaths;
	/**
	 * Created in initDatas; the pen and eraser buttons ask it for drawings by the codes 0 and 6.
	 */
	DrawingFactory factory = null;
	Drawing drawing = null;
	/**
	 * Server key of the current page's note, set from a QUERY_NOTE reply and reset to null on each
	 * page turn; saveNote adds it to the request only when it is non-null.
	 */
	private Long id = null;
	/**
	 * Filled from the "isFree" intent extra in initDatas.
	 */
	private boolean isFree = false;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.reader_layout;
	}

	@Override
	protected void initViews() {
		draw_text = (TextView) findViewById(R.id.draw_text);
		pageView = (PageView) findViewById(R.id.page_view);
		draw_layout = (RelativeLayout) findViewById(R.id.draw_layout);
		pen_color_text = (TextView) findViewById(R.id.pen_color_text);
		pen_size_text = (TextView) findViewById(R.id.pen_size_text);
		pen_selector_ll = (LinearLayout) findViewById(R.id.pen_selector_ll);

		color_ll = (LinearLayout) findViewById(R.id.color_ll);
		size_ll = (LinearLayout) findViewById(R.id.size_ll);

		black_text = (TextView) findViewById(R.id.black_text);
		red_text = (TextView) findViewById(R.id.red_text);
		orange_text = (TextView) findViewById(R.id.orange_text);
		yellow_text = (TextView) findViewById(R.id.yellow_text);
		green_text = (TextView) findViewById(R.id.green_text);
		blue_text = (TextView) findViewById(R.id.blue_text);
		purple_text = (TextView) findViewById(R.id.purple_text);

		size_1_ll = (LinearLayout) findViewById(R.id.size_1_ll);
		size_3_ll = (LinearLayout) findViewById(R.id.size_3_ll);
		size_5_ll = (LinearLayout) findViewById(R.id.size_5_ll);
		size_7_ll = (LinearLayout) findViewById(R.id.size_7_ll);
		size_9_ll = (LinearLayout) findViewById(R.id.size_9_ll);
		size_11_ll = (LinearLayout) findViewById(R.id.size_11_ll);
		size_13_ll = (LinearLayout) findViewById(R.id.size_13_ll);

		mFooterRg = (RadioGroup) findViewById(R.id.footer_rg);
		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = (RadioButton) findViewById(radioButtonId[i]);
			radioButton[i].setOnClickListener(new mOnClickListener());
		}
		// -1 matches no index, so all four buttons start unchecked.
		setTabSelect(-1);
		pen_selector_ll.setVisibility(View.GONE);
		pen_color_text.setSelected(true);

		pageView.setOnPageTurnListener(new PageView.OnPageTurnListener() {

			@Override
			public void onTurn(int count, int currentPosition) {
				// Wipe the pad and note key first so strokes and the id of the previous page do
				// not carry over to the new one.
				getPaintPad().clear();
				getPaintPad().setTrackList(null);
				id = null;
				if (NetWorkUtils.isConnect(mContext)) {
					queryNote();
				} else {
					TrackTable tt = new TrackTable();
					tt.book_id = bookId;
					// Stored pages are 1-based while the view position is 0-based: position 0 is
					// page 1.
					tt.book_page = currentPosition + 1;
					TrackTable trackTable = CloudBagDb.getInstance(
							ReaderActivity.this).getTrackById(tt);
					if (trackTable != null
							&& !TextUtils.isEmpty(trackTable.track_data)) {
						ArrayList<Track> trackList = GsonUtil
								.jsonToBean(trackTable.track_data);

						// isFristRead is an application-wide flag; the first load draws, clears
						// and draws again, while later loads draw once, and both keep the list on
						// the pad.
						if (!CloudBagApplication.isFristRead) {
							CloudBagApplication.isFristRead = true;
							getPaintPad().drawTrack(trackList);
							getPaintPad().clear();
							getPaintPad().drawTrack(trackList);
							getPaintPad().setTrackList(trackList);
						} else {
							getPaintPad().drawTrack(trackList);
							getPaintPad().setTrackList(trackList);
						}
					}
				}
				// Title shows the 1-based page over the total, e.g. position 2 of 120 pages gives
				// "目录(3/120)".
				setTitle("目录(" + (currentPosition + 1) + "/" + count + ")");
			}
		});
	}

	@Override
	protected void bindEvents() {
		title_text.setOnClickListener(new mOnClickListener());
		draw_text.setOnClickListener(new mOnClickListener());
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
	}

	@Override
	protected void initDatas() {
		factory = new DrawingFactory();
		Intent intent = getIntent();
		bookId = intent.getStringExtra("id");
		String fileName = intent.getStringExtra("fileName");
		catalog = intent.getStringExtra("catalog");
		isFree = intent.getBooleanExtra("isFree", false);// 是否免费
		pageView.setFree(false);

		// Must run before the title is set, since imagePaths stays null until initBook fills it.
		initBook(bookId, fileName);
		setTitle("目录(1/" + imagePaths.size() + ")");
	}

	@Override
	protected boolean setImmersionType() {
		return false;
	}

	/**
	 * Stateless dispatcher keyed on view id; every view gets its own instance, but all instances
	 * act the same way.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_text:
				Intent intent = new Intent(mContext, CatalogActivity.class);
				intent.putExtra("catalog", catalog);
				// Request code 6 is the one onActivityResult checks for the chosen catalog page.
				startActivityForResult(intent, 6);
				break;
			case R.id.pen_color_text:// 切换画笔颜色
				pen_color_text.setSelected(true);
				pen_size_text.setSelected(false);
				color_ll.setVisibility(View.VISIBLE);
				size_ll.setVisibility(View.GONE);
				break;
			case R.id.pen_size_text:// 切换画笔粗细
				pen_color_text.setSelected(false);
				pen_size_text.setSelected(true);
				color_ll.setVisibility(View.GONE);
				size_ll.setVisibility(View.VISIBLE);
				break;
			// Each colour choice closes the selector and sets the colour both on the shared Brush
			// and on the current pad.
			case R.id.black_text:// 黑色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#040404");
				break;
			case R.id.red_text:// 红色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#ea1106");
				break;
			case R.id.orange_text:// 橙色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#f98700");
				break;
			case R.id.yellow_text:// 黄色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#d7da03");
				break;
			case R.id.green_text:// 绿色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#0ba213");
				break;
			case R.id.blue_text:// 蓝色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#0e13fa");
				break;
			case R.id.purple_text:// 紫色
				pen_selector_ll.setVisibility(View.GONE);
				setPenColor("#a00ade");
				break;
			// Width choices only change the shared Brush; the pad itself is not told.
			case R.id.size_1_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(1.0f);
				break;
			case R.id.size_3_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(3.0f);
				break;
			case R.id.size_5_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(5.0f);
				break;
			case R.id.size_7_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(7.0f);
				break;
			case R.id.size_9_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(9.0f);
				break;
			case R.id.size_11_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(11.0f);
				break;
			case R.id.size_13_ll:
				pen_selector_ll.setVisibility(View.GONE);
				setPenWidth(13.0f);
				break;
			case R.id.pen_rb:// 画笔
				// A second tap on the pen closes an open selector; otherwise it picks drawing 0,
				// opens the selector on the colour tab and checks the pen.
				if (pen_selector_ll.getVisibility() == View.VISIBLE) {
					pen_selector_ll.setVisibility(View.GONE);
				} else {
					drawing = factory.createDrawing(0);
					getPaintPad().setDrawing(drawing);
					pen_selector_ll.setVisibility(View.VISIBLE);
					pen_color_text.setSelected(true);
					pen_size_text.setSelected(false);
					color_ll.setVisibility(View.VISIBLE);
					size_ll.setVisibility(View.GONE);
					setTabSelect(0);
				}
				break;
			case R.id.eraser_rb:// 橡皮擦
				pen_selector_ll.setVisibility(View.GONE);
				setTabSelect(1);
				drawing = factory.createDrawing(6);
				if (drawing != null) {
					getPaintPad().setDrawing(drawing);
				}
				break;
			// Clearing only empties the pad and its list; nothing is stored until save is pressed.
			case R.id.clear_rb:// 清空
				pen_selector_ll.setVisibility(View.GONE);
				setTabSelect(2);
				getPaintPad().clear();
				getPaintPad().setTrackList(null);
				break;
			case R.id.save_rb:// 保存
				pen_selector_ll.setVisibility(View.GONE);
				setTabSelect(3);
				// Leaves drawing mode: hides the tools, lets pages turn again and stops the pad
				// from taking strokes; setTabSelect(-1) then unchecks the save button.
				draw_layout.setVisibility(View.GONE);
				pageView.setLock(false);
				getPaintPad().setDraw(false);
				setTabSelect(-1);

				ArrayList<Track> trackList = getPaintPad().getTrackList();
				String json = null;
				if (trackList != null) {
					json = GsonUtil.beanToJson(trackList);// 将track集合转化为json串
				}
				// Built for the server upload and handed over as context object, so a successful
				// reply can mark this row synced; json stays null when the pad has no list.
				TrackTable tt = new TrackTable();
				tt.book_id = bookId;
				tt.book_page = pageView.getCurrentPosition() + 1;
				tt.is_sync = 0;
				tt.track_data = json;
				tt.time_stamp = String.valueOf(System.currentTimeMillis());
				tt.update_date = DateUtil.getCurrentTime();
				// 保存到本地
				saveNote();
				if (NetWorkUtils.isConnect(mContext)) {
					// 保存到服务器
					saveNote(tt, true);
				}
				break;
			case R.id.draw_text://批注与画笔
				// Toggles note mode; while the footer shows, the page view is locked so touches
				// draw instead of turning pages.
				if (mFooterRg.getVisibility() == View.VISIBLE) {
					mFooterRg.setVisibility(View.GONE);
					pageView.setLock(false);
					getPaintPad().setDraw(false);
				} else {
					getPaintPad().setDraw(true);
					getPaintPad().setDefaultDrawing(0);
					Brush.getPen().reset();
					mFooterRg.setVisibility(View.VISIBLE);
					pageView.setLock(true);
					pen_selector_ll.setVisibility(View.GONE);
					setTabSelect(-1);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Builds the envelope {millis, token, body}, where body is itself a JSON string holding id,
	 * bookId, page, note and updateBy, and note is a string of {page, path}. tt.track_data must
	 * parse as a JSON array, else the JSONException is caught and no request is sent. isShow
	 * decides whether the dialog is shown.
	 */
	private void saveNote(final TrackTable tt, boolean isShow) {
		setDialogIsShow(isShow);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(
					mContext));
			JSONObject json = new JSONObject();
			if (id != null) {
				json.put("id", id);// 批注主键
			}
			json.put("bookId", bookId);// 教材，即书籍主键
			json.put("page", pageView.getCurrentPosition() + 1);// 当前页码
			JSONObject noteObject = new JSONObject();
			noteObject.put("page", pageView.getCurrentPosition() + 1);// 当前页码
			LogApi.e(TAG, "===============>" + pageView.getCurrentPosition()
					+ "1");
			if (tt.track_data != null) {
				JSONArray path = new JSONArray(tt.track_data);
				noteObject.put("path", path);
				json.put("note", noteObject.toString());// 笔记（此笔记为客户端绘图后生成的）
			} else {
				// org.json removes a key that is put with a null value, so the body then has no
				// note field at all.
				json.put("note", null);// 笔记（此笔记为客户端绘图后生成的）
			}
			json.put("updateBy", DateUtil.getCurrentTime());
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean
					.setUrl("https://portal.example/ebag-portal/services/book/note/save");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("SAVE_NOTE");
			exchangeBean.setContextObj(tt);
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same envelope as saveNote, without id or note. The 1-based page at request time goes along
	 * as context object so onAfterUIRun can drop a reply for a page the user has since left.
	 */
	private void queryNote() {
		setDialogIsShow(false);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(
					mContext));
			JSONObject json = new JSONObject();
			json.put("bookId", bookId);// 教材，即书籍主键
			json.put("page", pageView.getCurrentPosition() + 1);// 当前页码

			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean
					.setUrl("https://portal.example/ebag-portal/services/book/note/queryByPage");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("QUERY_NOTE");
			exchangeBean.setContextObj(Integer.valueOf(pageView.getCurrentPosition() + 1));
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolved again on every call from the tag of the current view, so every pad operation acts
	 * on whatever page is showing at that moment; the tag must hold the adapter's Holder.
	 */
	private PaintPad getPaintPad() {
		View view = pageView.getCurrentView();
		PageViewAdapter.Holder holder = (PageViewAdapter.Holder) view.getTag();
		return holder.paint_view;
	}

	/**
	 * 设置画笔颜色
	 *
	 * @param color
	 */
	private void setPenColor(String color) {
		Brush pen = Brush.getPen();
		pen.setColor(Color.parseColor(color));
		getPaintPad().setPenColor(color);
	}

	/**
	 * 设置画笔宽度
	 *
	 * @param width
	 */
	private void setPenWidth(float width) {
		Brush pen = Brush.getPen();
		pen.setStrokeWidth(width);
	}

	/**
	 * Checks only the button at index and unchecks the rest; an index outside 0 to 3 leaves all
	 * unchecked.
	 */
	private void setTabSelect(int index) {
		for (int i = 0; i < radioButton.length; i++) {
			if (i == index) {
				radioButton[i].setChecked(true);
			} else {
				radioButton[i].setChecked(false);
			}
		}
	}

	private void initBook(String id, String fileName) {
		imagePaths = ZipUtils.getAllImgs(CloudBagApplication.getBookPath(id)
				+ fileName);
		// Each path must hold "page" followed by digits that end at the first "." in the whole
		// string, otherwise Integer.valueOf throws. Numeric order puts "page2.jpg" (2) before
		// "page10.jpg" (10), where string order would reverse them.
		Collections.sort(imagePaths, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int l = Integer.valueOf(lhs.substring(lhs.indexOf("page") + 4,
						lhs.indexOf(".")));
				int r = Integer.valueOf(rhs.substring(rhs.indexOf("page") + 4,
						rhs.indexOf(".")));
				if (l < r) {
					return -1;
				} else if (l > r) {
					return 1;
				} else {
					return 0;
				}
			}
		});// 按文件名中 "page" 后面的数字排序
		adapter = new PageViewAdapter(mContext, imagePaths);
		pageView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees both bitmaps of the pad on the page showing at close; pads of other pages are not
		// touched here.
		Bitmap bitmap = null;
		Log.e("zdw", "11111111");
		bitmap = getPaintPad().getCacheBitmap();
		if(bitmap !=null){
			bitmap.recycle();
			Log.e("zdw", "2222222");
		}
		bitmap = getPaintPad().getBitmap();
		if(bitmap != null){
			bitmap.recycle();
			Log.e("zdw", "33333333");
		}
		setResult(100);
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The catalog returns a 1-based page, so page 5 opens at position 4.
		if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
			int page = data.getIntExtra("page", 0);
			pageView.setAdapter(adapter, page - 1);
		}
	}

	/**
	 * Local-only save of the current pad's strokes with is_sync 0. It runs on each save press and
	 * again when a SAVE_NOTE request comes back with no content.
	 */
	private void saveNote() {
		ArrayList<Track> trackList = getPaintPad().getTrackList();
		String json = GsonUtil.beanToJson(trackList);// 将track集合转化为json串
		TrackTable trackTable = new TrackTable();
		trackTable.book_id = bookId;
		trackTable.book_page = pageView.getCurrentPosition() + 1;
		trackTable.track_data = json;
		trackTable.time_stamp = String.valueOf(System.currentTimeMillis());
		trackTable.is_sync = 0;
		trackTable.update_date = DateUtil.getCurrentTime();
		CloudBagDb.getInstance(this).addTrack(trackTable);// 保存到数据库中
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (exchangebean != null && exchangebean.callBackContent != null) {
			if (exchangebean.getAction().equals("SAVE_NOTE")) {
				try {
					JSONObject jsonObject = new JSONObject(
							exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// Code "200" marks the row sent with the request as synced; any other code
					// shows the server message.
					if (code.equals("200")) {
						TrackTable tt = (TrackTable) exchangebean
								.getContextObj();
						tt.is_sync = 1;
						CloudBagDb.getInstance(mContext).updateTrack(tt);
					} else {
						ToastUtils.showLong(mContext, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (exchangebean.getAction().equals("QUERY_NOTE")) {
				try {
					JSONObject jsonObject = new JSONObject(
							exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					// Replies are used only if the page they were asked for is still the current
					// one.
					if (code.equals("200")
							&& Integer.valueOf(pageView.getCurrentPosition() + 1)
									.equals(exchangebean.getContextObj())) {
						String body = jsonObject.optString("body");
						if (body != null) {
							// An empty body is read as "{}", which leaves id null and no note to
							// draw.
							JSONObject json = new JSONObject(TextUtils.isEmpty(body) ? "{}" : body);
							id = json.has("id") ? json.optLong("id") : null;
							String updateDate = json.optString("updateDate");
							TrackTable tempT = new TrackTable();
							tempT.book_id = bookId;
							tempT.book_page = pageView.getCurrentPosition() + 1;
							TrackTable tt = CloudBagDb.getInstance(mContext)
									.getTrackById(tempT);
							System.out.println("updateDate==================>"
									+ updateDate);
							String note = json.optString("note");
							String trackData = null;
							// optString gives "null" for a JSON null, so that string is treated
							// the same as no note.
							if (!TextUtils.isEmpty(note) && !note.equals("null")) {
								JSONObject jsonNote = new JSONObject(note);
								JSONArray path = jsonNote.optJSONArray("path");

								if (tt != null) {
									trackData = "";
									// When compareDate returns true, the local row wins and is
									// uploaded without a dialog. Otherwise the server path
									// replaces the local data and the row is marked synced.
									if (TimeUtil.compareDate(updateDate,
											tt.update_date)) {
										saveNote(tt, false);
										if (!TextUtils.isEmpty(tt.track_data)) {
											trackData = tt.track_data;
										}
									} else {
										trackData = path.toString();
										tt.track_data = path.toString();
										tt.update_date = updateDate;
										tt.is_sync = 1;
										CloudBagDb.getInstance(mContext)
												.updateTrack(tt);
									}
								} else if (path != null) {
									trackData = path.toString();
									tempT.track_data = trackData;
									tempT.time_stamp = String.valueOf(System.currentTimeMillis());
									tempT.update_date = updateDate;
									tempT.is_sync = 1;
									CloudBagDb.getInstance(mContext).addTrack(tempT);
								}

							} else if (tt != null && !TextUtils.isEmpty(tt.track_data)) {
								trackData = tt.track_data;
							}
							// A null trackData means nothing to draw, so the pad stays as the page
							// turn cleared it.
							if (trackData != null) {
								ArrayList<Track> trackList = GsonUtil
										.jsonToBean(trackData);
								if (!CloudBagApplication.isFristRead) {
									CloudBagApplication.isFristRead = true;
									getPaintPad().drawTrack(trackList);
									getPaintPad().clear();
									getPaintPad().drawTrack(trackList);
									getPaintPad().setTrackList(trackList);
								} else {
									getPaintPad().drawTrack(trackList);
									getPaintPad().setTrackList(trackList);
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (exchangebean != null
				&& exchangebean.getAction().equals("SAVE_NOTE")) {
			saveNote();
		}
	}
}
