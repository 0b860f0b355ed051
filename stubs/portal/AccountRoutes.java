/*
 * Part of the portal stand-in (see Portal): accounts (sign in by password or by a QQ/Weibo/WeChat
 * id, register, SMS codes, reset a password), the courses a teacher teaches, and the reference data
 * of the basedata/* calls. Tables: "users" (id, loginId, userAccount = the 8-digit 书包号 10000000 +
 * id, mobile, password, nickname, roleCode, userType, sex, headUrl, token, thirdType, unionid) and
 * "userCurriculums" (the MyCourse rows of each userId); from seed.json: "curriculum" (textbook
 * versions > grades > subjects > volumes > units > chapters, each node a CurriculumVoList whose id
 * is the bookTocId) and "basedata" (rows of each keyGroup).
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        Portal.register("user/login", call -> {
            String thirdType = call.str("thirdType");
            if (thirdType != null && call.str("loginId") == null) {
                // 第三方登录: an id not bound to an account yet gets a body without token
                JsonObject user = thirdUser(thirdType, call.str("unionid"));
                return user == null ? new JsonObject() : signIn(user);
            }
            JsonObject user = account(call.need("loginId", "账号不能为空"));
            if (user == null) {
                throw new Portal.Refusal("400", "账号不存在");
            }
            if (!user.get("password").getAsString().equals(call.str("password"))) {
                throw new Portal.Refusal("400", "密码错误");
            }
            return signIn(user);
        });

        Portal.register("user/checkUserIsExist", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("result", account(call.need("loginId", "账号不能为空")) != null);
            return body;
        });

        // No SMS gateway: the code made here is handed back in the reply, where the app checks it.
        Portal.register("user/sendSmsCode", call -> {
            String phone = call.need("accountNum", "手机号码不能为空");
            if (!phone.matches("1\\d{10}")) {
                throw new Portal.Refusal("400", "请输入正确的手机号码！");
            }
            JsonObject body = new JsonObject();
            body.addProperty("verifyCode", String.format("%06d", RANDOM.nextInt(1000000)));
            return body;
        });

        // A new account (by phone, or by a QQ/Weibo/WeChat id), or an existing one bound to such an id.
        Portal.register("user/registerUser", call -> {
            String password = call.need("password", "密码不能为空");
            String thirdType = call.str("thirdType");
            String loginId = thirdType == null ? call.need("loginId", "账号不能为空！") : call.str("loginId");
            String unionid = call.str("unionid");
            if (thirdType != null && thirdUser(thirdType, unionid) != null) {
                throw new Portal.Refusal("400", "该账号已绑定云书包账号");
            }
            JsonObject user = loginId == null ? null : account(loginId);
            if (user != null && thirdType == null) {
                throw new Portal.Refusal("400", "该手机号已被注册！");
            }
            if (thirdType != null && loginId != null) { // 绑定已有账号
                if (user == null || !user.get("password").getAsString().equals(password)) {
                    throw new Portal.Refusal("400", "账号或密码错误");
                }
            } else {
                user = new JsonObject();
                for (String key : new String[] {"loginId", "nickname", "roleCode", "userType", "sex", "headUrl"}) {
                    user.addProperty(key, call.str(key));
                }
                user.addProperty("password", password);
                user.addProperty("mobile", loginId);
                Portal.store.add("users", user);
                user.addProperty("userAccount", String.valueOf(10000000 + id(user)));
            }
            if (thirdType != null) {
                user.addProperty("thirdType", thirdType);
                user.addProperty("unionid", unionid);
            }
            return signIn(user);
        });

        Portal.register("user/resetPassword", call -> {
            JsonObject user = account(call.need("phone", "手机号码不能为空"));
            if (user == null) {
                throw new Portal.Refusal("400", "请检查该用户是否注册！");
            }
            user.addProperty("password", call.need("password", "密码不能为空"));
            return "";
        });

        Portal.register("user/getUserCurriculum", call ->
                array(Portal.store.where("userCurriculums", "userId", id(call.me()))));

        // 添加任课老师: the courses of the teacher whose account number (书包号) is userAccount.
        Portal.register("user/getUserCurriculumByAccount", call -> {
            JsonObject user = Portal.store.find("users", "userAccount", call.need("userAccount", "请输入书包号"));
            if (user == null || !"teacher".equals(str(user, "roleCode"))) {
                throw new Portal.Refusal("400", "该老师不存在");
            }
            return array(Portal.store.where("userCurriculums", "userId", id(user)));
        });

        Portal.register("user/insertUserCurriculum", call -> {
            JsonObject me = call.me();
            String bookTocId = call.need("bookTocId", "请选择学期");
            for (JsonObject course : Portal.store.where("userCurriculums", "userId", id(me))) {
                if (bookTocId.equals(course.get("bookTocId").getAsString())) {
                    throw new Portal.Refusal("400", "该课程已添加");
                }
            }
            JsonObject course = new JsonObject();
            course.addProperty("userId", id(me));
            course.addProperty("curriculumId", Integer.parseInt(bookTocId));
            for (String key : new String[] {"bookTocId", "bookTocRemark", "curriculumType", "grade", "gradeName", "subjectType"}) {
                course.addProperty(key, call.str(key));
            }
            course.addProperty("createDate", now());
            return Portal.store.add("userCurriculums", course);
        });

        Portal.register("user/deleteUserCurriculum", call -> {
            JsonObject course = Portal.store.find("userCurriculums", "id", call.num("id"));
            if (course == null || course.get("userId").getAsInt() != id(call.me())) {
                throw new Portal.Refusal("400", "课程不存在");
            }
            Portal.store.table("userCurriculums").remove(course);
            return "";
        });

        Portal.register("basedata/getCurriculumList", call -> array(Portal.store.table("curriculum")));

        // {"grade": [rows], "course_type": [rows], ...} for the groups asked ("grade,course_type").
        Portal.register("basedata/getBaseDataOfGorups", call -> {
            JsonObject body = new JsonObject();
            for (String group : call.need("groups", "缺少groups").split(",")) {
                body.add(group.trim(), array(Portal.store.where("basedata", "keyGroup", group.trim())));
            }
            return body;
        });
    }

    /** The account of a login id: a phone number (loginId) or an account number (userAccount). */
    static JsonObject account(String loginId) {
        JsonObject user = Portal.store.find("users", "loginId", loginId);
        return user != null ? user : Portal.store.find("users", "userAccount", loginId);
    }

    private static JsonObject thirdUser(String thirdType, String unionid) {
        for (JsonObject user : Portal.store.where("users", "unionid", unionid)) {
            if (thirdType.equals(user.get("thirdType").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Gives the user a new token (the one of the app's later calls) and returns the user as signed in. */
    private static JsonObject signIn(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        return user;
    }
}
