/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: classes (clazz/*)
 * and schools (school/*).
 *
 * Tables: "classes" (id, className, grade, remark, schoolId, schoolName, teacherId = the creator,
 * name = the creator's nickname, teacherCode, studentCode, createDate) and "classMembers"
 * (classId, userId, roleCode: teacher / student / parent). A class as the app reads it
 * (bean/ClazzList) is built by clazzView.
 */
package portal;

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
            clazz.addProperty("schoolId", school.get("id").getAsInt());
            clazz.addProperty("schoolName", school.get("schoolName").getAsString());
            clazz.addProperty("teacherId", me.get("id").getAsInt());
            clazz.addProperty("name", str(me, "nickname"));
            clazz.addProperty("teacherCode", newCode());
            clazz.addProperty("studentCode", newCode());
            clazz.addProperty("createDate", Store.now());
            Portal.store.add("classes", clazz);
            addMember(clazz.get("id").getAsInt(), me);
            return clazzView(clazz);
        });
        Portal.Route myClasses = call -> {
            JsonObject result = new JsonObject();
            result.add("clazzList", page(call, myClasses(call.me(), call.str("grade"))));
            return result;
        };
        Portal.register("clazz/searchMyClassDetail", myClasses);
        Portal.register("clazz/searchMyClassList", myClasses);
        // 凭邀请码加入班级：老师邀请码 (teacherCode) 或学生邀请码 (studentCode)，以自己的角色加入
        Portal.register("clazz/joinClass", call -> {
            JsonObject me = call.me();
            String teacherCode = call.str("teacherCode");
            String studentCode = call.str("studentCode");
            JsonObject clazz = null;
            if (teacherCode != null && !teacherCode.trim().isEmpty()) {
                clazz = Portal.store.find("classes", "teacherCode", teacherCode.trim());
            } else if (studentCode != null && !studentCode.trim().isEmpty()) {
                clazz = Portal.store.find("classes", "studentCode", studentCode.trim());
            }
            if (clazz == null) {
                throw new Portal.Refusal("400", "邀请码无效");
            }
            if (member(clazz.get("id").getAsInt(), me.get("id").getAsInt()) != null) {
                throw new Portal.Refusal("400", "你已经加入该班级");
            }
            addMember(clazz.get("id").getAsInt(), me);
            return clazzView(clazz);
        });
        Portal.register("clazz/getUserListByClassId", call -> {
            JsonObject clazz = myClass(call);
            JsonObject result = new JsonObject();
            result.add("userList", page(call, members(clazz.get("id").getAsInt(), null)));
            return result;
        });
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

    /** The class named by the field classId, which the signed-in user must belong to. */
    static JsonObject myClass(Call call) {
        JsonObject me = call.me();
        JsonObject clazz = Portal.store.find("classes", "id", call.need("classId", "请选择班级"));
        if (clazz == null || member(clazz.get("id").getAsInt(), me.get("id").getAsInt()) == null) {
            throw new Portal.Refusal("400", "你不是该班级的成员");
        }
        return clazz;
    }

    /** The classes a user belongs to (all of them when grade is blank), newest first. */
    static List<JsonObject> myClasses(JsonObject user, String grade) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : Portal.store.where("classMembers", "userId", user.get("id").getAsInt())) {
            JsonObject clazz = Portal.store.find("classes", "id", m.get("classId").getAsInt());
            if (clazz != null && (grade == null || grade.trim().isEmpty() || grade.equals(str(clazz, "grade")))) {
                found.add(0, clazzView(clazz));
            }
        }
        return found;
    }

    /** A class as the app reads it (bean/ClazzList): the row with its students and teachers. */
    static JsonObject clazzView(JsonObject clazz) {
        JsonObject view = clazz.deepCopy();
        int id = clazz.get("id").getAsInt();
        JsonArray students = Store.array(members(id, "student"));
        view.addProperty("stuCount", students.size());
        view.add("studentList", students);
        view.add("ctList", Store.array(members(id, "teacher")));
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
                    view.addProperty("id", user.get("id").getAsInt());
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
        m.addProperty("userId", user.get("id").getAsInt());
        String role = str(user, "roleCode");
        m.addProperty("roleCode", role == null || role.isEmpty() ? "teacher" : role);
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

    /** One page of rows, by the fields page (from 1) and pageSize (all rows when absent). */
    static JsonArray page(Call call, List<JsonObject> rows) {
        int size = call.num("pageSize");
        int from = size <= 0 ? 0 : (Math.max(call.num("page"), 1) - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        return Store.array(from >= to ? new ArrayList<JsonObject>() : rows.subList(from, to));
    }

    /** Whether a row has the value the call gives for a field (any value when the call gives none). */
    private static boolean same(Call call, JsonObject row, String key) {
        String wanted = call.str(key);
        return wanted == null || wanted.isEmpty() || wanted.equals(str(row, key));
    }

    static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }
}
