package com.pribelio.ebag.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user and course that WelcomeActivity reads back to choose the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    @Test
    public void storedUserAndCourseReadBackUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtil storage = StorageUtil.getInstance();
        UserEntity user = new UserEntity();
        user.setUserId(7);
        user.setRole("2");
        user.setToken("token-7");
        storage.saveUserEntity(context, user);
        MyCourse course = new MyCourse();
        course.setCurriculumId(3);
        storage.saveCourseEntity(context, course);

        assertEquals("2", storage.getUserEntity(context).getRole());
        assertEquals(7, storage.getUserId(context));
        assertEquals("token-7", storage.getJsonToken(context));
        assertEquals(3, storage.getCourseEntity(context).getCurriculumId());

        storage.clearObject(context);
        assertNull(storage.getUserEntity(context));
        assertNull(storage.getToken(context));
        assertEquals(0, storage.getUserId(context));
        assertNull(storage.getCourseEntity(context));
    }
}
