/*
 * Lets a teacher pick up to four photos for a class from the camera or the gallery, add a caption
 * and publish them. Tapping the grid's add cell opens PhotoPopupWindow, whose buttons start a
 * camera or gallery activity. onActivityResult shrinks the returned image, and handleImage appends
 * the saved path to uriList and picList, which stay in the same order. Long-pressing a photo
 * records its index for the delete and replace buttons of DeletePhotoPopupWindow. Publishing first
 * posts the caption and photo URLs, and only after a "200" reply does onAfterUIRun upload the
 * decoded bitmaps on a background thread and close the screen.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.library.base.device.DeviceCompatibleUtil;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.myclass.AddImgeAdapter;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.ImageUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.UploadUtils;
import com.pribelio.ebag.teacher.view.DeletePhotoPopupWindow;
import com.pribelio.ebag.teacher.view.PhotoPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传照片
 */
public class UploadPhotoActivity extends BaseActivity {


    private TextView tv_release;
    private EditText mEt_content;
    private GridView img_gridview;
    // 显示相片的控件
    private LinearLayout img_layout;
    /**
     * Layout params of img_layout, whose width is one layout_x_115 unit per photo plus one for the
     * add cell.
     */
    private FrameLayout.LayoutParams linearParams;
    //拍照
    private PhotoPopupWindow photoPopupWindow;
    //删除图片
    private DeletePhotoPopupWindow deletephotoWindow;
    private AddImgeAdapter addImgeAdapter;
    /**
     * uriList and picList hold the same paths in the same order, and every add or remove touches
     * both, so an index names the same photo in each; uriList gates publishing, while picList
     * feeds the adapter.
     */
    private ArrayList<String> uriList;
    private ArrayList<String> picList;
    /**
     * File Uri handed to the camera as EXTRA_OUTPUT; it points at uri_path, the file read back for
     * request code 1.
     */
    private Uri uri;
    // 拍照保存的绝对路径
    private String uri_path;
    private String photo;

    private String result;
    /**
     * Index of the last long-pressed photo, used by both delete and replace.
     */
    private int img_position;
    /**
     * 0 adds the next picked image, and 1 makes it replace the photo at img_position; handleImage
     * sets it back to 0.
     */
    private int change_photo = 0;
    private int mClassId;
    private int page = 1;
    /**
     * Parallel lists filled by publish: the bitmap at index i is uploaded under the file name at
     * index i.
     */
    private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
    private List<String> mFileNameList = new ArrayList<String>();
    /**
     * Storage directory computed in publish and read by the upload thread, so it is only set once
     * publish has run.
     */
    private String mPath;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_upload_photo;
    }

    @Override
    protected void initViews() {
        setTitle("上传照片");
        tv_release = (TextView) findViewById(R.id.tv_release);
        tv_release.setVisibility(View.VISIBLE);
        tv_release.setText("上传");
        img_layout = (LinearLayout) findViewById(R.id.img_layout);
        img_gridview = (GridView) findViewById(R.id.img_gridview);
        mEt_content = (EditText) findViewById(R.id.content_edit);
    }

    @Override
    protected void bindEvents() {

        tv_release.setOnClickListener(new mOnClickListener());

        img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions below picList.size() are photo cells, and the position equal to the
                // size is treated as the add cell; only that cell opens the picker, and only while
                // fewer than four photos exist.
                if (position == picList.size()) {
                    if (picList.size() >= 4) {
                        ToastUtils.showShort(mContext, "最多只能添加4张图片！");
                    } else {
                        // Back to add mode, so an earlier replace choice does not apply to this
                        // pick.
                        change_photo = 0;
                        photoPopupWindow.showAtLocation(view, Gravity.CENTER,
                                0, 0);
                    }
                }
            }
        });

        img_gridview
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // The add cell holds no photo, so a long press on it is ignored.
                        if (position != picList.size()) {
                            deletephotoWindow.showAtLocation(img_gridview,
                                    Gravity.BOTTOM, 0, 0);
                            img_position = position;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void initDatas() {
        mClassId = getIntent().getIntExtra("id", 0);
        photoPopupWindow = new PhotoPopupWindow(mContext, new mOnClickListener());
        deletephotoWindow = new DeletePhotoPopupWindow(mContext, new mOnClickListener());
        uriList = new ArrayList<String>();
        picList = new ArrayList<String>();
        addImgeAdapter = new AddImgeAdapter(mContext, new mOnClickListener());
        addImgeAdapter.setmList(picList);
        img_gridview.setAdapter(addImgeAdapter);
        linearParams = (FrameLayout.LayoutParams) img_layout
                .getLayoutParams();
        // With an empty list the width is one unit, just the add cell; with two photos it would be
        // 3 × layout_x_115.
        linearParams.width = (int) (getResources().getDimension(
                R.dimen.layout_x_115) * (picList.size() + 1));
        img_layout.setLayoutParams(linearParams);

        // Fixed camera output file; each capture overwrites it, and the list keeps the path
        // returned by ImageUtils.getPhotoFile instead.
        uri_path = Environment.getExternalStorageDirectory()
                + File.separator + "photo_t.jpg";
        uri = Uri.fromFile(new File(uri_path));


    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * 上传班级照片，图片地址按班级号分目录存放
     */
    private void publish(int classId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("classId", classId);
            json.put("content", mEt_content.getText().toString().trim());
            // The low five bits of the class id pick one of 32 buckets, 0 to 31. For example,
            // classId 70 gives 70 & 0x1f = 6 and the path class/photo/6/70, which is used both for
            // mPath and for the URL prefix sent to the server.
            int bucket = classId & 0x1f;
            mPath = "class/photo/" + bucket + "/" + classId;
            String photoBaseUrl = "http://resource.example/class/photo/" + bucket + "/" + classId;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < picList.size(); i++) {
                LogApi.d(TAG, "图片的路径" + picList.get(i));
                // Each file is decoded here and kept, so the later upload sends these bitmaps
                // rather than rereading the files.
                Bitmap bitmap = BitmapFactory.decodeFile(picList.get(i));
                // The loop index is appended to the date pattern passed to DateUtil, so photos
                // named within the same second can differ.
                String fileName = DateUtil.getFormatDateTime(new Date(), "yyyyMMddHHmmss" + i);
                // Commas go only between entries: two photos give "base/n0,base/n1" with no
                // trailing comma.
                if (i == picList.size() - 1) {
                    sb.append(photoBaseUrl + "/" + fileName);
                } else {
                    sb.append(photoBaseUrl + "/" + fileName + ",");
                }
                mBitmapList.add(bitmap);
                mFileNameList.add(fileName);
            }
            json.put("uri", sb.toString());
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/ebag-portal/services/clazz/addClassPhoto");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("PUBLISH");
            exchangeBase.setRequestType("2");
            // This only records the photos on the server; the images are sent later, when the
            // reply reaches onAfterUIRun.
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleImage(Bitmap bitmap) {
        // The new photo is always appended at the end of both lists.
        photo = ImageUtils.getPhotoFile(bitmap);
        uriList.add(photo);
        picList.add(photo);
        // A replace appends the new photo first and then removes the old one. img_position is
        // below the old size, so it still points at the old photo: [a,b,c] with index 1 replaced
        // by d becomes [a,b,c,d], then [a,c,d], and the replacement ends up last.
        if (change_photo == 1) {
            uriList.remove(img_position);
            picList.remove(img_position);
            addImgeAdapter.setmList(picList);
            addImgeAdapter.notifyDataSetChanged();
            change_photo = 0;
        }

        addImgeAdapter.setmList(picList);
        addImgeAdapter.notifyDataSetChanged();
        // Width follows the new count plus the add cell.
        linearParams.width = (int) (getResources().getDimension(
                R.dimen.layout_x_115) * (picList.size() + 1));
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The release button, both popups and the adapter each get their own instance, but all
            // of them act on the same activity state, chosen by the clicked view id.
            switch (v.getId()) {
                case R.id.tv_release:
                    if (uriList.size() > 0) {
                        publish(mClassId);
                    } else {
                        ToastUtils.showShort(mContext, "至少选择一张照片");
                    }
                    break;
                case R.id.delete_img_btn:
                    // Removes the item at the long-pressed index from both lists so they stay
                    // aligned.
                    uriList.remove(img_position);
                    picList.remove(img_position);
                    addImgeAdapter.setmList(picList);
                    addImgeAdapter.notifyDataSetChanged();
                    deletephotoWindow.dismiss();
                    break;
                case R.id.change_photo_btns:
                    // Replace mode is set before the picker opens, so handleImage swaps out the
                    // photo at img_position.
                    change_photo = 1;
                    deletephotoWindow.dismiss();
                    photoPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.camera_btn:
                    // 拍照
                    Intent takeIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its image to the fixed file behind uri; request code 1 is
                    // matched in onActivityResult.
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takeIntent, 1);
                    photoPopupWindow.dismiss();
                    break;
                case R.id.photo_btn:
                    // 从相册中选择
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // Gallery pick limited to images; request code 2 is matched in
                    // onActivityResult.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 2);
                    photoPopupWindow.dismiss();
                    break;
            }

        }
    }

    // 拍照获得图片，相册获取照片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because EXTRA_OUTPUT was given, the image is read from the fixed path rather than from
        // data, then resized with 300 and 300 as the bounds. A cancelled result adds nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {// 拍照
            Bitmap bitmap = ImageUtils.resizeImage(Environment
                    .getExternalStorageDirectory()
                    + File.separator
                    + "photo_t.jpg", 300, 300);
            handleImage(bitmap);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.i(TAG, "data:" + data);
            // A null data adds nothing; otherwise the result is turned into a Uri and then into a
            // file path before resizing.
            if (data != null) {
                Log.i(TAG, "uri:" + data.getData());
                Uri uri = DeviceCompatibleUtil.getUri(this, data);
                String path = ImageUtils.getRealPathFromUri(this, uri);
                Bitmap bitmap = ImageUtils.resizeImage(path, 300, 300);
                handleImage(bitmap);
            }

        }
    }

    /**
     * 照片信息提交成功后，把图片上传到 OSS
     *
     * @param exchangebean
     */
    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (exchangebean != null && exchangebean.callBackContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")) {
                    // The thread reads mBitmapList, mFileNameList and mPath as filled by publish,
                    // pairing entries by index.
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            for (int i = 0; i < mBitmapList.size(); i++) {
                                UploadUtils.UploadPhotoToOSS(mBitmapList.get(i), mPath, mFileNameList.get(i));
                            }
                        }
                    };
                    mThread.start();
                    // The toast, RESULT_OK and finish follow the thread start at once, without
                    // waiting for the uploads to end.
                    ToastUtils.showShort(mContext, "上传成功!");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any other code shows the server message, and the screen stays open so the
                    // teacher can try again.
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
