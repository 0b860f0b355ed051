/*
 * Uploads bytes, files and bitmaps to the OSS bucket held by CloudBagApplication, each under the
 * object key folder + "/" + fileName. The two instance methods are reached through the shared
 * instance from getInstance. They start a background upload and report the outcome to the caller's
 * Handler as a message with what set to 1 on success or 2 on failure. The static bitmap method
 * encodes the image as PNG, uploads it synchronously and returns the result directly. getBytes
 * loads a file's contents into memory for the file overload.
 */
package com.pribelio.ebag.teacher.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.pribelio.ebag.teacher.CloudBagApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadUtils {

    private static UploadUtils mUploadUtils;
    /**
     * Set to true by any successful background upload and never set back to false, so once one
     * upload succeeds every later return value is true.
     */
    private boolean isUploadSuccess = false;

    /**
     * The instance is created on the first call and reused afterwards, so isUploadSuccess is
     * shared by every caller.
     */
    public static UploadUtils getInstance(){
        if (mUploadUtils == null){
            mUploadUtils = new UploadUtils();
        }
        return mUploadUtils;
    }

    public boolean uploadFileToOss(final File file, String folder, String fileName, final Handler handler){

        // Bytes come from file; if it cannot be read, failure (what = 2) is posted to handler.
        byte[] data = getBytes(file.getPath());
        if (data == null) {
            Message failMsg = new Message();
            failMsg.what = 2;
            handler.sendMessage(failMsg);
            return false;
        }

        CloudBagApplication application = CloudBagApplication.getInstance();
        String objectKey = folder + "/" + fileName;
        OSSData ossData = application.getOSSService().getOssData(application.getBucket(),objectKey);
        ossData.setData(data, "raw");
        // The call returns once the upload is started, and the real outcome arrives later in one
        // of these callbacks. Each callback posts to handler, so the receiving code runs on the
        // handler's thread.
        ossData.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                System.out.println("objectKey: " + objectKey);
                isUploadSuccess = true;
                Message msg = new Message();
                // 1 means success. Receivers tell it apart from 2, the failure code used in
                // onFailure and when the file cannot be read.
                msg.what = 1;
                handler.sendMessage(msg);
            }
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                // Progress is only printed; no message is sent, so the handler never receives
                // progress.
                System.out.println("byteCount: " + byteCount + " ,totalSize: " + totalSize);
            }
            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                ossException.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });

        // This field is read before the callbacks have run, so the value reflects earlier uploads
        // on this instance rather than the one just started. The handler messages carry this
        // upload's outcome.
        return isUploadSuccess;

    }

    /**
     * Works like the file overload but takes the bytes directly, so no failure message is posted
     * before the upload starts.
     */
    public boolean uploadFileToOss(byte[] data, String folder, String fileName, final Handler handler){

        CloudBagApplication application = CloudBagApplication.getInstance();
        String objectKey = folder + "/" + fileName;
        OSSData ossData = application.getOSSService().getOssData(application.getBucket(),objectKey);
        ossData.setData(data, "raw");
        ossData.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                System.out.println("objectKey: " + objectKey);
                isUploadSuccess = true;
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                System.out.println("byteCount: " + byteCount + " ,totalSize: " + totalSize);
            }
            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                ossException.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });

        // Same timing as the file overload: the value comes from earlier uploads, not this one.
        return isUploadSuccess;

    }

    /**
     * Blocking: upload() runs on the calling thread. Only OSSException is caught, and it leaves
     * the result false; any other exception propagates to the caller.
     */
    public static boolean UploadPhotoToOSS(Bitmap photo, String folder, String fileName){
        // This local variable, not the instance field, holds the result, so this method does not
        // change what the instance methods return.
        boolean isUploadSuccess = false;
        // bitmap 转为字节数组
        byte[] photoData = bitmap2Bytes(photo);

        String objectKey = folder+"/"+fileName;

        CloudBagApplication application = CloudBagApplication.getInstance();
        OSSData ossData = application.getOSSService().getOssData(application.getBucket(),objectKey);
        ossData.setData(photoData, "image/png");
        try{
            ossData.upload();
            isUploadSuccess = true;
        }catch(OSSException e){
            e.printStackTrace();
        }
        return isUploadSuccess;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100; the whole encoded image is
        // held in memory.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Reads the file in 1000-byte chunks; for example, a 2,500-byte file takes reads of 1000, 1000
     * and 500 before read returns -1. A missing or unreadable file returns null, which the file
     * overload turns into a failure message.
     */
    private byte[] getBytes(String filePath){
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

}
