/*
 * Keeps the teacher app's session and cached data by handing objects to ToolSharedUtil under
 * string keys, with one save/get pair for each kind of object. Every save method refuses a null
 * Context or a null object: it logs the reason and returns without writing. Every get method
 * returns null for a null Context, and otherwise casts whatever the store returns for its key,
 * with null as the default. User, class, published, child, grade and course objects use fixed keys
 * through commitObject/getObject, while write, practice, spoken and composition data use
 * commitUserObject/getUserObject under a prefix joined with a caller-supplied type. The id and
 * token helpers work from the stored class or user object, so they only see what an earlier save
 * wrote.
 */
package com.pribelio.ebag.teacher.util;

import android.content.Context;

import com.pribelio.ebag.teacher.bean.Child;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.Composition;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.Published;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Spoken;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.bean.Write;
import com.pribelio.ebag.teacher.log.LogApi;

import java.util.ArrayList;

/**
 * 类名称：StorageUtil
 * 类描述：存储对象类
 */


public class StorageUtil {
    public static final String TAG = StorageUtil.class.getSimpleName();
    /**
     * Lazily created shared instance; it stays null until the first getInstance call and is reused
     * after that.
     */
    private static StorageUtil instance;

    /**
     * Synchronized so that two threads calling at once on first use cannot each create an
     * instance; later calls return the stored one.
     */
    public synchronized static StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }

    /**
     * 保存用户实体
     *
     * @param mContext
     * @param userEntity
     */
    public void saveUserEntity(Context mContext, UserEntity userEntity) {
        // A null Context ends the call before anything is written, so any previously stored user
        // entity stays in place.
        if (mContext == null) {
            LogApi.d(TAG, "saveUserEntity mContext is null!");
            return;
        }

        // A null entity is not written over the stored one; to drop the stored user, pass
        // "key_user_entity" to remove instead.
        if (userEntity == null) {
            LogApi.d(TAG, "saveUserEntity userEntity is null!");
            return;
        }
        LogApi.e(TAG, "saveUserEntity userEntity = " + userEntity);
        // Stored under "key_user_entity", the key getUserEntity reads; saveUserEntityDetail uses a
        // separate key, so saving here leaves the detail copy unchanged.
        ToolSharedUtil.commitObject(mContext, "key_user_entity", userEntity);

        // Reads the store back through getToken, so the log shows whether the entity that was just
        // saved carries a non-null token.
        LogApi.e(TAG, "saveUserEntity token saved = " + (getToken(mContext) != null));
    }

    public UserEntity getUserEntity(Context mContext) {
        UserEntity userEntity = null;

        if (mContext == null) {
            LogApi.d(TAG, "saveUserEntity mContext is null!");
            return userEntity;
        }

        // The cast throws ClassCastException if a different kind of object was committed under
        // this key; when nothing is stored, the null default comes back.
        userEntity = (UserEntity) ToolSharedUtil.getObject(mContext, "key_user_entity", null);
        return userEntity;
    }

    /**
     * 保存班级列表实体
     *
     * @param mContext
     * @param classEntity
     */
    public void saveClassEntity(Context mContext, ClazzList classEntity) {
        if (mContext == null) {
            LogApi.d(TAG, "saveClassEntity mContext is null!");
            return;
        }

        if (classEntity == null) {
            LogApi.d(TAG, "saveClassEntity classEntity is null!");
            return;
        }
        LogApi.e(TAG, "saveClassEntity classEntity = " + classEntity);
        // Fixed key "ClassEntity"; passing that same string to remove deletes this entry.
        ToolSharedUtil.commitObject(mContext, "ClassEntity", classEntity);
    }

    public ClazzList getClassEntity(Context mContext) {
        ClazzList classEntity = null;

        if (mContext == null) {
            LogApi.d(TAG, "saveClassEntity mContext is null!");
            return classEntity;
        }

        // Null when no class list was saved, which getClassId turns into 0.
        classEntity = (ClazzList) ToolSharedUtil.getObject(mContext, "ClassEntity", null);
        return classEntity;
    }

    /**
     * 保存已发布的信息实体
     *
     * @param mContext
     * @param publishedEntity
     */
    public void savePublishedEntity(Context mContext, ArrayList<Published> publishedEntity) {
        if (mContext == null) {
            LogApi.d(TAG, "savePublishedEntity mContext is null!");
            return;
        }

        // An empty list is not null, so it passes this check and replaces whatever list was stored
        // before.
        if (publishedEntity == null) {
            LogApi.d(TAG, "savePublishedEntity publishedEntity is null!");
            return;
        }
        LogApi.e(TAG, "savePublishedEntity publishedEntity = " + publishedEntity);
        // The whole list is stored as one object under "PublishedEntity", so a later save replaces
        // it rather than adding to it.
        ToolSharedUtil.commitObject(mContext, "PublishedEntity", publishedEntity);
    }

    public ArrayList<Published> getPublishedEntity(Context mContext) {
        ArrayList<Published> publishList = null;

        if (mContext == null) {
            LogApi.d(TAG, "PublishedEntity mContext is null!");
            return publishList;
        }

        // The generic cast is unchecked: at runtime only ArrayList is checked, so a stored list
        // with other element types fails later, when an element is used as a Published.
        publishList = (ArrayList<Published>) ToolSharedUtil.getObject(mContext, "PublishedEntity", null);
        return publishList;
    }

    /**
     * 获取班级ID
     *
     * @param mContext
     * @return
     */
    public int getClassId(Context mContext) {
        // 0 stands for "no class". It is returned for a null Context, for no stored class list, or
        // for a stored id of 0; a stored id of 12 returns 12.
        int classId = 0;
        ClazzList classEntity = getClassEntity(mContext);
        if (classEntity != null && classEntity.getId() != 0) {
            classId = classEntity.getId();
        }
        return classId;
    }

    public int getUserId(Context mContext) {
        // Same pattern as getClassId: 0 when no user entity is stored or its user id is 0,
        // otherwise the stored id, e.g. 305.
        int userId = 0;
        UserEntity userEntity = getUserEntity(mContext);
        if (userEntity != null && userEntity.getUserId() != 0) {
            userId = userEntity.getUserId();
        }
        return userId;
    }

    public String getJsonToken(Context mContext) {
        String token = null;
        // Gives the same value as getToken, taken from the entity saved by saveUserEntity; the
        // detail entity saved by saveUserEntityDetail is never read here.
        UserEntity userEntity = getUserEntity(mContext);
        if (userEntity == null) {
            LogApi.e(TAG, "getToken token is null. ");
            return null;
        }

        token = userEntity.getToken();

        return token;
    }

    /**
     * 获取token
     *
     * @param mContext
     * @return
     */
    public String getToken(Context mContext) {
        // Null both when no user entity is stored and when the stored entity has a null token; the
        // presence log below runs only in the second path, after an entity was found.
        String token = null;
        UserEntity userEntity = getUserEntity(mContext);
        if (userEntity == null) {
            LogApi.e(TAG, "getToken token is null. ");
            return null;
        }

        LogApi.e(TAG, "getToken token present = " + (userEntity.getToken() != null));
        token = userEntity.getToken();

        return token;
    }

    public void saveUserEntityDetail(Context mContext, UserEntity userEntity) {
        if (mContext == null) {
            LogApi.d(TAG, "saveUserEntityDetail mContext is null!");
            return;
        }

        if (userEntity == null) {
            LogApi.d(TAG, "saveUserEntityDetail userEntity is null!");
            return;
        }
        LogApi.e(TAG, "saveUserEntityDetail userEntity = " + userEntity);
        // Kept under its own key, "key_user_entity_detail", and read back only by
        // getUserEntityDetail.
        ToolSharedUtil.commitObject(mContext, "key_user_entity_detail", userEntity);
    }

    public void saveChildDetail(Context mContext, Child child) {
        if (mContext == null) {
            LogApi.d(TAG, "saveChildDetail mContext is null!");
            return;
        }

        if (child == null) {
            LogApi.d(TAG, "saveChildDetail childDetail is null!");
            return;
        }
        LogApi.e(TAG, "saveChildDetail childDetail = " + child);
        // Read back by getChildEntity from "key_child_detail" with a Child cast.
        ToolSharedUtil.commitObject(mContext, "key_child_detail", child);
    }

    public Child getChildEntity(Context mContext) {
        Child child = null;
        if (mContext == null) {
            LogApi.d(TAG, "saveChildDetail mContext is null!");
            return child;
        }

        child = (Child) ToolSharedUtil.getObject(mContext, "key_child_detail", null);
        return child;
    }

    public void saveGrade(Context mContext, CourseType gradeDetail) {
        if (mContext == null) {
            LogApi.d(TAG, "saveChildDetail mContext is null!");
            return;
        }

        if (gradeDetail == null) {
            LogApi.d(TAG, "saveChildDetail childDetail is null!");
            return;
        }
        LogApi.e(TAG, "saveChildDetail childDetail = " + gradeDetail);
        // The grade is a CourseType stored under "key_grade_detail" and read back by
        // getGradeEntity with the matching cast.
        ToolSharedUtil.commitObject(mContext, "key_grade_detail", gradeDetail);
    }

    public CourseType getGradeEntity(Context mContext) {
        CourseType gradeDetail = null;
        if (mContext == null) {
            LogApi.d(TAG, "saveChildDetail mContext is null!");
            return gradeDetail;
        }

        gradeDetail = (CourseType) ToolSharedUtil.getObject(mContext, "key_grade_detail", null);
        return gradeDetail;
    }

    public void saveCourseEntity(Context mContext, MyCourse myCourse) {
        if (mContext == null) {
            LogApi.d(TAG, "saveCourse mContext is null!");
            return;
        }

        if (myCourse == null) {
            LogApi.d(TAG, "saveCourse course is null!");
            return;
        }
        LogApi.e(TAG, "saveCourse course = " + myCourse);
        // Key "key_course_detail" pairs with getCourseEntity.
        ToolSharedUtil.commitObject(mContext, "key_course_detail", myCourse);
    }

    public MyCourse getCourseEntity(Context mContext) {
        MyCourse myCourse = null;
        if (mContext == null) {
            LogApi.d(TAG, "getCourseEntity mContext is null!");
            return myCourse;
        }

        myCourse = (MyCourse) ToolSharedUtil.getObject(mContext, "key_course_detail", null);
        return myCourse;
    }

    public UserEntity getUserEntityDetail(Context mContext) {
        UserEntity userEntity = null;
        if (mContext == null) {
            LogApi.d(TAG, "getUserEntityDetail mContext is null!");
            return userEntity;
        }

        // Returns the copy written by saveUserEntityDetail, which can differ from getUserEntity's
        // result if only one of the two saves ran.
        userEntity = (UserEntity) ToolSharedUtil.getObject(mContext, "key_user_entity_detail", null);
        return userEntity;
    }

    public void saveWriteDetail(Context mContext, Write writeDetail,String type) {
        if (mContext == null) {
            LogApi.d(TAG, "saveWriteDetail mContext is null!");
            return;
        }

        if (writeDetail == null) {
            LogApi.d(TAG, "saveWriteDetail writeDetail is null!");
            return;
        }
        LogApi.e(TAG, "saveWriteDetail writeDetail = " + writeDetail);
        // The type string becomes part of the key, so each type keeps its own entry: type "3" is
        // stored as "key_write_3", and a null type gives "key_write_null". This goes through
        // commitUserObject, so it must be read back with getWriteDetail, not a fixed-key getter.
        ToolSharedUtil.commitUserObject(mContext, "key_write_"+type, writeDetail);
    }

    public Write getWriteDetail(Context mContext, String type) {
        Write writeDetail = null;
        if (mContext == null) {
            LogApi.d(TAG, "getWriteDetail mContext is null!");
            return writeDetail;
        }

        // Must be given the same type string used when saving; any other type reads a different
        // key.
        writeDetail = (Write) ToolSharedUtil.getUserObject(mContext, "key_write_"+type, null);
        return writeDetail;
    }

    /**
     * 练习册保存数据
     *
     * @param mContext
     * @param practiceDetail
     */
    public void savePracticeDetail(Context mContext, ArrayList<ArrayList<Question>> practiceDetail,String type) {
        if (mContext == null) {
            LogApi.d(TAG, "savePracticeDetail mContext is null!");
            return;
        }

        // An empty outer list is not null and is still saved, replacing the earlier entry for this
        // type.
        if (practiceDetail == null) {
            LogApi.d(TAG, "savePracticeDetail practiceDetail is null!");
            return;
        }
        LogApi.e(TAG, "savePracticeDetail practiceDetail = " + practiceDetail);
        // The nested list, an outer list of question lists, is stored whole under "key_practice_"
        // plus the type.
        ToolSharedUtil.commitUserObject(mContext, "key_practice_"+type, practiceDetail);
    }

    public ArrayList<ArrayList<Question>> getPracticeDetail(Context mContext, String type) {
        ArrayList<ArrayList<Question>> practiceDetail = null;
        if (mContext == null) {
            LogApi.d(TAG, "getPracticeDetail mContext is null!");
            return practiceDetail;
        }

        // Unchecked cast; neither the inner lists nor their Question elements are checked here.
        practiceDetail = (ArrayList<ArrayList<Question>>) ToolSharedUtil.getUserObject(mContext, "key_practice_"+type, null);
        return practiceDetail;
    }

    /**
     * tiku保存数据
     *
     * @param mContext
     * @param practiceListDetail
     */
    public void savePracticeListDetail(Context mContext, ArrayList<Question> practiceListDetail, String type) {
        if (mContext == null) {
            LogApi.d(TAG, "savePracticeListDetail mContext is null!");
            return;
        }

        if (practiceListDetail == null) {
            LogApi.d(TAG, "savePracticeListDetail practiceListDetail is null!");
            return;
        }
        LogApi.e(TAG, "savePracticeListDetail practiceListDetail = " + practiceListDetail);
        // The prefix starts with the same "key_practice_" text as savePracticeDetail's, so
        // practice type "list_a" and practice-list type "a" both produce the key
        // "key_practice_list_a".
        ToolSharedUtil.commitUserObject(mContext, "key_practice_list_"+type, practiceListDetail);
    }

    public ArrayList<Question> getPracticeListDetail(Context mContext,String type) {
        ArrayList<Question> practiceListDetail = null;
        if (mContext == null) {
            LogApi.d(TAG, "getPracticeListDetail mContext is null!");
            return practiceListDetail;
        }

        // Returns null for a type that was never saved, since null is the default passed to
        // getUserObject.
        practiceListDetail = (ArrayList<Question>) ToolSharedUtil.getUserObject(mContext, "key_practice_list_" + type, null);
        return practiceListDetail;
    }

    public void saveSpokenDetail(Context mContext, Spoken spokenDetail, String type) {
        if (mContext == null) {
            LogApi.d(TAG, "saveSpokenDetail mContext is null!");
            return;
        }

        if (spokenDetail == null) {
            LogApi.d(TAG, "saveSpokenDetail spokenDetail is null!");
            return;
        }
        LogApi.e(TAG, "saveSpokenDetail spokenDetail = " + spokenDetail);
        // Stored under "key_spoken_" plus the type; getSpokenDetail needs the same type to find
        // it.
        ToolSharedUtil.commitUserObject(mContext, "key_spoken_" + type, spokenDetail);
    }

    public Spoken getSpokenDetail(Context mContext, String type) {
        Spoken spokenDetail = null;
        if (mContext == null) {
            LogApi.d(TAG, "getSpokenDetail mContext is null!");
            return spokenDetail;
        }

        // The cast to Spoken throws if another kind of object was committed under this key.
        spokenDetail = (Spoken) ToolSharedUtil.getUserObject(mContext, "key_spoken_" + type, null);
        return spokenDetail;
    }

    public void saveCompositionDetail(Context mContext, Composition compositionDetail, String type) {
        if (mContext == null) {
            LogApi.d(TAG, "saveCompositionDetail mContext is null!");
            return;
        }

        if (compositionDetail == null) {
            LogApi.d(TAG, "saveCompositionDetail compositionDetail is null!");
            return;
        }
        LogApi.e(TAG, "saveCompositionDetail compositionDetail = " + compositionDetail);
        // Stored under "key_composition_" plus the type; getCompositionDetail needs the same type
        // to find it.
        ToolSharedUtil.commitUserObject(mContext, "key_composition_" + type, compositionDetail);
    }

    public Composition getCompositionDetail(Context mContext, String type) {
        Composition compositionDetail = null;
        if (mContext == null) {
            LogApi.d(TAG, "getCompositionDetail mContext is null!");
            return compositionDetail;
        }

        // Null when nothing was saved for this type or the Context is null.
        compositionDetail = (Composition) ToolSharedUtil.getUserObject(mContext, "key_composition_" + type, null);
        return compositionDetail;
    }

    public void clearObject(Context context) {
        // Passes straight through without a null-Context check; which entries get cleared is
        // decided by ToolSharedUtil.clearObject.
        ToolSharedUtil.clearObject(context);
    }

    public void remove(Context context, String name) {
        // name is the full key string, e.g. "ClassEntity" or "key_write_3", not the type suffix
        // alone.
        ToolSharedUtil.remove(context, name);
    }


}
