/*
 * Stores images for universal-image-loader as files in cacheDir, each named by the MD5 hash of its
 * image URI, with no reserve directory.
 */
package com.pribelio.ebag.teacher.util;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

/**
 * 图片磁盘缓存（universal-image-loader），缓存文件以图片地址的MD5命名
 */
public class MyDiskCache extends BaseDiskCache {

    public MyDiskCache(File cacheDir) {
        super(cacheDir, null, new Md5FileNameGenerator());
    }
}
