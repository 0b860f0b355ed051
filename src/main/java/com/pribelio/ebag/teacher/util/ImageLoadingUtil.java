/*
 * Shows network images through the Universal Image Loader singleton. Each overload ends in the one
 * taking DisplayImageOptions. The placeholder overloads build options from getImageOptions and use
 * one drawable for the loading, empty and failed cases.
 */
package com.pribelio.ebag.teacher.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelio.ebag.teacher.R;

/**
 * 网络图片加载（universal-image-loader，在 CloudBagApplication.initImageLoader 中初始化）
 */
public class ImageLoadingUtil {

    private ImageLoadingUtil() {
    }

    /**
     * 加载图片，加载中、失败或地址为空时显示 R.drawable.default_img
     */
    public static void loadingImg(ImageView imageView, String url) {
        loadingImg(imageView, url, R.drawable.default_img);
    }

    /**
     * 加载图片，加载中、失败或地址为空时显示 defaultResId
     */
    public static void loadingImg(ImageView imageView, String url, int defaultResId) {
        // cloneFrom keeps the cache and bitmap settings while adding the placeholders; a new
        // options object is built on each call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(getImageOptions())
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .build();
        loadingImg(imageView, url, options);
    }

    public static void loadingImg(ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 默认显示参数：内存和磁盘缓存，RGB_565，无占位图
     */
    public static DisplayImageOptions getImageOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; considerExifParams
        // lets the loader apply the EXIF orientation.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
