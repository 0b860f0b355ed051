/*
 * Full-screen viewer for one image with an optional caption. A nonzero "bitmap" extra instead
 * shows that drawable resource as the background and hides the caption. Tapping the photo closes
 * the screen.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ScanImgActivity extends Activity {

    private PhotoView iv;
    private TextView tv_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanimg_layout);
        String path = getIntent().getStringExtra("img_path");
        String des = getIntent().getStringExtra("img_des");
        // Defaults to 0 when the extra is absent, which selects loading the image from img_path.
        int drawable = getIntent().getIntExtra("bitmap",0);

        iv = (PhotoView) findViewById(R.id.iv_scan);
        tv_des = (TextView) findViewById(R.id.tv_des);
        // Without a caption the text view keeps its layout default.
        if(!TextUtils.isEmpty(des)) {
            tv_des.setText(des);
        }

        if(drawable == 0) {
            // Loads the image from img_path with the shared options from ImageLoadingUtil.
            ImageLoadingUtil.loadingImg(iv, path, ImageLoadingUtil.getImageOptions());
        } else {
            iv.setBackgroundResource(drawable);
            tv_des.setVisibility(View.GONE);
        }

        iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
