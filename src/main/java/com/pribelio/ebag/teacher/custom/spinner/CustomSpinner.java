/*
 * Shows a single text view that opens a drop-down list of strings when tapped; picking a row
 * copies that string into the text, closes the drop-down and reports the row position to a
 * registered listener. Taps do nothing until setList has supplied a list. The PopupWindow, its
 * ListView and the adapter are built on the first tap; after that, setList pushes new data into
 * that adapter. Lists longer than three rows get a list height of three times layout_x_65. The
 * drop-down closes on an outside touch, on a pick, or when this view is detached.
 */
package com.pribelio.ebag.teacher.custom.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

import java.util.List;

/**
 * 自定义 spinner
 */
public class CustomSpinner extends RelativeLayout {

    public static final String TAG = CustomSpinner.class.getSimpleName();

    /**
     * Backing strings shared by the adapter and the item-click handler; while null, taps on the
     * text are ignored.
     */
    private List<String> list;
    /**
     * Built on the first tap and reused afterward; null until then.
     */
    private PopupWindow popupWindow;

    private ListView my_down_list;

    public static String text;

    private TextView spinner_text;

    public String spinner_setText;

    private int corlor;

    /**
     * A non-null adapter means the popup already exists, which is what setList checks before
     * touching the list view.
     */
    private SpinnerAdapter spinnerAdapter;

    public void setSpinner_setText(String spinner_setText) {
        this.spinner_setText = spinner_setText;
    }

    public List<String> getList() {
        return list;
    }

    /**
     * Before the first tap only the field is stored, and initPopupWindow reads it later; afterward
     * the live adapter is refreshed and the height cap is applied again.
     */
    public void setList(List<String> list) {
        this.list = list;
        if(spinnerAdapter != null){
            spinnerAdapter.setList(list);
            spinnerAdapter.notifyDataSetChanged();
            if (list != null && list.size() > 3){
                // For example, if layout_x_65 resolved to 40px, a five-item list would get a
                // 120px-tall list that scrolls.
                my_down_list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.layout_x_65) * 3));
            }
        }
    }

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;
    /**
     * The layout is attached to this view, and spinner_text is looked up later in onFinishInflate
     * rather than here.
     */
    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.myself_spinner,this,true);
    }

    private OnSpinnerItemClickListener onSpinnerItemClickListener;

    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener onSpinnerItemClickListener){
        this.onSpinnerItemClickListener = onSpinnerItemClickListener;
    }

    /**
     * Null or empty strings are ignored, so the current text stays.
     */
    public void setTextString(String str){
        if(!TextUtils.isEmpty(str)){
            this.spinner_text.setText(str);
        }
    }

    public String getText(){
        return spinner_text.getText().toString().trim();
    }

    /**
     * Zero is skipped, so passing 0 keeps the existing background.
     */
    public void setTextBackgroundColor(int corlor){
        if(corlor != 0)
            this.spinner_text.setBackgroundColor(corlor);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the text view and attaches the tap handler that opens the drop-down.
        spinner_text = (TextView) findViewById(R.id.spinner_text);
        spinner_text.setOnClickListener(inputonclickChange);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the drop-down before detaching so it does not stay on screen without its
        // anchor.
        hidePopupWindow();
        super.onDetachedFromWindow();
    }

    private void showPopupWindow(View v) {
        if (popupWindow == null) {
            initPopupWindow();
        }
        // The isShowing check keeps repeated taps from showing the popup again; it is anchored
        // below the tapped text view.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * 创建下拉列表弹窗
     */
    private void initPopupWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listview_layout,null);
        my_down_list = (ListView) contentView.findViewById(R.id.my_down_list);
        spinnerAdapter = new SpinnerAdapter(getContext(), list);
        my_down_list.setAdapter(spinnerAdapter);
        if (list.size() > 3){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.layout_x_65) * 3);
            my_down_list.setLayoutParams(lp);
        }
        my_down_list.setOnItemClickListener(onItemClickListener);

        // Uses this spinner's measured width; before layout it is 0, so WRAP_CONTENT is used
        // instead.
        int width = this.getWidth();
        if (width <= 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        popupWindow = new PopupWindow(contentView,
                width,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older Android releases a PopupWindow dismisses on outside touches only when it has a
        // background, and a transparent ColorDrawable meets that without drawing anything.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are consumed and close the drop-down; all other events reach the
                // list.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hidePopupWindow();
                    return true;
                }
                return false;
            }
        });
        popupWindow.update();
    }

    /**
     * 文本点击监听事件
     * */
    private View.OnClickListener inputonclickChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(list != null)
                showPopupWindow(v);
        }
    };

    /**
     * 列表点击回调监听
     * */
    public AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes list directly, so the adapter must show the same items in the
            // same order. The text is set and the drop-down hidden before the listener runs, so
            // getText already returns the picked value.
            spinner_text.setText(list.get(position));
            hidePopupWindow();

            if(onSpinnerItemClickListener != null){
                onSpinnerItemClickListener.onSpinnerItemClick(CustomSpinner.this,position);
            }
        }
    };

    /**
     * 关闭下拉列表弹窗
     * */
    public void hidePopupWindow() {
        // Does nothing when the popup has not been built yet or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int getCorlor() {
        return corlor;
    }

    public void setCorlor(int corlor) {
        this.corlor = corlor;
    }

    public interface OnSpinnerItemClickListener{
        /**
         * v is the spinner itself, not the tapped row.
         */
        void onSpinnerItemClick(View v, int position);
    }

}
