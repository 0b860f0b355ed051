/*
 * Checks whether an app with a given package name is installed on the device.
 */
package com.pribelio.ebag.teacher.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用检测
 */
public class APKUtil {

    private APKUtil() {
    }

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without asking the package manager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager found no app with that name.
            return false;
        }
    }
}
