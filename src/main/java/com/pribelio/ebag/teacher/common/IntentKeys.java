/*
 * Defines the string keys under which screens put and read Intent extras, so that sender and
 * receiver agree on one spelling. Every value here is distinct, so any of these extras can share
 * one Intent without one overwriting another.
 */
package com.pribelio.ebag.teacher.common;

public class IntentKeys {
    public static final String FLAG = "flag";
    /**
     * Unlike most keys, this value carries a key_ prefix, so the constant rather than a retyped
     * string must be used on both sides.
     */
    public static final String ROLE = "key_role";
    public static final String LOGIN = "login";
    public static final String ID = "id";
    //学生ID
    public static final String STUDENT_ID = "student_id";
    //试卷ID
    public static final String PAPER_ID = "paperId";
    //班级ID
    public static final String CLASS_ID = "class_id";
    //学生pageID
    public static final String STUDENT_PAPER_ID = "student_paper_id";
    public static final String USER_LIST = "user_list";
    public static final String TITLE = "title";
    public static final String EXAM_NAME = "exam_name";
    public static final String EXAM_TIME = "exam_time";
    public static final String EXAM_SCORE = "exam_score";
    public static final String COMPOSITION_SCORE = "composition_score";
    public static final String SPOKEN_SCORE = "spoken_score";
    public static final String WRITE_SCORE = "write_score";
    /**
     * SPOKEN and WRITE are plain words while their score keys add a _score suffix, so a screen can
     * receive both the item and its score as separate extras.
     */
    public static final String SPOKEN = "spoken";
    //小绘本
    public static final String WRITE = "write";
    public static final String DICTATION = "dictation";
    public static final String RECITE = "recite";
    public static final String CLASS_ENTITY = "class_entity";
    //筹款
    public static final String CROWDFUND = "crowdfund";
    /*学生*/
    public static final String STUDENT = "student";
    public static final String CHILD = "child";
    public static final String CLAZZ = "class";
    public static final String SCHOOL = "school";
    public static final String SPACE = "space";
    /*成绩列表*/
    public static final String SCORE_LIST = "score_list";
    public static final String SCORE = "score";
    public static final String TYPE = "type";
    /*教师信息*/
    public static final String TEACHER_LIST = "teacher_list";

    /*各科目的题目数*/
    public static final String QUESTION_COUNT = "question_count";

    public static final String SUBJECT_NAME = "subject_name";

    /**
     * Differs from QUESTIONS by one letter; mixing them up makes the receiver read an extra that
     * was never put, and it gets nothing back.
     */
    public static final String QUESTION = "question";

    /**
     * Separate from TYPE and QUESTION_TYPE; each is its own extra, so setting one does not set the
     * others.
     */
    public static final String HOMEWORK_TYPE = "homework_type";

    /*小学口算好多个科目传一般判断使用的类型*/
    public static final String QUESTION_TYPE="questionType";
    /*小学口算好多个科目传入的值*/
    public static final String QUESTIONS="questions";
    /*自定义题目*/
    public static final String QUESTION_LIST="questionList";
    /*在给文总浏览界面查询习题所需参数*/
    /*获取习题所需要的mGradeId*/
    public static final String GRADE="grade";
    /*获取习题所需要的章节id*/
    public static final String CATALOGID="catalogid";
    /*获取习题所需要的xkID*/
    public static final String BOOKTOID="booktoid";
    /*朗读点评习题*/
    public static final String YUNCION="yuncion";

    /*判断是否跳转到main*/
    public static final String JUMP_2_MAIN="jump_2_main";
    /**
     * Distinct from COMPOSITION_SCORE and from PreferenceKeys.COMPOSITION, whose value is
     * key_composition; extras and stored preferences use separate names.
     */
    public static final String COMPOSITION = "composition";
    /*图片路径*/
    public static final String IMG_PATH = "img_path";
    /*图片描述*/
    public static final String IMG_DES = "img_des";
    /*试题标题*/
    public static final String PROBLEMS_SCORE = "problems_score";

    /*简介*/
    public static final String INTRODUCE = "introduce";

    //领读答题
    public static final String LIST = "list";



}
