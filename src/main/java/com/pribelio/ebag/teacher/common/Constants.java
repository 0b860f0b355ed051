/*
 * Holds app-wide fixed values: cache paths under the external storage root, integer codes for
 * share targets and homework or exam screens, and role and school-action strings. The paths are
 * built once, when the class is first loaded.
 */
package com.pribelio.ebag.teacher.common;

import android.os.Environment;

import java.io.File;

public class Constants {
    /* 密钥*/
    public static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * Read at class initialization, so later changes to the storage location are not picked up by
     * these paths.
     */
    public static final String SD_CARD = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * E.g. "<SD_CARD>/Android/data/com.pribelio.ebag.teacher/cache".
     */
    public static final String CACHE_PATH = SD_CARD
            .concat(File.separator + "Android/data" + File.separator + "com.pribelio.ebag.teacher"
                    + File.separator + "cache");

    /**
     * Ends with a separator, so a file name can be appended directly, as in IMG_CACHE_PATH +
     * "a.png".
     */
    public static final String IMG_CACHE_PATH = CACHE_PATH.concat(File.separator + "imgs"
            + File.separator);

    /*  微信 */
    public static final int WX = 1;

    /*  QQ */
    public static final int QQ = 2;

    /*  新浪微博  */
    public static final int SINA = 3;

    public static final String TEACHER              = "teacher";
    public static final String PARENT               = "parent";
    public static final String STUDENT              = "student";
    /*作业批改*/
    public static final int    CORRECTIONS          = 7;
    /*作业未批改*/
    public static final int    NO_CORRECTIONS       = 6;
    /*留作业*/
    public static final int    HOME_WORK            = 1;
    /*考试*/
    public static final int    EXAMINATION          = 2;
    /*家长通知书*/
    public static final int    CHILD_HOME_WORK      = 1;
    /*难题集锦*/
    public static final int    CHILD_EXAMINATION    = 2;
    /*布置作业*/
    public static final int    ASSIGN_HOMEWORK      = 3;
    /*批改作业*/
    public static final int    CORRECT_HOMEWORK     = 4;
    /*试卷管理*/
    public static final int    EXAMINATION_PAPER_MANAGEMENT    = 5;

    /*分批*/
    public static final int BATCH = 9;

    /*苏堂*/
    public static final int SUITANG = 8;
    /*  家长布置作业查看*/
    public static final int    STUDENT_HOME_WORK    =1;
    /**
     * Values 1 and 2 are reused across several groups here, so a code only identifies an option
     * within its own group.
     */
    public static final int    STUDENT_EXAMINATION  =2;

    //学校
    public static final String CREATE = "create"; //学校创建
    public static final String BINDING = "binding"; //学校绑定

}
