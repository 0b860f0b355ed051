/*
 * Extracts archives and lists image files. upZipFile walks the entries in archive order, recreates
 * directories and copies each file's bytes through one shared buffer. getAllImgs looks only at the
 * top level of one directory.
 */
package com.pribelio.ebag.teacher.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 压缩包工具（书本解压）
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * 把zip文件解压到folderPath目录下，保留压缩包内的目录结构
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // If the folder cannot be created, the first FileOutputStream throws an IOException.
            folder.mkdirs();
        }
        // A file that is not a valid archive throws ZipException here.
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are '/'-separated relative paths, so "book/p1.jpg" lands at
                // folderPath/book/p1.jpg.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so each file's parent is created on demand.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                // An existing file at that path is overwritten.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    // Closing out flushes the buffered bytes into the file.
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 目录下所有图片文件（jpg、jpeg、png、gif、bmp）的绝对路径，目录不存在时返回空列表
     */
    public static ArrayList<String> getAllImgs(String folderPath) {
        ArrayList<String> imgs = new ArrayList<String>();
        File[] files = new File(folderPath).listFiles();
        // listFiles returns null when the path is missing or is not a directory.
        if (files == null) {
            return imgs;
        }
        for (File file : files) {
            // Locale.US keeps ".JPG" matching under any device locale.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp"))) {
                // Paths follow listFiles order, which is not guaranteed, so sort them if page
                // order matters.
                imgs.add(file.getAbsolutePath());
            }
        }
        return imgs;
    }
}
