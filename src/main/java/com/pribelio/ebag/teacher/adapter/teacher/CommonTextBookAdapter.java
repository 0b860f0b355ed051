package com.pribelio.ebag.teacher.adapter.teacher;

/**
 * 常用课本的适配器。TeacherLearningCenterFragment only declares a field of this type and never
 * creates or calls it, so the class has no members.
 */
public class CommonTextBookAdapter {
}
