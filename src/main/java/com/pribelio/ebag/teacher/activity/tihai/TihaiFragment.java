/*
 * Lets a teacher browse a question bank in two modes. The combined mode pages through search
 * results filtered by subject tab, search text and screening conditions. The sync mode shows
 * chapters and their sections in an expandable list. The filter fields are shared state: the
 * subject tabs, the search box and the returned screening result write them, and loadData reads
 * them into a SEARCH_QUESTION request. Responses arrive in onAfterUIRun, which checks the action
 * name to either fill the paged list or flip a question's favorite state, and the screening result
 * comes back through the listener registered in onAttach.
 */
package com.pribelio.ebag.teacher.activity.tihai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.tihai.ConditionGridViewAdapter;
import com.pribelio.ebag.teacher.adapter.tihai.TiHaiAdapter;
import com.pribelio.ebag.teacher.bean.CurriculumVoList;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TihaiFragment extends BaseFragment {

    private static final String TAG = TihaiFragment.class.getSimpleName();

    /**
     * The two mode toggles: clicking rb1 shows the combined layout and clicking rb2 hides it, as
     * handled in mOnClickListener.
     */
    private RadioButton mRb1, mRb2;

    /**
     * The visibility of layout_zonghe serves as the mode flag: the screening button and the
     * returned screening result both branch on whether it is VISIBLE.
     */
    private LinearLayout layout_zonghe, layout_sync;

    /**
     * Nine subject tabs; index i holds btn(i+1), and its marker position is dimension rdo(i+1), as
     * getCurrentCheckedRadioLeft pairs them.
     */
    private RadioButton[] mRadioButton;

    private RadioGroup mRadioGroup;

    private HorizontalScrollView mHorizontalScrollView;

    /**
     * Marker image that animationTO slides under the checked subject tab.
     */
    private ImageView mImageView;

    private TranslateAnimation _TranslateAnimation;

    private AnimationSet _AnimationSet;

    /**
     * X offset of the marker's current position, taken from an rdo dimension; it is the start of
     * the next translation and the basis of the scroll target.
     */
    private float mCurrentCheckedRadioLeft;

    /**
     * Filter values for the search request; null or empty ones are left out of the request body,
     * and subjectType starts as "yw" in initDatas.
     */
    private String subjectType, grade, studyStage, questionType, questionLevel,content;

    private ImageView screening_img;

    private EditText search_edit;

    private MyGridView condition_gridview;

    private ListView list;

    private PullToRefreshView pullRefresh;

    private TiHaiAdapter adapter;

    private RelativeLayout no_data_rl;

    /**
     * page is 1-based; refreshState is 1 after a header pull and 2 after a footer pull, and
     * decides which refresh indicator onAfterUIRun completes; btn_position is the row index of the
     * last tapped favorite button.
     */
    private int page = 1, refreshState = 1,btn_position;

    /**
     * Labels of the active screening conditions shown as chips; the same list instance is handed
     * to the condition adapter, so clearing and refilling it changes what the grid shows after
     * notifyDataSetChanged.
     */
    private ArrayList<String> cList;

    private ConditionGridViewAdapter conditionGridViewAdapter;

    /**
     * Last tapped favorite button; toggleFavorite reads its text to choose between the add and
     * delete endpoints.
     */
    private Button collectBtn;

    private AnimatedExpandableListView mExpandableListView;

    /**
     * Chapters shown in sync mode; the expandable adapter reads this field directly, so replacing
     * it and calling notifyDataSetChanged refreshes the list.
     */
    private ArrayList<CurriculumVoList> mSelectList = new ArrayList<>();

    private ExpandableListViewAdapter mExpandableListViewAdapter;

    private TextView tv_listview_title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Receives the result of the screening screens, which are both started with request code
        // 100; the third argument is cast to the result Intent.
        setFragmentListener(new OnfragmentListener() {
            @Override
            public void mListener(Object... object) {
                Intent data = (Intent) object[2];
                // Combined mode parses a JSON filter string from the "data" extra, while sync mode
                // takes a chapter list from the "list" extra.
                if (layout_zonghe.getVisibility() == View.VISIBLE) {
                    String result = data.getStringExtra("data");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String school_type = jsonObject.optString("school_type");
                        String question_type = jsonObject.optString("question_type");
                        String grade = jsonObject.optString("grade");
                        String question_level = jsonObject.optString("question_level");
                        // All chips and all four conditions are cleared first, so a condition
                        // missing from the new result is dropped instead of being kept from the
                        // previous screening.
                        cList.clear();
                        studyStage = questionType = TihaiFragment.this.grade = questionLevel = null;
                        // Each non-empty value is split on commas: element 0 becomes a chip label
                        // and element 1 the code sent to the server. For example "label,3" adds
                        // the chip "label" and sets studyStage to "3". Chips are added in the
                        // fixed order stage, type, grade, level.
                        if (!TextUtils.isEmpty(school_type)) {
                            String[] param = school_type.split(",");
                            cList.add(param[0]);
                            studyStage = param[1];
                        }
                        if (!TextUtils.isEmpty(question_type)) {
                            String[] param = question_type.split(",");
                            cList.add(param[0]);
                            questionType = param[1];
                        }
                        if (!TextUtils.isEmpty(grade)) {
                            String[] param = grade.split(",");
                            cList.add(param[0]);
                            TihaiFragment.this.grade = param[1];
                        }
                        if (!TextUtils.isEmpty(question_level)) {
                            String[] param = question_level.split(",");
                            cList.add(param[0]);
                            questionLevel = param[1];
                        }
                        conditionGridViewAdapter.setClist(cList);
                        conditionGridViewAdapter.notifyDataSetChanged();
                        System.out.println("================>" + cList.size());
                        if (cList != null && cList.size() > 0) {
                            // The chip grid is made visible when at least one condition was
                            // returned.
                            condition_gridview.setVisibility(View.VISIBLE);
                        }
                        // Restarting at page 1 makes onAfterUIRun clear the old rows before adding
                        // the filtered results.
                        page = 1;
                        loadData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The chapter list and title come from the result; showing layout_sync and
                    // notifying the adapter redraws the chapters from the new list.
                    mSelectList = (ArrayList<CurriculumVoList>) data.getExtras().get("list");
                    String title = data.getStringExtra("title");
                    tv_listview_title.setText(title);
                    layout_sync.setVisibility(View.VISIBLE);
                    mExpandableListViewAdapter.notifyDataSetChanged();
                }

            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tihai_fragment_layout;
    }

    @Override
    protected void initViews(View contentView) {
        layout_zonghe = (LinearLayout) contentView.findViewById(R.id.layout_zonghe);
        search_edit = (EditText) contentView.findViewById(R.id.search_edit);
        screening_img = (ImageView) contentView.findViewById(R.id.screening_img);
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
        mRadioButton = new RadioButton[9];
        mRadioButton[0] = (RadioButton) contentView.findViewById(R.id.btn1);
        mRadioButton[1] = (RadioButton) contentView.findViewById(R.id.btn2);
        mRadioButton[2] = (RadioButton) contentView.findViewById(R.id.btn3);
        mRadioButton[3] = (RadioButton) contentView.findViewById(R.id.btn4);
        mRadioButton[4] = (RadioButton) contentView.findViewById(R.id.btn5);
        mRadioButton[5] = (RadioButton) contentView.findViewById(R.id.btn6);
        mRadioButton[6] = (RadioButton) contentView.findViewById(R.id.btn7);
        mRadioButton[7] = (RadioButton) contentView.findViewById(R.id.btn8);
        mRadioButton[8] = (RadioButton) contentView.findViewById(R.id.btn9);
        mImageView = (ImageView) contentView.findViewById(R.id.mark_img);
        mHorizontalScrollView = (HorizontalScrollView) contentView.findViewById(R.id.horizontalScrollView);
        mRb1 = (RadioButton) contentView.findViewById(R.id.rb1);
        mRb2 = (RadioButton) contentView.findViewById(R.id.rb2);
        condition_gridview = (MyGridView) contentView.findViewById(R.id.condition_gridview);
        cList = new ArrayList<>();
        conditionGridViewAdapter = new ConditionGridViewAdapter(mContext, cList);
        condition_gridview.setAdapter(conditionGridViewAdapter);
        no_data_rl = (RelativeLayout) contentView.findViewById(R.id.no_data_rl);
        list = (ListView) contentView.findViewById(R.id.list);
        pullRefresh = (PullToRefreshView) contentView.findViewById(R.id.pullRefresh);
        // The footer starts hidden; onAfterUIRun hides it again after each footer refresh
        // completes.
        pullRefresh.mFooterView.setVisibility(View.GONE);
        tv_listview_title = (TextView) contentView.findViewById(R.id.tv_listview_title);
        layout_sync = (LinearLayout) contentView.findViewById(R.id.layout_sync);
        mExpandableListView = (AnimatedExpandableListView)contentView.findViewById(R.id.expandableListView);
        mExpandableListViewAdapter = new ExpandableListViewAdapter();
        mExpandableListView.setAdapter(mExpandableListViewAdapter);
        // Removing the default indicator leaves the expanded and collapsed icons to getGroupView.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Expands or collapses with animation; returning true below keeps the default
                // handler from toggling the group a second time.
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mExpandableListView.expandGroupWithAnimation(groupPosition);
                }
                // A chapter with a null or empty section list opens the question screen directly
                // with its name and BookTocId; a chapter with sections only toggles.
                if (mSelectList.get(groupPosition).getCurriculumVoList() == null || mSelectList.get(groupPosition).getCurriculumVoList().size() == 0) {
                    Intent intent = new Intent(getActivity(), SyncQuestionActivity.class);
                    String name = mSelectList.get(groupPosition).getName();
                    int BookTocId = mSelectList.get(groupPosition).getBookTocId();
                    intent.putExtra("title", name);
                    intent.putExtra("id", BookTocId);

                    startActivity(intent);
                }
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A section click opens the question screen with that section's name and BookTocId
                // under the "title" and "id" extras.
                Intent intent = new Intent(getActivity(), SyncQuestionActivity.class);
                String name = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();
                int BookTocId = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getBookTocId();
                intent.putExtra("title", name);
                intent.putExtra("id", BookTocId);

                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void bindEvents() {
        mRb1.setOnClickListener(new mOnClickListener());
        mRb2.setOnClickListener(new mOnClickListener());
        mRadioGroup.setOnCheckedChangeListener(new mOnCheckedChangeListener());
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean dosearch = false;
                // Only the IME search action starts a search; returning false for other actions
                // leaves them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            search_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The trimmed text becomes the content filter; an empty box leaves content
                    // empty, so loadData omits it and the text filter is removed.
                    content = search_edit.getText().toString().trim();
                    page = 1;
                    loadData();
                    dosearch = true;
                }
                return dosearch;
            }
        });
        screening_img.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // In combined mode the current condition codes are passed as a JSON "filter"
                // extra, holding only the non-empty fields. Both screens return through the
                // listener set in onAttach.
                if (layout_zonghe.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(mContext, ScreeningTiKuActivity.class);
                    try {
                        JSONObject json = new JSONObject();
                        if (!TextUtils.isEmpty(studyStage)) {
                            json.put("school_type", studyStage);
                        }
                        if (!TextUtils.isEmpty(questionType)) {
                            json.put("question_type", questionType);
                        }
                        if (!TextUtils.isEmpty(questionLevel)) {
                            json.put("question_level", questionLevel);
                        }
                        if (!TextUtils.isEmpty(grade)) {
                            json.put("grade", grade);
                        }
                        intent.putExtra("filter", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, SyncScreenActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads from page 1, so the list is replaced.
                page = 1;
                refreshState = 1;
                loadData();
            }
        });
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull asks for the next page; since page is no longer 1, onAfterUIRun
                // appends rather than clears.
                refreshState = 2;
                page++;
                loadData();
            }
        });
    }

    @Override
    protected void initDatas() {
        mRadioButton[0].setChecked(true);
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        subjectType = "yw";
        adapter = new TiHaiAdapter(mContext, new mOnClickListener());
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        loadData();
        animationTO(mRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * Builds an envelope holding millis and token, with a body that is itself a JSON string
     * carrying pageSize, page and each non-empty filter. The reply is handled in onAfterUIRun
     * under the action SEARCH_QUESTION. If building the request throws, the trace is printed and
     * nothing is sent.
     */
    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            // The page size of 10 is also assumed by the end-of-data check in onAfterUIRun (page *
            // 10), so both must change together.
            json.put("pageSize", "10");
            json.put("page", page);
            if (!TextUtils.isEmpty(questionType)) {
                json.put("questionType", questionType);
            }
            if (!TextUtils.isEmpty(subjectType)) {
                json.put("subjectType", subjectType);
            }
            if (!TextUtils.isEmpty(grade)) {
                json.put("grade", grade);
            }
            if (!TextUtils.isEmpty(studyStage)) {
                json.put("studyStage", studyStage);
            }
            if (!TextUtils.isEmpty(questionLevel)) {
                json.put("questionLevel", questionLevel);
            }
            if(!TextUtils.isEmpty(content)) {
                json.put("content",content);
            }
            // The body is put as a string, not as a nested object, so the server receives it
            // JSON-encoded inside the envelope.
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/app-portal/services/question/searchQuestion");
            exchangeBean.setAction("SEARCH_QUESTION");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(TihaiFragment.this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the question id with type "question" to the add or delete endpoint. The row index and
     * button go along in otherParameter, so the reply in onAfterUIRun can update that exact row
     * and button.
     */
    private void toggleFavorite(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("value", id);
            json.put("type", "question");
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            // collectBtn must be assigned before this call, as mOnClickListener does. Its current
            // label selects the add endpoint; any other label selects delete.
            if("收藏".equals(collectBtn.getText())){
                exchangeBean.setUrl("https://www.portal.example/app-portal/services/favorit/addFavorit");
            }else{
                exchangeBean.setUrl("https://www.portal.example/app-portal/services/favorit/deleteFavoritByUserAndRef");
            }
            exchangeBean.setAction("FAVORIT");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBean.setOtherParameter(new Object[]{btn_position, collectBtn});
            exchangeBase.start(TihaiFragment.this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the checked tab id to a subject code and a target offset, slides the marker from the
     * previous offset to that target, then records the new offset and scrolls the tab strip. An id
     * matching no tab leaves subjectType and the marker unchanged.
     */
    private void animationTO(int checkedId) {
        _AnimationSet = new AnimationSet(true);
        _AnimationSet.setFillBefore(false);
        // fillAfter keeps the marker at the end of the translation once the 100 ms animation
        // finishes, instead of snapping back.
        _AnimationSet.setFillAfter(true);
        _AnimationSet.setDuration(100);
        Log.i("zj", "checkedid=" + checkedId);
        if (checkedId == R.id.btn1) {
            subjectType = "yw";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn2) {
            subjectType = "sx";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn3) {
            subjectType = "yy";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn4) {
            subjectType = "wl";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo4), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn5) {
            subjectType = "hx";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo5), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn6) {
            subjectType = "sw";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo6), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn7) {
            subjectType = "zz";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo7), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn8) {
            subjectType = "ls";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo8), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        } else if (checkedId == R.id.btn9) {
            subjectType = "dl";
            _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo9), 0f, 0f);
            _AnimationSet.addAnimation(_TranslateAnimation);
            mImageView.startAnimation(_AnimationSet);
            pullRefresh.refresh();
        }
        // The offset is read again after the branch, so the next animation starts where this one
        // ended; this depends on the group's checked state already matching checkedId.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
        Log.i("zj", "getDimension=" + getResources().getDimension(R.dimen.rdo2));

        // Scrolls to the checked offset minus the rdo2 dimension. For example, with btn4 checked
        // the target is rdo4 - rdo2.
        mHorizontalScrollView.smoothScrollTo(
                (int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
    }

    /**
     * Returns the rdo dimension of the first checked tab, testing btn1 through btn9 in order, or 0
     * when no tab is checked.
     */
    private float getCurrentCheckedRadioLeft() {
        return mRadioButton[0].isChecked() ? getResources().getDimension(
                R.dimen.rdo1) : mRadioButton[1].isChecked() ? getResources().getDimension(
                R.dimen.rdo2) : mRadioButton[2].isChecked() ? getResources().getDimension(
                R.dimen.rdo3) : mRadioButton[3].isChecked() ? getResources().getDimension(
                R.dimen.rdo4) : mRadioButton[4].isChecked() ? getResources().getDimension(
                R.dimen.rdo5) : mRadioButton[5].isChecked() ? getResources().getDimension(
                R.dimen.rdo6) : mRadioButton[6].isChecked() ? getResources().getDimension(
                R.dimen.rdo7) : mRadioButton[7].isChecked() ? getResources().getDimension(
                R.dimen.rdo8) : mRadioButton[8].isChecked() ? getResources().getDimension(R.dimen.rdo9) : (0);
    }

    /**
     * Forwards each subject tab change to animationTO, which updates subjectType, the marker and
     * the scroll.
     */
    private class mOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            animationTO(checkedId);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (refreshState == 1) {
            pullRefresh.onHeaderRefreshComplete();
        } else if (refreshState == 2) {
            pullRefresh.onFooterRefreshComplete();
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }
        // Replies are routed by action name: SEARCH_QUESTION fills the list and FAVORIT flips one
        // row.
        if (exchangebean != null && exchangebean.callBackContent != null) {
            if (exchangebean.getAction().equals("SEARCH_QUESTION")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    String body;
                    // Only code "200" counts as success; any other code shows the server's message
                    // and leaves the list untouched.
                    if (code.equals("200")) {
                        // On page 1 the old rows are cleared, so a new search, screening or header
                        // pull replaces the list instead of growing it.
                        if (page == 1) {
                            adapter.clearAll();
                        }
                        body = jsonObject.optString("body");
                        JSONObject json = new JSONObject(body);
                        JSONArray questionList = json.optJSONArray("questionList");
                        if (questionList != null && questionList.length() > 0) {
                            // Each item becomes a Question; a missing id reads as 0 and missing
                            // text fields read as empty strings through the opt getters.
                            ArrayList<Question> list = new ArrayList<>();
                            for (int i = 0; i < questionList.length(); i++) {
                                JSONObject object = questionList.getJSONObject(i);
                                int id = object.optInt("id");
                                String content = object.optString("content");
                                String analytical = object.optString("analytical");
                                String isFavorite = object.optString("isFavorite");
                                Question st = new Question();
                                st.setId(id);
                                st.setContent(content);
                                st.setAnalytical(analytical);
                                st.setIsFavorite(isFavorite);
                                list.add(st);
                            }
                            adapter.getList().addAll(list);
                        }
                        // The empty-state view is chosen from the total row count after appending,
                        // not from the size of this page.
                        if (adapter.getCount() <= 0) {
                            no_data_rl.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        } else {
                            no_data_rl.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        if (refreshState == 2) {
                            // Shown only for footer loads: fewer total rows than page * 10 means
                            // the last page came back short. For example, on page 3 with 24 rows,
                            // 24 < 30 and the toast appears; with 30 rows there is no toast, and
                            // the next pull requests page 4.
                            if (adapter.getCount() < page * 10 && adapter.getCount() != 0) {
                                ToastUtils.showShort(mContext, "已经没有更多数据了");
                            }
                        }
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exchangebean.getAction().equals("FAVORIT")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // ExchangeBase returns a clone; the tapped row travels in otherParameter.
                    Object[] sent = (Object[]) exchangebean.getOtherParameter();
                    int position = (Integer) sent[0];
                    Button button = (Button) sent[1];
                    // On success the row's flag and the button label are flipped based on the
                    // label at reply time, so the button alternates between its two labels; on
                    // failure neither changes.
                    if (code.equals("200")) {
                        if ("收藏".equals(button.getText())) {
                            adapter.getList().get(position).setIsFavorite("Y");
                            button.setText("取消收藏");
                            ToastUtils.showShort(mContext, "收藏成功");
                        } else {
                            adapter.getList().get(position).setIsFavorite("N");
                            button.setText("收藏");
                            ToastUtils.showShort(mContext, "取消收藏成功");
                        }
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One listener serves the mode toggles and the row buttons built by TiHaiAdapter, told apart
     * by view id. Row buttons carry their data in tags: the favorite button holds the row index,
     * the analysis button holds the analysis layout and the correction button holds the question
     * id.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb1:
                    layout_zonghe.setVisibility(View.VISIBLE);
                    layout_sync.setVisibility(View.GONE);
                    break;
                case R.id.rb2:
                    layout_zonghe.setVisibility(View.GONE);
                    // Sync mode shows its chapter list only once one has been chosen through the
                    // screening screen.
                    if(mSelectList.size() > 0){
                        layout_sync.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.collect_btn:
                    // The tag is an index into the adapter's list; it and the button are kept in
                    // fields for toggleFavorite and the later reply.
                    btn_position = (Integer) v.getTag();
                    int id = adapter.getList().get(btn_position).getId();
                    collectBtn = (Button) v;
                    toggleFavorite(id);
                    break;
                case R.id.check_parsing_btn:
                    Button btn = (Button) v;
                    RelativeLayout layout_parsing = (RelativeLayout) v.getTag();
                    String text = btn.getText().toString();
                    // Visibility is toggled by the button's current text, so the label and the
                    // analysis layout's visibility switch together.
                    if ("查看解析".equals(text)) {
                        btn.setText("隐藏解析");
                        layout_parsing.setVisibility(View.VISIBLE);
                    } else {
                        btn.setText("查看解析");
                        layout_parsing.setVisibility(View.GONE);
                    }
                    break;
                case R.id.correct_btn:
                    Intent intent = new Intent(getActivity(), CorrectActivity.class);
                    intent.putExtra("id", (int) v.getTag());
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Reads mSelectList live: groups are chapters and children are each chapter's curriculumVoList
     * sections, with a null section list counting as zero children.
     */
    private class ExpandableListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mSelectList.size() > 0 ? mSelectList.size() : 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return mSelectList.get(groupPosition).getCurriculumVoList() != null ? mSelectList.get(groupPosition).getCurriculumVoList().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mSelectList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds returns false, so ids are not kept across
            // data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call instead of reusing convertView, so setting
            // only one icon visible here depends on both starting hidden in the layout.
            View view = View.inflate(getActivity(), R.layout.item_sync_chapter, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_chapter);
            String name = mSelectList.get(groupPosition).getName();
            tv.setText(name);
            ImageView iv_is_expanded = (ImageView) view.findViewById(R.id.iv_is_expanded);
            ImageView iv_no_expanded = (ImageView) view.findViewById(R.id.iv_no_expanded);
            if (isExpanded) {
                iv_is_expanded.setVisibility(View.VISIBLE);
            } else {
                iv_no_expanded.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Section rows are also inflated fresh and show only the section name.
            View view = View.inflate(getActivity(), R.layout.item_sync_section, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_section);
            String name = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();
            tv.setText(name);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
