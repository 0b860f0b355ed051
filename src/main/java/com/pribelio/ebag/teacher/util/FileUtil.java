/*
 * Path helpers for external storage and for checking and creating files and directories.
 */
package com.pribelio.ebag.teacher.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * SD卡根目录，以"/"结尾
     */
    public static String getSDPath() {
        // The trailing separator lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 创建目录（含父目录），已存在时返回true
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first, since mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}
