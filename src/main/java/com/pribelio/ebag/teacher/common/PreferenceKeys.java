/*
 * Names the stored preference entries for the logged-in user, their courses, classes, exams and
 * practice, and the last chosen textbook and chapter per subject. Each value is distinct, so no
 * two entries overwrite each other.
 */
package com.pribelio.ebag.teacher.common;

public class PreferenceKeys {
	/* 教师登录信息 */
	public static final String LOGIN_ID = "login_id";
	public static final String CURRENT_SYNC = "key_current_sync";
	public static final String USER_ENTITY = "key_user_entity";
	public static final String USER_ENTITY_DETAIL = "key_user_entity_detail";
	public static final String CHILD_DETAIL = "key_child_detail";
	/**
	 * Grade_DETAIL breaks the upper-case pattern of its neighbours but must be referenced with
	 * exactly that casing.
	 */
	public static final String Grade_DETAIL = "key_grade_detail";
	public static final String COURSE = "course";
	public static final String COURSE_DETAIL = "key_course_detail";
	public static final String COURSE_LIST = "key_course_list";
	public static final String EXAMINATION = "key_examination";
	public static final String EXAMINATION_LIST = "key_examination_list";
	public static final String CLASS_LIST = "key_class_list";
	public static final String IS_FIRST = "key_is_first";
	public static final String PRACTICE = "key_practice";
	public static final String PRACTICE_LIST = "key_practice_list";
	public static final String WRITE = "key_write";
	public static final String SPOKEN = "key_spoken";
	public static final String COMPOSITION = "key_composition";
	//语文
	public static final String BOOKTOID_YW = "booktoid_yw";
	public static final String CHAPTER_YW = "chapter_yw";
	//英语
	public static final String BOOKTOID_YY = "booktoid_yy";
	public static final String CHAPTER_YY = "chapter_yy";
	//数学
	public static final String BOOKTOID_SX = "booktoid_sx";
	public static final String CHAPTER_SX = "chapter_sx";

    //苏堂语文
    public static final String BOOKTOID_SUITANG_YW = "booktoid_suitang_yw";
    public static final String CHAPTER_SUITANG_YW = "chapter_suitang_yw";
    //苏堂英语
    public static final String BOOKTOID_SUITANG_YY = "booktoid_suitang_yy";
    public static final String CHAPTER_SUITANG_YY = "chapter_suitang_yy";
    //苏堂数学
    public static final String BOOKTOID_SUITANG_SX = "booktoid_suitang_sx";
    public static final String CHAPTER_SUITANG_SX = "chapter_suitang_sx";
}
