/*
 * Holds the server endpoint addresses as compile-time string constants, each made by appending a
 * service path to BASE_URL. The class is abstract and has no behaviour, so callers read the
 * constants statically and never create it. The paths are grouped by area: account and login,
 * classes and class messages, exams and homework, questions, books and notes, friend circles,
 * currency, funds and payments, and schools. Because every value is a constant expression, the
 * compiler copies it into each class that uses it. Changing BASE_URL or a path therefore takes
 * effect only after those callers are recompiled too.
 */
package com.pribelio.ebag.teacher;

/**
 * 全局的API
 */
public abstract class BaseApi {
    /**
     * The prefix ends with a slash, and every endpoint below is this value joined with its path.
     * Changing it moves all endpoints at once.
     */
    public static final String BASE_URL = "https://www.portal-host.example/ebag-portal/";
    // 登录和注册———————————————————————————————————————————————————
    /** 登录接口 */
    public static final String LOGIN_URL = BASE_URL + "services/user/login";
    /** 注册用户接口 */
    public static final String REGISTER_URL = BASE_URL + "services/user/registerUser";
    /** 发送验证码接口 */
    public static final String SEND_CODE = BASE_URL + "services/user/sendSmsCode";
    /** 检验验证码 */
    public static final String CHECK_CODE = BASE_URL + "services/user/checkSmsCode";
    /** 重设密码 */
    public static final String RESET_PASSWORD = BASE_URL + "services/user/resetPassword";
    /** 选择用户角色 */
    public static final String USER_ROLE = BASE_URL + "services/user/chooseUserRole";
    /** 检验用户是否存在 */
    public static final String CHECK_USER_URL = BASE_URL + "services/user/checkUserIsExist";
    /** 家长创建 */
    public static final String CREATE_BY_PARENT = BASE_URL + "services/user/createByParent";

    /** 报名 */
    public static final String JOIN_CLASS = BASE_URL + "services/clazz/joinClass";
    /** 根据用户ID查找班级信息 */
    public static final String CLASS_INFO_BY_UID = BASE_URL + "services/clazz/getClazzByUserId";
    /** 查询老师班级信息 */
    public static final String GET_ClASS_OF_TEACHER = BASE_URL + "services/clazz/getClazzOfTeacher";
    /** 创建班级 */
    public static final String CREATE_CLASS = BASE_URL + "services/clazz/createClazz";
    /** 查询我的班级列表 */
    public static final String CLASS_LIST = BASE_URL + "services/clazz/searchMyClassList";
    /** 发布 */
    public static final String PUBLISH = BASE_URL + "services/clazz/publish";
    /** 根据班级ID查询用户信息列表 */
    public static final String CLASS_INFO_BY_CLASSID = BASE_URL + "services/clazz/getUserListByClassId";
    /** 课程表根据年级等基础数据查找课程 */
    public static final String COURSE_LIST = BASE_URL + "services/clazz/getCourseList";
    /** 版本检测 */
    public static final String VERSION_UPDATE = BASE_URL + "services/user/version";
    /** 获取出题基础数据 */
    public static final String GET_DATA_FOR_QUESTION = BASE_URL + "services/basedata/getBaseDataForQuession";
    /** 根据类型获取常用评语信息 */
    public static final String GET_COMMENT = BASE_URL + "services/basedata/getCommonRemarkListByType";
    /** 情况反馈 */
    public static final String USER_FEEDBACK = BASE_URL + "services/user/addUserFeedBack";
    /** 更改绑定信息 */
    public static final String MODIFY_CONTACT = BASE_URL + "services/user/modifyContact";
    /** 绑定家长 */
    public static final String BIND_PARENT = BASE_URL + "services/user/bingdingParent";
    /** 获取图片列表 */
    public static final String IMAGE_LIST = BASE_URL + "services/user/getImageList";
    /** 上传图标 */
    public static final String UPLOAD_ICON = BASE_URL + "services/user/uploadIcon";
    /** 绑定家长列表 */
    public static final String MY_PARENTS = BASE_URL + "services/user/searchFamily";
    /** 绑定孩子列表 */
    public static final String MY_CHILDREN = BASE_URL + "services/user/searchMychildren";
    /** 我的老师 */
    public static final String MY_TEACHER = BASE_URL + "services/user/searchMyTecher";
    /** 获取用户信息 */
    public static final String USER_DETAILS = BASE_URL + "services/user/getUserInfo";
    /** 通过userId获取用户信息 */
    public static final String USERID_DETAILS = BASE_URL + "services/user/getUserInfoByUid";
    /** 查询用户信息列表 */
    public static final String USER_INFO_LIST = BASE_URL + "services/user/searchUserInfoList";
    /** 收藏保存 */
    public static final String ADD_FAVORIT = BASE_URL + "services/favorit/addFavorit";
    /** 删除收藏 */
    public static final String DELETE_FAVORIT_BYID = BASE_URL + "services/favorit/deleteFavoritByUserAndRef";
    /** 查询收藏试卷 */
    public static final String FAVORIT_PAPER = BASE_URL + "services/user/searchFavoritPaper";
    /** 我收藏的测试 */
    public static final String MY_FAVORIT_TEST = BASE_URL + "services/user/searchMyFavoritTest";
    /** 地区 */
    public static final String GET_BASE_DATE_OF_AREA = BASE_URL + "services/basedata/getBaseDataOfArea";
    /** 搜索试卷 */
    public static final String PAPER_LIST = BASE_URL + "services/exam/searchMyExamPaperList";
    /** 保存试卷(未发布) */
    public static final String SAVE_PAPER = BASE_URL + "services/exam/saveExamPaper";
    /** 删除试卷 */
    public static final String DELETE_PAPER = BASE_URL + "services/exam/deleteExamPaper";
    /** 布置试卷 */
    public static final String RELEASE_PAPER = BASE_URL + "services/exam/assignExamPaper";
    /** 提交试卷 */
    public static final String SUBMIT_PAPER = BASE_URL + "services/exam/submitExamPaper";
    /** 创建并布置作业 */
    public static final String CREATE_AND_ASSIGN_HOMEWORK = BASE_URL + "/services/exam/createAndAssignHomework";
    /** 获取已经发布的作业列表 */
    public static final String GET_PUBLISHED_HOMEWORK_LIST = BASE_URL + "/services/exam/getPublishedHomeworkList";
    /** 获取作业完成状态列表 */
    public static final String GET_PAPER_FINISHED_STATUS = BASE_URL + "services/exam/getPaperFinishedStatus";
    /** 创建作业 */
    public static final String CREATE_ZUOYE = BASE_URL + "services/exam/createHomework";
    /** 保存作业 */
    public static final String SAVE_HOMEWORK = BASE_URL + "services/exam/saveHomework";
    /** 班级作业列表 */
    public static final String SUITANG_HISTORY = BASE_URL + "services/exam/getClassHomeworkList";
    /** 班级作业完成情况 */
    public static final String GET_SUITANG_DETAILS = BASE_URL + "services/exam/getClassHomeworkCompletion";
    /** 公开试题 */
    public static final String OPEN_QUESTION = BASE_URL + "services/question/updateQuestionToOpen";
    /** 获取学生作业试卷列表 */
    public static final String ZUOYE_EXAMPAPERLIST = BASE_URL + "services/exam/getStudentExamPaperList";
    /** 智能出题 */
    public static final String SMART_CHOICE = BASE_URL + "services/question/smartChoiceQuestion";
    /** 批量批改学生试卷 */
    public static final String BATCH_SUBMIT = BASE_URL + "services/exam/batchCorrectStudentPaper";
    /** 获取班级试卷列表 */
    public static final String BATCH_LIST = BASE_URL + "services/exam/getClassPaperList";
    /** 创建试卷 */
    public static final String CREATE_EXAM_PAPER = BASE_URL + "services/exam/createExamPaper";
    /**
     * Built like the others as BASE_URL plus the exam service path getStudentExamPaperDetail. It
     * has no doc comment of its own, so its purpose is given only by that path.
     */
    public static final String STUDENT_EXAMPAPE_DETAIL =BASE_URL + "services/exam/getStudentExamPaperDetail";
    /** 创建题目 */
    public static final String CREATE_QUESTION = BASE_URL + "services/question/createQuestion";
    /**
     * Built as BASE_URL plus the question service path searchQuestion. It sits beside
     * CREATE_QUESTION, and MY_QUESTION is a separate searchMyQuestion endpoint.
     */
    public static final String SEARCH_QUESTION=BASE_URL + "services/question/searchQuestion";
    /** 搜索班级列表 */
    public static final String SEARCH_CLASS_LIST = BASE_URL + "services/clazz/searchClassList";
    /** 报告统计 */
    public static final String GET_EXAM_PAPER_REPORT = BASE_URL + "services/exam/getExamPaperReport";
    /** 报告统计 */
    public static final String GETE_EXAM_PAPER_REPORT = BASE_URL + "/services/exam/getExamPaperReport";
    /** 获取年级及学科信息 */
    public static final String DATA_FOR_GRADE = BASE_URL + "services/basedata/getBaseDataOfGorups";
    /** 查询教学课程 */
    public static final String GET_BASE_DATE_OF_CURRICULUM = BASE_URL + "services/basedata/getCurriculumList";
    /** 根据账号查询用户课程 */
    public static final String GET_TEACHER_COURSE_BY_ACCOUNT = BASE_URL + "services/user/getUserCurriculumByAccount";
    /** 获取学生答案列表 */
    public static final String BATCH = BASE_URL + "services/exam/getStudentAnswerList";
    /** 获取班级信息 */
    public static final String GET_CLASS_INFO = BASE_URL + "services/clazz/getClassInfoById";
    /** 批改学生试卷 */
    public static final String CORRECT_STUDENT_PAPER = BASE_URL + "/services/exam/correctStudentPaper";
    /** 散题批改逻辑获取题目信息 */
    public static final String GET_QUESTION_BY_PAPER_ID_AFTER_CORRECT = BASE_URL + "/services/exam/getQuestionByPaperIdAfterCorrect";
    /** 根据试卷ID获取试卷批改题目 */
    public static final String GET_QUESTION_BY_PAPER_ID_FOR_CORRECT = BASE_URL + "/services/exam/getQuestionByPaperIdForCorrect";
    /** 获取包含学生作业列表信息的试卷信息列表 */
    public static final String GET_STUDENT_EXAM_PAPER_INFO_LIST = BASE_URL + "/services/exam/getStudentExamPaperInfoList";
    /** 搜索学生测试列表 */
    public static final String SEARCH_STUDENT_EXAM_LIST = BASE_URL + "/services/exam/searchStudentExamList";
    /** 修改家长评语 */
    public static final String UPDATE_PARENT_REMARK = BASE_URL + "/services/exam/updateParentRemark";
    /** 我的钱包额度 */
    public static final String YUN_CION_BALANCE = BASE_URL + "services/currency/getUserYunCurrencyBalance";
    /** 签到 */
    public static final String CHECK_IN = BASE_URL + "services/user/addUserCheckIn";
    /** 签到信息 */
    public static final String GET_CHECK_INFO = BASE_URL + "services/user/getUserCheckInInfo";
    /** 云币流水 */
    public static final String YUN_CION_CENTER = BASE_URL + "services/currency/getCurrencyLaundryList";
    /** 查询好友圈主题 */
    public static final String CIRCLE_SUBJECT = BASE_URL + "services/user/searchCircleSubject";
    /** 获取好友圈列表 */
    public static final String CIRCLE_LIST = BASE_URL + "services/user/getCircleList";
    /** 创建好友圈 */
    public static final String CREATE_CIRCLE = BASE_URL + "services/user/createCircle";
    /** 根据ID查询好友圈 */
    public static final String CIRCLE_INFO = BASE_URL + "services/user/searchCircleById";
    /** 删除信息 */
    public static final String DELETE_MESSAGE = BASE_URL + "services/clazz/deleteMessage";
    /** 子信息 */
    public static final String SUB_MESSAGE = BASE_URL + "services/clazz/subMessage";
    /** 回复发布信息子信息 */
    public static final String REPLY_SUB_MESSAGE = BASE_URL + "services/clazz/replySubmessage";
    /** 上传班级照片 */
    public static final String UPLOAD_PHOTO = BASE_URL + "services/clazz/addClassPhoto";
    /** 获取班级照片列表 */
    public static final String GET_CLASS_PHOTO = BASE_URL + "services/clazz/getClassPhotoListByClassId";
    /** 图片的删除 */
    public static final String DELETE_CLASS_PHOTO = BASE_URL + "services/clazz/deleteClassPhoto";
    /** 更新课程表内容 */
    public static final String UPDATE_COURSE = BASE_URL + "services/clazz/updateCourse";
    /** 查询课程列表 */
    public static final String LESSON_LIST = BASE_URL + "services/clazz/searchLessonList";
    /** 查询班级成员 */
    public static final String CHILD_CLASS_LIST = BASE_URL + "services/clazz/searchMyClassDetail";
    /** 添加老师 */
    public static final String ADD_TEACHER = BASE_URL + "services/clazz/addCourseInstructor";

    /** 我的题目 */
    public static final String MY_QUESTION = BASE_URL + "services/question/searchMyQuestion";
    /** 留言信息 */
    public static final String LIUYAN_MESSAGE = BASE_URL + "services/clazz/message";
    /** 通知的信息 */
    public static final String NOTICE_LIST = BASE_URL + "services/user/getNoticeList";
    /** 点赞的话题 */
    public static final String LIKE_TOPIC = BASE_URL + "services/clazz/addClassSubjectLike";

    // 书籍信息
    /** 书籍列表 */
    public static final String BOOK_LIST = BASE_URL + "services/book/list";
    /** 历史浏览记录 */
    public static final String RECENTLY = BASE_URL + "/services/book/recently";
    /** 推荐资源 */
    public static final String RECOMMAND = BASE_URL + "services/book/recommand";
    /** 添加我的课本 */
    public static final String ADD_BOOK = BASE_URL + "services/book/saveBook";
    /** 删除我的课本 */
    public static final String DELETE_BOOK = BASE_URL + "services/book/deleteMyBook";
    /** 我的课本 */
    public static final String MY_BOOK = BASE_URL + "services/book/mine";
    /** 面向书籍的基础数据 */
    public static final String FOR_BOOK = BASE_URL + "services/basedata/forBook";
    // 更多的功能
    /** 查询好友圈成员 */
    public static final String USER_CIRCLE = BASE_URL + "services/user/seachUsersByCircleId";
    /** 邀请用户加入好友圈 */
    public static final String ADD_USER_IN_CIRCLE = BASE_URL + "services/user/invitation";
    /** 点赞 */
    public static final String LIKE_CIRCLE_SUBJECT = BASE_URL + "services/user/addCircleSubjectLike";
    /** 好友圈发布信息 */
    public static final String CIRCLE_PUBLISH = BASE_URL + "services/user/publish";
    /** 添加动态信息 */
    public static final String ADD_DYNAMIC = BASE_URL + "services/clazz/addDynamicMessage";
    /** 删除好友圈发布信息 */
    public static final String DELETE_CIRCLE_PUBLISH = BASE_URL + "services/user/deleteMessage";
    /** 回复 */
    public static final String CIRCLE_REPLY = BASE_URL + "services/user/replySubmessage";
    /** 信息子查询 */
    public static final String CIRCLE_SUB_MESSAGE = BASE_URL + "services/user/subMessage";
    /** 班级动态 */
    public static final String CLASS_DYNAMIC = BASE_URL + "services/clazz/dynamic";
    /** 回复删除 */
    public static final String DELETE_REPLY = BASE_URL + "services/clazz/deleteReply";
    /** 删除错题 */
    public static final String DELETE_CUOTI = BASE_URL + "services/exam/deleteMyQuestion";
    /** 查询我的错题本 */
    public static final String MY_QUESTION_CUOTI = BASE_URL + "services/exam/searchMyQuestion";
    /** 课本笔记的保存 */
    public static final String SAVE_NOTE = BASE_URL + "services/book/note/save";
    /** 课本笔记的数据 */
    public static final String QUERY_NOTE = BASE_URL + "services/book/note/queryByPage";
    /** 题目的纠错 */
    public static final String QUESTION_CORRECT = BASE_URL + "services/question/addQuestionError";
    /** 删除我的题目 */
    public static final String DELETE_QUESTION = BASE_URL + "services/question/deleteQuestion";
    /** 添加我的课程 */
    public static final String ADD_MY_COURSE = BASE_URL + "services/user/insertUserCurriculum";
    /** 删除我的课程 */
    public static final String DELETE_MY_COURSE = BASE_URL + "services/user/deleteUserCurriculum";
    /** 获取我的课程信息 */
    public static final String GET_MY_COURSE = BASE_URL + "services/user/getUserCurriculum";
    /** 修改用户名 */
    public static final String SET_USER_NAME = BASE_URL + "services/user/updateUserName";
    /** 加群申请 */
    public static final String ADD_CIRCLEAPLY = BASE_URL + "services/user/addCircleAply";
    /** 根据id加群申请 */
    public static final String ADD_CIRCLE_BY_ID = BASE_URL + "services/user/applyAddCircle";
    /** 设置个人信息 */
    public static final String SET_USER_INFO = BASE_URL + "services/user/modifyUserInfo";
    /** 收藏列表接口 */
    public static final String MY_COLLECT_BOOK = BASE_URL + "services/book/myFavorit";
    /** 分享应用链接 */
    public static final String SHARE_APP = BASE_URL + "services/user/shareAppLink";
    // 付款模块

    /** 获取基金会公司列表 */
    public static final String GET_FUND_COMPANY = BASE_URL + "services/fund/getCompanyList";
    /** 获取公司基金会员信息 */
    public static final String GET_FUND_MEMBER = BASE_URL + "services/fund/getFundMemberInfo";
    /** 获取教育基金信息 */
    public static final String GET_EDUCATION_FUND = BASE_URL + "services/fund/getEducationFund";
    /** 获取公司动态信息 */
    public static final String GET_FUND_NEWS = BASE_URL + "services/fund/getCompanyNewsList";
    /** 搜索众筹基金信息 */
    public static final String GET_FUND_CROWD= BASE_URL + "services/fund/searchCrowdfundingList";
    /** 获取众筹基金支持者信息 */
    public static final String GET_FUND_CROWD_SUPPORT= BASE_URL + "services/fund/getCrowdfundingUser";
    /** 众筹基金支持 */
    public static final String FUND_CROWD_SUPPORT= BASE_URL + "services/fund/addSupport";
    /** 众筹喜欢 */
    public static final String FUND_CROWD_LIKE= BASE_URL + "services/fund/updateCrowdfundingLikeCount";

    /** 获取支付结果 */
    public static final String GET_PAY_RESULT = BASE_URL + "services/fund/getPayResultByOrderNo";
    /** 获取支付宝签名信息 */
    public static final String GET_ALIPAY_SIGN = BASE_URL + "services/fund/getCrowdFundingInfoSign";
    /** 获取微信签名信息 */
    public static final String GET_WEIXIN_SIGN = BASE_URL + "services/fund/getCrowdFundingInfoWxSign";

    // 我的学校
    /** 获取学校列表 */
    public static final String GET_SCHOOL_LIST = BASE_URL + "services/school/getSchoolList";
    /** 创建学校 */
    public static final String CREATE_SCHOOL = BASE_URL + "services/school/createSchool";
}
