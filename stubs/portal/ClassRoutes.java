/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: classes (clazz/*)
 * and schools (school/*).
 *
 * Tables: "classes" (id, className, grade, remark, schoolId, schoolName, teacherId = the creator,
 * name = the creator's nickname, teacherCode, studentCode, createDate) and "classMembers"
 * (classId, userId, roleCode: teacher / student / parent). A class as the app reads it
 * (bean/ClazzList) is built by clazzView. Also "classDynamics" (notices type 1, events type 3),
 * "classTopics" with "classComments" (disId 0: a comment; else the comment replied to) and
 * "classTopicLikes", "classPhotos", "classCourses" (a class's 5 x 7 timetable) and "schools".
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class ClassRoutes {
    private static final Random RANDOM = new Random();

    static void register() {
        Portal.register("clazz/createClazz", call -> {
            JsonObject me = call.me();
            String className = call.need("className", "请填写班级名称");
            JsonObject school = Portal.store.find("schools", "id", call.need("schoolId", "请选择学校"));
            if (school == null) {
                throw new Portal.Refusal("400", "学校不存在");
            }
            JsonObject clazz = new JsonObject();
            clazz.addProperty("className", className);
            clazz.addProperty("grade", call.need("grade", "请选择年级"));
            clazz.addProperty("remark", call.str("remark"));
            clazz.addProperty("schoolId", id(school));
            clazz.addProperty("schoolName", school.get("schoolName").getAsString());
            clazz.addProperty("teacherId", id(me));
            clazz.addProperty("name", str(me, "nickname"));
            clazz.addProperty("teacherCode", newCode());
            clazz.addProperty("studentCode", newCode());
            clazz.addProperty("createDate", now());
            Portal.store.add("classes", clazz);
            addMember(id(clazz), me);
            for (int weekNo = 1; weekNo <= 5; weekNo++) {
                for (int count = 1; count <= 7; count++) {
                    JsonObject course = new JsonObject();
                    course.addProperty("classId", id(clazz));
                    course.addProperty("weekNo", weekNo);
                    course.addProperty("count", count);
                    course.addProperty("courseName", "");
                    Portal.store.add("classCourses", course);
                }
            }
            return clazzView(clazz);
        });
        Portal.Route myClasses = call -> {
            JsonObject result = new JsonObject();
            result.add("clazzList", page(call, myClasses(call.me(), call.str("grade"))));
            return result;
        };
        Portal.register("clazz/searchMyClassDetail", myClasses);
        Portal.register("clazz/searchMyClassList", myClasses);
        // 凭邀请码加入班级：老师邀请码或学生邀请码 (字段 teacherCode 或 studentCode)，以自己的角色加入
        Portal.register("clazz/joinClass", call -> {
            JsonObject me = call.me();
            String code = call.str("teacherCode") != null ? call.str("teacherCode") : call.str("studentCode");
            code = code == null ? "" : code.trim();
            JsonObject clazz = Portal.store.find("classes", "teacherCode", code);
            if (clazz == null) {
                clazz = Portal.store.find("classes", "studentCode", code);
            }
            if (clazz == null) {
                throw new Portal.Refusal("400", "邀请码无效");
            }
            if (member(id(clazz), id(me)) != null) {
                throw new Portal.Refusal("400", "你已经加入该班级");
            }
            addMember(id(clazz), me);
            return clazzView(clazz);
        });
        // 添加任课老师: a teacher (teacherId) joins the class to teach one of their courses (curriculumId).
        Portal.register("clazz/addCourseInstructor", call -> {
            JsonObject clazz = myClass(call);
            JsonObject teacher = Portal.store.find("users", "id", call.num("teacherId"));
            boolean teaches = false;
            for (JsonObject course : Portal.store.where("userCurriculums", "userId", call.num("teacherId"))) {
                teaches |= course.get("curriculumId").getAsInt() == call.num("curriculumId");
            }
            if (teacher == null || !teaches) {
                throw new Portal.Refusal("400", "该老师没有这门课程");
            }
            if (member(id(clazz), id(teacher)) != null) {
                throw new Portal.Refusal("400", "该老师已在班级中");
            }
            addMember(id(clazz), teacher);
            return "";
        });
        Portal.register("clazz/getUserListByClassId", call -> {
            JsonObject clazz = myClass(call);
            JsonObject result = new JsonObject();
            result.add("userList", page(call, members(id(clazz), null)));
            return result;
        });
        Portal.register("clazz/getClassInfoById", call -> {
            JsonObject clazz = myClass(call);
            int id = id(clazz);
            JsonObject result = new JsonObject();
            result.add("clazzVo", clazzView(clazz));
            result.add("teacherList", array(members(id, "teacher")));
            result.add("userList", array(members(id, null)));
            return result;
        });

        // 班级动态：type 1 公告通知，3 班级事件
        Portal.register("clazz/addDynamicMessage", call -> {
            JsonObject clazz = myClass(call);
            JsonObject dynamic = new JsonObject();
            dynamic.addProperty("classId", id(clazz));
            dynamic.addProperty("type", call.num("type"));
            dynamic.addProperty("content", call.need("content", "内容不能为空"));
            dynamic.addProperty("createBy", id(call.me()));
            dynamic.addProperty("createDate", now());
            return Portal.store.add("classDynamics", dynamic);
        });
        Portal.register("clazz/dynamic", call -> {
            JsonObject clazz = myClass(call);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject dynamic : Portal.store.where("classDynamics", "classId", id(clazz))) {
                if (call.str("type") == null || call.num("type") == dynamic.get("type").getAsInt()) {
                    found.add(0, withAuthor(dynamic, "createBy", "nickName"));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("classId", id(clazz));
            result.addProperty("totalCount", found.size());
            int size = call.num("pageSize");
            result.addProperty("totalPages", size <= 0 ? 1 : (found.size() + size - 1) / size);
            result.add("dynamicList", page(call, found));
            return result;
        });

        // 班级话题 (bean/ClassTalk)，评论与回复 (bean/Comment)，点赞
        Portal.register("clazz/publish", call -> {
            JsonObject clazz = myClass(call);
            String content = call.str("content");
            String urlList = call.str("urlList");
            if (blank(content) && (urlList == null || urlList.length() <= 2)) {
                throw new Portal.Refusal("400", "至少发表一种内容");
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("classId", id(clazz));
            topic.addProperty("content", content == null ? "" : content.trim());
            topic.addProperty("urlList", urlList == null ? "" : urlList);
            topic.addProperty("userId", id(call.me()));
            topic.addProperty("createBy", call.me().get("id").getAsString());
            topic.addProperty("createDate", now());
            return Portal.store.add("classTopics", topic);
        });
        Portal.register("clazz/message", call -> {
            JsonObject clazz = myClass(call);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject topic : Portal.store.where("classTopics", "classId", id(clazz))) {
                JsonObject view = withAuthor(topic, "userId", "nickName");
                view.addProperty("likeCount", Portal.store.where("classTopicLikes", "subjectId", id(topic)).size());
                view.add("disList", comments(id(topic), 0));
                found.add(0, view);
            }
            JsonObject result = new JsonObject();
            result.add("messageList", page(call, found));
            return result;
        });
        Portal.register("clazz/subMessage", call -> comment(call, 0));
        Portal.register("clazz/replySubmessage", call -> {
            JsonObject parent = Portal.store.find("classComments", "id", call.need("disId", "请选择评论"));
            if (parent == null || parent.get("disId").getAsInt() != 0) {
                throw new Portal.Refusal("400", "评论不存在");
            }
            return comment(call, id(parent));
        });
        Portal.register("clazz/deleteReply", call -> {
            JsonObject me = call.me();
            JsonObject comment = Portal.store.find("classComments", "id", call.need("id", "请选择评论"));
            if (comment == null) {
                throw new Portal.Refusal("400", "评论不存在");
            }
            JsonObject topic = Portal.store.find("classTopics", "id", comment.get("subjectId").getAsInt());
            if (comment.get("replyBy").getAsInt() != id(me)
                    && (topic == null || topic.get("userId").getAsInt() != id(me))) {
                throw new Portal.Refusal("400", "只能删除自己的评论或自己话题下的评论");
            }
            Portal.store.table("classComments").remove(comment);
            Portal.store.table("classComments").removeAll(Portal.store.where("classComments", "disId", id(comment)));
            return "1";
        });
        Portal.register("clazz/addClassSubjectLike", call -> {
            JsonObject me = call.me();
            JsonObject topic = topic(call);
            for (JsonObject like : Portal.store.where("classTopicLikes", "subjectId", id(topic))) {
                if (like.get("userId").getAsInt() == id(me)) {
                    throw new Portal.Refusal("400", "你已经赞过了");
                }
            }
            JsonObject like = new JsonObject();
            like.addProperty("subjectId", id(topic));
            like.addProperty("userId", id(me));
            return Portal.store.add("classTopicLikes", like);
        });

        // 班级相册：uri 是逗号分隔的图片地址，只有上传者能删除
        Portal.register("clazz/addClassPhoto", call -> {
            JsonObject clazz = myClass(call);
            JsonObject photo = new JsonObject();
            photo.addProperty("classId", id(clazz));
            photo.addProperty("content", call.str("content"));
            photo.addProperty("uri", call.need("uri", "至少选择一张照片"));
            photo.addProperty("createBy", call.me().get("id").getAsString());
            photo.addProperty("createDate", now());
            return Portal.store.add("classPhotos", photo);
        });
        Portal.register("clazz/getClassPhotoListByClassId", call -> {
            JsonObject clazz = myClass(call);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject photo : Portal.store.where("classPhotos", "classId", id(clazz))) {
                found.add(0, withAuthor(photo, "createBy", "nickname"));
            }
            JsonObject result = new JsonObject();
            result.add("list", page(call, found));
            return result;
        });
        Portal.register("clazz/deleteClassPhoto", call -> {
            JsonObject photo = Portal.store.find("classPhotos", "id", call.need("id", "请选择照片"));
            if (photo == null) {
                throw new Portal.Refusal("400", "照片不存在");
            }
            if (!photo.get("createBy").getAsString().equals(call.me().get("id").getAsString())) {
                throw new Portal.Refusal("400", "只能删除自己上传的照片");
            }
            Portal.store.table("classPhotos").remove(photo);
            return "1";
        });

        // 课程表：每班周一到周五各 7 节，建班时生成，按星期、节次排列
        Portal.register("clazz/getCourseList", call -> {
            JsonObject clazz = myClass(call);
            JsonObject result = new JsonObject();
            result.add("courseList", array(Portal.store.where("classCourses", "classId", id(clazz))));
            return result;
        });
        Portal.register("clazz/updateCourse", call -> {
            JsonObject course = Portal.store.find("classCourses", "id", call.need("id", "请选择课程"));
            if (course == null || member(course.get("classId").getAsInt(), id(call.me())) == null) {
                throw new Portal.Refusal("400", "课程不存在");
            }
            course.addProperty("courseName", call.need("courseName", "请选择课程"));
            return course;
        });

        // 省市区，供选择学校
        Portal.register("basedata/getBaseDataOfArea", call -> array(Portal.store.table("areas")));
        // 学校：按省、市、区筛选 (各字段不传则不限)
        Portal.register("school/getSchoolList", call -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject school : Portal.store.table("schools")) {
                if (same(call, school, "province") && same(call, school, "city") && same(call, school, "county")) {
                    found.add(school);
                }
            }
            JsonObject result = new JsonObject();
            result.add("schoolList", page(call, found));
            return result;
        });
        Portal.register("school/createSchool", call -> {
            call.me();
            JsonObject school = new JsonObject();
            school.addProperty("schoolName", call.need("schoolName", "请输入学校名称"));
            school.addProperty("phase", call.need("phase", "请选择学习阶段"));
            for (String key : new String[] {"province", "city", "county"}) {
                school.addProperty(key, call.str(key));
            }
            return Portal.store.add("schools", school);
        });
    }

    /** The topic named by the field subjectId, in a class the signed-in user belongs to. */
    private static JsonObject topic(Call call) {
        JsonObject topic = Portal.store.find("classTopics", "id", call.need("subjectId", "请选择话题"));
        if (topic == null || member(topic.get("classId").getAsInt(), id(call.me())) == null) {
            throw new Portal.Refusal("400", "话题不存在");
        }
        return topic;
    }

    /** Adds a comment on a topic (disId 0) or a reply to the comment disId, to the user userId. */
    private static Object comment(Call call, int disId) {
        JsonObject me = call.me();
        JsonObject topic = topic(call);
        JsonObject to = Portal.store.find("users", "id", call.need("userId", "请选择回复的人"));
        JsonObject comment = new JsonObject();
        comment.addProperty("subjectId", id(topic));
        comment.addProperty("disId", disId);
        comment.addProperty("replyBy", id(me));
        comment.addProperty("userId", to == null ? 0 : id(to));
        comment.addProperty("replyContent", call.need("replyContent", "评论不能为空"));
        comment.addProperty("createDate", now());
        return Portal.store.add("classComments", comment);
    }

    /** The comments of a topic (disId 0) or the replies to a comment, oldest first, as bean/Comment. */
    private static JsonArray comments(int subjectId, int disId) {
        JsonArray found = new JsonArray();
        for (JsonObject comment : Portal.store.where("classComments", "subjectId", subjectId)) {
            if (comment.get("disId").getAsInt() == disId) {
                JsonObject view = comment.deepCopy();
                JsonObject by = Portal.store.find("users", "id", comment.get("replyBy").getAsInt());
                JsonObject to = Portal.store.find("users", "id", comment.get("userId").getAsInt());
                view.addProperty("replyName", by == null ? null : str(by, "nickname"));
                view.addProperty("userName", to == null ? null : str(to, "nickname"));
                view.addProperty("content", str(comment, "replyContent"));
                view.add("items", disId == 0 ? comments(subjectId, id(comment)) : new JsonArray());
                found.add(view);
            }
        }
        return found;
    }

    /** A copy of a row with the name (under nameKey) and head image of the user in its field userKey. */
    private static JsonObject withAuthor(JsonObject row, String userKey, String nameKey) {
        JsonObject view = row.deepCopy();
        JsonObject user = Portal.store.find("users", "id", row.get(userKey).getAsString());
        view.addProperty(nameKey, user == null ? null : str(user, "nickname"));
        view.addProperty("headUrl", user == null ? null : str(user, "headUrl"));
        return view;
    }

    /** The class named by the field classId, which the signed-in user must belong to. */
    static JsonObject myClass(Call call) {
        JsonObject me = call.me();
        JsonObject clazz = Portal.store.find("classes", "id", call.need("classId", "请选择班级"));
        if (clazz == null || member(id(clazz), id(me)) == null) {
            throw new Portal.Refusal("400", "你不是该班级的成员");
        }
        return clazz;
    }

    /** The classes a user belongs to (all of them when grade is blank), newest first. */
    static List<JsonObject> myClasses(JsonObject user, String grade) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : Portal.store.where("classMembers", "userId", id(user))) {
            JsonObject clazz = Portal.store.find("classes", "id", m.get("classId").getAsInt());
            if (clazz != null && (blank(grade) || grade.equals(str(clazz, "grade")))) {
                found.add(0, clazzView(clazz));
            }
        }
        return found;
    }

    /** A class as the app reads it (bean/ClazzList): the row with its students and teachers. */
    static JsonObject clazzView(JsonObject clazz) {
        JsonObject view = clazz.deepCopy();
        int id = id(clazz);
        JsonArray students = array(members(id, "student"));
        view.addProperty("stuCount", students.size());
        view.add("studentList", students);
        view.add("ctList", array(members(id, "teacher")));
        return view;
    }

    /** The members of a class with the given role (all when null), as bean/CtList reads them. */
    static List<JsonObject> members(int classId, String roleCode) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : Portal.store.where("classMembers", "classId", classId)) {
            if (roleCode == null || roleCode.equals(str(m, "roleCode"))) {
                JsonObject user = Portal.store.find("users", "id", m.get("userId").getAsInt());
                if (user != null) {
                    JsonObject view = new JsonObject();
                    view.addProperty("id", id(user));
                    view.addProperty("classId", classId);
                    view.addProperty("nickname", str(user, "nickname"));
                    view.addProperty("headUrl", str(user, "headUrl"));
                    view.addProperty("roleCode", str(m, "roleCode"));
                    view.addProperty("roleName", roleName(str(m, "roleCode")));
                    found.add(view);
                }
            }
        }
        return found;
    }

    static JsonObject member(int classId, int userId) {
        for (JsonObject m : Portal.store.where("classMembers", "classId", classId)) {
            if (m.get("userId").getAsInt() == userId) {
                return m;
            }
        }
        return null;
    }

    private static void addMember(int classId, JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("classId", classId);
        m.addProperty("userId", id(user));
        String role = str(user, "roleCode");
        m.addProperty("roleCode", role.isEmpty() ? "teacher" : role);
        Portal.store.add("classMembers", m);
    }

    private static String roleName(String roleCode) {
        return "teacher".equals(roleCode) ? "老师" : "parent".equals(roleCode) ? "家长" : "学生";
    }

    /** A new six-digit invite code that no class has yet. */
    private static String newCode() {
        while (true) {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            if (Portal.store.find("classes", "teacherCode", code) == null
                    && Portal.store.find("classes", "studentCode", code) == null) {
                return code;
            }
        }
    }
}
