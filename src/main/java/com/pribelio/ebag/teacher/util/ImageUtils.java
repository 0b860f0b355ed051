/*
 * Bitmap file helpers: saving a bitmap as a JPEG in the image cache directory, decoding a file
 * shrunk by a power of two toward a target size, and turning a file or content Uri into a file
 * path.
 */
package com.pribelio.ebag.teacher.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.ebag.teacher.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：保存、缩放、取本地路径
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 把图片以JPEG保存到图片缓存目录（Constants.IMG_CACHE_PATH），返回文件路径；保存失败返回null
     */
    public static String getPhotoFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The result is not checked; a missing directory shows up as an IOException from
        // FileOutputStream, which the catch below handles.
        FileUtil.createDir(Constants.IMG_CACHE_PATH);
        String path = Constants.IMG_CACHE_PATH + System.currentTimeMillis() + ".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按不超过 width x height 的大小解码图片（按2的幂采样），文件不存在或无法解码时返回null
     */
    public static Bitmap resizeImage(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while halving again keeps both sides at or above the target: 4000x3000 for
        // 1000x700 goes 1, 2, 4 and stops, since 500x375 is too small. A file that cannot be
        // decoded has outWidth -1, so the size stays 1 and the decode below returns null.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Uri对应的本地文件路径，取不到时返回null
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file Uris carry the path directly; any other Uri is queried through the content resolver
        // for its DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider has
                    // no DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }
        return path;
    }
}
