/*
 * Shows a six-step guide to joining a class. Each step is a TextView with a screenshot drawn
 * beneath its text, and tapping a step opens ScanImgActivity with that step's image. initViews
 * finds the six views, bindEvents makes this activity their shared click listener, and initDatas
 * attaches the images. onClick then maps each view id back to the same drawable id used in
 * initDatas, so the enlarged image is the one the user tapped.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.ScanImgActivity;

//    如何加入班级
public class GuideJoinClassActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv1,mTv2,mTv3,mTv4,mTv5,mTv6;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_guide_join_class;
    }

    @Override
    protected void initViews() {
        setTitle("如何加入班级");
        // The six lookups must come before bindEvents and initDatas, which both use mTv1 to mTv6
        // and would fail on null fields.
        mTv1 = (TextView) findViewById(R.id.guide_join_class1);
        mTv2 = (TextView) findViewById(R.id.guide_join_class2);
        mTv3 = (TextView) findViewById(R.id.guide_join_class3);
        mTv4 = (TextView) findViewById(R.id.guide_join_class4);
        mTv5 = (TextView) findViewById(R.id.guide_join_class5);
        mTv6 = (TextView) findViewById(R.id.guide_join_class6);
    }

    @Override
    protected void bindEvents() {
        // Registering this activity on all six views sends every tap to the single onClick below.
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTv4.setOnClickListener(this);
        mTv5.setOnClickListener(this);
        mTv6.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The drawable is bounded explicitly because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, keeps whatever bounds the drawable already has, and a freshly
        // loaded one has none.
        Drawable drawable1 = getResources().getDrawable(R.drawable.guide_join_class1);
        // Every image is squeezed or stretched into the same 320 by 500 pixel box, whatever its
        // own size.
        drawable1.setBounds(0, 0, 320, 500);
        // The null first three arguments leave the left, top and right slots empty, and the image
        // goes in the bottom slot.
        mTv1.setCompoundDrawables(null, null, null, drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.guide_join_class2);
        drawable2.setBounds(0, 0, 320, 500);
        mTv2.setCompoundDrawables(null, null, null, drawable2);

        Drawable drawable3 = getResources().getDrawable(R.drawable.guide_join_class3);
        drawable3.setBounds(0, 0, 320, 500);
        mTv3.setCompoundDrawables(null, null, null, drawable3);

        Drawable drawable4 = getResources().getDrawable(R.drawable.guide_join_class4);
        drawable4.setBounds(0, 0, 320, 500);
        mTv4.setCompoundDrawables(null, null, null, drawable4);

        Drawable drawable5 = getResources().getDrawable(R.drawable.guide_join_class5);
        drawable5.setBounds(0, 0, 320, 500);
        mTv5.setCompoundDrawables(null, null, null, drawable5);

        Drawable drawable6 = getResources().getDrawable(R.drawable.guide_join_class6);
        // The sixth step uses the same 320 by 500 box as the other five, so all steps line up.
        drawable6.setBounds(0,0,320,500);
        mTv6.setCompoundDrawables(null ,null ,null,drawable6);
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each id has its own case and its own Intent. A step added to the layout without a
        // matching case here would fall to default and ignore taps.
        switch (v.getId()){
            case R.id.guide_join_class1:
                Intent intent1 = new Intent(mContext,ScanImgActivity.class);
                // The "bitmap" extra is an int resource id for the image, not decoded image data.
                intent1.putExtra("bitmap", R.drawable.guide_join_class1);
                startActivity(intent1);
                break;
            case R.id.guide_join_class2:
                Intent intent2 = new Intent(mContext,ScanImgActivity.class);
                intent2.putExtra("bitmap",R.drawable.guide_join_class2);
                startActivity(intent2);
                break;
            case R.id.guide_join_class3:
                Intent intent3 = new Intent(mContext,ScanImgActivity.class);
                intent3.putExtra("bitmap",R.drawable.guide_join_class3);
                startActivity(intent3);
                break;
            case R.id.guide_join_class4:
                Intent intent4 = new Intent(mContext,ScanImgActivity.class);
                intent4.putExtra("bitmap",R.drawable.guide_join_class4);
                startActivity(intent4);
                break;
            case R.id.guide_join_class5:
                Intent intent5 = new Intent(mContext,ScanImgActivity.class);
                intent5.putExtra("bitmap",R.drawable.guide_join_class5);
                startActivity(intent5);
                break;

            case R.id.guide_join_class6:
                Intent intent6 = new Intent(mContext,ScanImgActivity.class);
                intent6.putExtra("bitmap",R.drawable.guide_join_class6);
                startActivity(intent6);
                break;

            default:
                break;
        }
    }
}
