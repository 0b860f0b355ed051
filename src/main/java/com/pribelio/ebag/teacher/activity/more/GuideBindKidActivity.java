/*
 * Shows a five-step guide where each step is a TextView with a picture drawn under its text.
 * Tapping a step opens ScanImgActivity on that step's picture. initViews finds the five views,
 * bindEvents routes all their clicks to this activity's onClick, and initDatas attaches the
 * pictures. The drawable id each case in onClick sends must be the one set on the same view in
 * initDatas, so the opened image matches the tapped step.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.ScanImgActivity;

//如何绑定小孩
public class GuideBindKidActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv1,mTv2,mTv3,mTv4,mTv5;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_guide_bind_kid;
    }

    @Override
    protected void initViews() {
        setTitle("如何绑定小孩");
        // These lookups must run before bindEvents and initDatas, because both dereference mTv1 to
        // mTv5.
        mTv1 = (TextView) findViewById(R.id.guide_bind_kid1);
        mTv2 = (TextView) findViewById(R.id.guide_bind_kid2);
        mTv3 = (TextView) findViewById(R.id.guide_bind_kid3);
        mTv4 = (TextView) findViewById(R.id.guide_bind_kid4);
        mTv5 = (TextView) findViewById(R.id.guide_bind_kid5);
    }

    @Override
    protected void bindEvents() {
        // This activity is the single listener for all five views, and onClick tells them apart by
        // view id.
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTv4.setOnClickListener(this);
        mTv5.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // setCompoundDrawables draws with the drawable's current bounds, so each picture needs
        // setBounds first. Without it the bounds stay empty and nothing appears.
        Drawable drawable1 = getResources().getDrawable(R.drawable.guide_bind_kid1);
        // Each picture is given a fixed 320 by 500 pixel box, whatever its own size or the screen
        // density.
        drawable1.setBounds(0, 0, 320, 500);
        // The fourth argument is the bottom slot, so the picture sits under the step text.
        mTv1.setCompoundDrawables(null, null, null, drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.guide_bind_kid2);
        drawable2.setBounds(0, 0, 320, 500);
        mTv2.setCompoundDrawables(null, null, null, drawable2);

        Drawable drawable3 = getResources().getDrawable(R.drawable.guide_bind_kid3);
        drawable3.setBounds(0, 0, 320, 500);
        mTv3.setCompoundDrawables(null, null, null, drawable3);

        Drawable drawable4 = getResources().getDrawable(R.drawable.guide_bind_kid4);
        drawable4.setBounds(0, 0, 320, 500);
        mTv4.setCompoundDrawables(null, null, null, drawable4);

        Drawable drawable5 = getResources().getDrawable(R.drawable.guide_bind_kid5);
        drawable5.setBounds(0, 0, 320, 500);
        mTv5.setCompoundDrawables(null, null, null, drawable5);
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case builds a fresh Intent. A view id without a case falls to default and the tap
        // does nothing.
        switch (v.getId()){
            case R.id.guide_bind_kid1:
                Intent intent1 = new Intent(mContext,ScanImgActivity.class);
                // The "bitmap" extra holds the drawable resource id as an int, not image data.
                intent1.putExtra("bitmap", R.drawable.guide_bind_kid1);
                startActivity(intent1);
                break;
            case R.id.guide_bind_kid2:
                Intent intent2 = new Intent(mContext,ScanImgActivity.class);
                intent2.putExtra("bitmap",R.drawable.guide_bind_kid2);
                startActivity(intent2);
                break;
            case R.id.guide_bind_kid3:
                Intent intent3 = new Intent(mContext,ScanImgActivity.class);
                intent3.putExtra("bitmap",R.drawable.guide_bind_kid3);
                startActivity(intent3);
                break;
            case R.id.guide_bind_kid4:
                Intent intent4 = new Intent(mContext,ScanImgActivity.class);
                intent4.putExtra("bitmap",R.drawable.guide_bind_kid4);
                startActivity(intent4);
                break;
            case R.id.guide_bind_kid5:
                Intent intent5 = new Intent(mContext,ScanImgActivity.class);
                intent5.putExtra("bitmap",R.drawable.guide_bind_kid5);
                startActivity(intent5);
                break;

            default:
                break;
        }

    }
}
