/*
 * Lets the user write a topic for a circle, attach up to four cropped photos, and publish it.
 * Photos come from the camera or the gallery and pass through the system crop screen. ImageUtils
 * saves each one to a file, and the path goes into picList and uriList in parallel; the grid
 * adapter displays picList. Publishing posts the text with a hand-built list of image URLs through
 * exchangeBase. The bitmaps and file names collected at that point are uploaded through
 * UploadUtils only after onAfterUIRun sees code 200, and the screen then finishes with RESULT_OK.
 */
package com.pribelio.ebag.teacher.activity.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ImageUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.UploadUtils;
import com.pribelio.ebag.teacher.view.DeletePhotoPopupWindow;
import com.pribelio.ebag.teacher.view.PhotoPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表话题Activity
 */
public class ReleaseTopicActivity extends BaseActivity {

    private EditText topic_edit;
    private EditText content_edit;
    private TextView tv_release;
    private GridView img_gridview;
    private PhotoPopupWindow photoPopupWindow;
    private Uri uri;
    private String photo;
    private DeletePhotoPopupWindow deletephotoWindow;
    /**
     * Grid position of the photo last long-pressed; the delete and replace buttons both act on
     * this index in picList and uriList.
     */
    private int img_position;
    /**
     * Saved file paths of the attached photos, in grid order; its size also gives the position of
     * the trailing add cell and drives the four-photo limit.
     */
    private ArrayList<String> picList;
    /**
     * Kept the same length and order as picList: every add, set and remove touches both lists at
     * the same index.
     */
    private ArrayList<String> uriList;
    private AddImgeAdapter addImgeAdapter;
    private FrameLayout.LayoutParams linearParams;
    /**
     * Set by the change button and cleared once the replacement is stored or when the add cell is
     * tapped.
     */
    private int change_photo = 0;//0表示不更换图片,1表示更换图片
    private String result;
    private LinearLayout img_layout;//布局
    private String id;//圈子ID
    /**
     * Built in publish and read again by the upload thread in onAfterUIRun, so the posted URLs and
     * the uploads use the same folder.
     */
    private String mPath;//阿里云路径
    /**
     * Filled by publish with one decoded bitmap per picture, index-aligned with mFileNameList, and
     * read by the upload thread after a successful post.
     */
    private List<Bitmap> mBitmapList = new ArrayList<>();
    private List<String> mFileNameList = new ArrayList<>();

    @Override
    protected int getInflateLayoutId() {
        return R.layout.release_topic_layout;
    }

    @Override
    protected void initViews() {

        tv_release = findViewById(R.id.tv_release);
        tv_release.setVisibility(View.VISIBLE);
        topic_edit = findViewById(R.id.topic_edit);
        content_edit = findViewById(R.id.content_edit);
        img_gridview = findViewById(R.id.img_gridview);
        img_layout = findViewById(R.id.img_layout);
    }

    @Override
    protected void bindEvents() {

        // Publishes the trimmed text directly; the "at least one kind of content" check lives in
        // mOnClickListener, which is registered on the popups and the adapter, not on this view.
        tv_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = content_edit.getText().toString().trim();
                publish(id, content);
            }
        });

        img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                // The cell whose position equals picList.size() is treated as the add slot after
                // the last photo; taps on photo cells do nothing here. Example: with 2 photos,
                // position 2 opens the photo source popup; with 4 photos it only shows the limit
                // toast.
                if (position == picList.size()) {
                    if (picList.size() >= 4) {
                        ToastUtils.showShort(mContext, "最多只能添加4张图片！");
                    } else {
                        // Resets the flag so the next crop result is appended instead of replacing
                        // a photo.
                        change_photo = 0;
                        photoPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }

                }
            }
        });

        img_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DisplayUtil.closeKeyboard(mContext);
                // A long-press on a photo records its index for the delete and replace buttons,
                // and the add cell is ignored. Returning false leaves the event unconsumed, so a
                // click may still follow; the click listener ignores photo cells.
                if (position != picList.size()) {
                    deletephotoWindow.showAtLocation(img_gridview, Gravity.BOTTOM, 0, 0);
                    img_position = position;
                }
                return false;
            }
        });

    }

    /**
     * @param id      圈子的ID
     * @param content 内容
     */
    private void publish(String id, String content) {
        try {
            // Request envelope: the timestamp and token sit at the top level, and the payload is
            // serialized into the body field as a string rather than as a nested object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("circleId", id);
            json.put("content", content);

            Integer userId = StorageUtil.getInstance().getUserEntity(mContext).getUserId();
            // The low five bits of the user ID pick one of 32 folders (0 to 31). Example: userId
            // 100 gives 100 & 31 = 4, so mPath becomes circle/discuss/4/100/ht. A null userId
            // throws on unboxing, and the broad catch below means nothing is sent.
            int s = userId & 31;
            mPath = "circle/discuss/" + s + "/" + userId + "/ht";

            String path_2 = "http://resource.example/" + mPath;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < picList.size(); i++) {
                LogApi.d(TAG, "图片的路径" + picList.get(i));

                // Decoded now and kept for the later upload; no file is sent at this point.
                Bitmap bitmap = BitmapFactory.decodeFile(picList.get(i));

                // The loop index is appended to the date pattern, not to the formatted text. This
                // name becomes the last segment of the posted URL and also the object name used
                // for the upload, so mFileNameList must stay paired with mBitmapList.
                String fileName = DateUtil.getFormatDateTime(new Date(), "yyyyMMddHHmmss" + i);
                // Builds a JSON array literal by hand: the first element opens the bracket, the
                // last one closes it, and a single element does both. Example with two photos:
                // ["P/a","P/b"], where P is path_2. With no photos the string stays empty.
                if (i == 0) {
                    sb.append("[\"").append(path_2).append("/").append(fileName).append(picList.size() == 1 ? "\"]" : "\",");
                } else if (i == picList.size() - 1) {
                    sb.append("\"").append(path_2).append("/").append(fileName).append("\"]");
                } else {
                    sb.append("\"").append(path_2).append("/").append(fileName).append("\",");
                }
                mBitmapList.add(bitmap);
                mFileNameList.add(fileName);
            }
            // Stored as a string value, so the server receives the array text inside a string, not
            // a JSON array.
            json.put("urlList", sb.toString());
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/user/publish");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("CIRCLE_PUBLISH");
            exchangeBase.setRequestType("2");
            // Sends asynchronously; the reply arrives in onAfterUIRun, which is where the upload
            // starts.
            exchangeBase.start(this, exchangeBean);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A single listener type serves both popups and the image adapter and dispatches on the
     * clicked view's ID. The photo buttons start the camera or the gallery, and their results
     * continue in onActivityResult.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String content;
            switch (v.getId()) {
                case R.id.tv_release:
                    content = content_edit.getText().toString().toString();
                    // Rejects only when the text is empty and no photo is attached; the text is
                    // not trimmed on this path.
                    if (TextUtils.isEmpty(content) && uriList.size() <= 0) {
                        ToastUtils.showShort(mContext, "至少发表一种内容");
                        return;
                    }
                    publish(id, content);
                    break;
                case R.id.camera_btn:
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to the file behind uri instead of returning
                    // it, so request 1 later crops that same file.
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent2, 1);
                    photoPopupWindow.dismiss();
                    break;
                case R.id.photo_btn:
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent1, 2);
                    photoPopupWindow.dismiss();
                    break;
                case R.id.delete_img_btn:
                    // Removes at the same index from both lists so they stay aligned, then
                    // refreshes the grid.
                    uriList.remove(img_position);
                    picList.remove(img_position);
                    addImgeAdapter.setmList(picList);
                    addImgeAdapter.notifyDataSetChanged();
                    deletephotoWindow.dismiss();
                    break;

                case R.id.change_photo_btns:  //修改照片
                    // Marks the next crop result as a replacement for img_position and reopens the
                    // photo source popup.
                    change_photo = 1;
                    deletephotoWindow.dismiss();
                    photoPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
            }
        }
    }


    @Override
    protected void initDatas() {
        setTitle("发表话题");
        // Circle ID sent with the post; null if the starting Intent carries no such extra.
        id = getIntent().getStringExtra("id");
        photoPopupWindow = new PhotoPopupWindow(mContext, new mOnClickListener());
        deletephotoWindow = new DeletePhotoPopupWindow(mContext, new mOnClickListener());

        uriList = new ArrayList<String>();
        picList = new ArrayList<String>();


        addImgeAdapter = new AddImgeAdapter(mContext, new mOnClickListener());
        addImgeAdapter.setmList(picList);
        img_gridview.setAdapter(addImgeAdapter);

        linearParams = (FrameLayout.LayoutParams) img_layout.getLayoutParams(); //取img_layout当前的布局参数
        // The image strip is one fixed cell wide per photo, plus one cell for the add slot.
        // Example: with the dimension at 115 px and 2 photos, 115 × 3 = 345 px. The list is empty
        // here, so the strip is one cell wide.
        linearParams.width = (int) (getResources().getDimension(R.dimen.layout_x_115) * (picList.size() + 1));
        img_layout.setLayoutParams(linearParams);


        // Fixed file shared by the camera capture (EXTRA_OUTPUT) and the crop in request 1; each
        // capture overwrites it.
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "testimg"));

    }

    /**
     * Asks the system crop activity for a square 300×300 result returned inline as a bitmap in the
     * extras (return-data); request 3 reads it from the data key.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1 and 2 both go through cropping; on those paths only request 3 adds a photo to
        // the lists.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startPhotoZoom(uri);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {

            // The cropped bitmap is written to a file and its path stored. change_photo decides
            // whether the path replaces the entry at img_position or is appended.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap btm = bundle.getParcelable("data");
                photo = ImageUtils.getPhotoFile(btm);
                if (change_photo == 1) {
                    uriList.set(img_position, photo);
                    picList.set(img_position, photo);
                    change_photo = 0;
                } else {
                    uriList.add(photo);
                    picList.add(photo);
                }
                addImgeAdapter.setmList(picList);
                addImgeAdapter.notifyDataSetChanged();
                // Recomputes the strip width for the new photo count with the same formula as
                // initDatas.
                linearParams.width = (int) (getResources().getDimension(R.dimen.layout_x_115) * (picList.size() + 1));

            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            try {
                // Reads the image from the shared uri file without cropping, then stores it the
                // same way as request 3.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                photo = ImageUtils.getPhotoFile(bitmap);
                if (change_photo == 1) {
                    uriList.set(img_position, photo);
                    picList.set(img_position, photo);
                    change_photo = 0;
                } else {
                    uriList.add(photo);
                    picList.add(photo);
                }
                addImgeAdapter.setmList(picList);
                addImgeAdapter.notifyDataSetChanged();
                linearParams.width = (int) (getResources().getDimension(R.dimen.layout_x_115) * (picList.size() + 1));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // Only a non-null callback body is parsed; otherwise nothing happens and the screen stays
        // open.
        if (exchangebean != null && exchangebean.callBackContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                // The code is read with optString, so a missing code becomes an empty string and
                // falls into the error branch.
                if (code.equals("200")) {
                    ToastUtils.showShort(mContext, "发表成功！");
                    // Uploads run on a background thread only after the server has accepted the
                    // post. They use the bitmaps, mPath and file names recorded in publish, so
                    // each upload matches a URL already posted. The thread keeps running after
                    // finish().
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            for (int i = 0; i < mBitmapList.size(); i++) {
                                UploadUtils.UploadPhotoToOSS(mBitmapList.get(i), mPath, mFileNameList.get(i));
                            }
                        }
                    }.start();
                    // Reports success to the calling screen before closing.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showShort(mContext, message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

}
