/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: the question bank's
 * error reports, the signed-in user's profile, the app version, notices, feedback, the yun-coin
 * centre and the address book.
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class BankRoutes {
    /** Profile fields the app may change, by the key it sends. */
    private static final String[] INFO_FIELDS = {"sex", "nAddress"};

    static void register() {
        writeApk();

        Portal.register("question/addQuestionError", call -> {
            JsonObject me = call.me();
            int questionId = call.num("questionId");
            if (Portal.store.find("questions", "id", questionId) == null) {
                throw new Portal.Refusal("400", "试题不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(me));
            row.addProperty("questionId", questionId);
            row.addProperty("remark", call.need("remark", "请填写反馈内容"));
            row.addProperty("createDate", now());
            Portal.store.add("questionErrors", row);
            return "";
        });

        Portal.register("user/getUserInfo", call -> {
            JsonObject me = call.me();
            return userView(call.str("userId") == null ? me : user(call.str("userId")));
        });
        Portal.register("user/getUserInfoByUid", call -> {
            call.me();
            return userView(user(call.str("userId")));
        });

        Portal.register("user/updateUserName", call -> {
            call.me().addProperty("nickname", call.need("nickname", "姓名不能为空"));
            return "1";
        });
        Portal.register("user/modifyContact", call -> {
            String mobile = call.need("telephone", "电话号码不能为空");
            if (!mobile.matches("1\\d{10}")) {
                throw new Portal.Refusal("400", "请输入正确的手机号码");
            }
            call.me().addProperty("mobile", mobile);
            return "1";
        });
        Portal.register("user/modifyUserInfo", call -> {
            JsonObject me = call.me();
            boolean changed = false;
            for (String key : INFO_FIELDS) {
                String value = call.str(key);
                if (!blank(value)) {
                    me.addProperty(key, value.trim());
                    changed = true;
                }
            }
            if (!changed) {
                throw new Portal.Refusal("400", "没有要修改的信息");
            }
            return "1";
        });

        // The newest version of the app of this kind ("teacher"); no body when the caller has it.
        Portal.register("user/version", call -> {
            JsonObject latest = Portal.store.find("appVersions", "versionCode", call.need("versionCode", "缺少应用类型"));
            if (latest == null || latest.get("versionNumber").getAsInt() <= call.num("versionNumber")) {
                return "";
            }
            return latest;
        });

        Portal.register("user/getNoticeList", call -> {
            call.me();
            List<JsonObject> notices = new ArrayList<JsonObject>(Portal.store.table("notices"));
            notices.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonObject body = new JsonObject();
            body.add("noticeList", array(notices));
            return body;
        });

        Portal.register("user/addUserFeedBack", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(call.me()));
            row.addProperty("content", call.need("content", "内容不能为空！"));
            row.addProperty("createDate", now());
            Portal.store.add("feedbacks", row);
            return "";
        });

        Portal.register("currency/getUserYunCurrencyBalance", call -> {
            int amount = 0;
            for (JsonObject coin : Portal.store.where("coins", "userId", id(call.me()))) {
                amount += coin.get("amount").getAsInt();
            }
            JsonObject body = new JsonObject();
            body.addProperty("amount", amount);
            return body;
        });
        // The statement, newest first, of one month of this year ("month" 1-12) or of all time.
        Portal.register("currency/getCurrencyLaundryList", call -> {
            int month = call.num("month");
            String prefix = month == 0 ? "" : now().substring(0, 5) + (month < 10 ? "0" : "") + month;
            int income = 0;
            int expend = 0;
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject coin : Portal.store.where("coins", "userId", id(call.me()))) {
                String date = coin.get("createDate").getAsString();
                if (!date.startsWith(prefix)) {
                    continue;
                }
                int amount = coin.get("amount").getAsInt();
                if (amount > 0) {
                    income += amount;
                } else {
                    expend -= amount;
                }
                JsonObject item = new JsonObject();
                item.addProperty("count", amount);
                item.addProperty("remark", Portal.store.coinRemark(coin.get("type").getAsString()));
                item.addProperty("createDate", date);
                items.add(item);
            }
            items.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonObject body = new JsonObject();
            body.addProperty("income", income);
            body.addProperty("expend", expend);
            body.add("list", array(items));
            return body;
        });

        // The other teachers of the classes the signed-in user belongs to, of one subject.
        Portal.register("user/searchMyTecher", call -> {
            JsonObject me = call.me();
            String subjectType = call.str("subjectType");
            List<JsonObject> teachers = new ArrayList<JsonObject>();
            for (JsonObject member : classmates(me, "teacher")) {
                JsonObject clazz = Portal.store.find("classes", "id", member.get("classId").getAsString());
                for (JsonObject course : Portal.store.where("userCurriculums", "userId", member.get("userId").getAsString())) {
                    if (subjectType != null && !subjectType.equals(str(course, "subjectType"))) {
                        continue;
                    }
                    JsonObject teacher = user(member.get("userId").getAsString());
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", id(teacher));
                    row.addProperty("nickName", str(teacher, "nickname"));
                    row.addProperty("schoolName", str(teacher, "schoolName"));
                    row.addProperty("subjectType", str(course, "subjectType"));
                    row.addProperty("grade", str(clazz, "grade"));
                    row.addProperty("className", str(clazz, "className"));
                    teachers.add(row);
                    break;
                }
            }
            return listed(call, "teacherList", teachers);
        });
        // The students of the classes the signed-in user belongs to, class by class.
        Portal.register("user/searchUserInfoList", call -> {
            List<JsonObject> students = new ArrayList<JsonObject>();
            for (JsonObject member : classmates(call.me(), "student")) {
                JsonObject clazz = Portal.store.find("classes", "id", member.get("classId").getAsString());
                JsonObject student = user(member.get("userId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", id(student));
                row.addProperty("nickname", str(student, "nickname"));
                row.addProperty("aliyunAddr", str(student, "headUrl"));
                row.addProperty("classId", member.get("classId").getAsString());
                row.addProperty("className", str(clazz, "className"));
                students.add(row);
            }
            return listed(call, "userList", students);
        });

        // The parents bound to the signed-in user.
        Portal.register("user/searchFamily", call -> {
            List<JsonObject> parents = new ArrayList<JsonObject>();
            for (JsonObject family : Portal.store.where("families", "userId", id(call.me()))) {
                JsonObject parent = user(family.get("parentId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", id(parent));
                row.addProperty("nickname", str(parent, "nickname"));
                row.addProperty("relation", str(family, "relation"));
                parents.add(row);
            }
            return listed(call, "faList", parents);
        });
        // Binds the parent account with this ebag number to the signed-in user.
        Portal.register("user/bingdingParent", call -> {
            JsonObject me = call.me();
            JsonObject parent = Portal.store.find("users", "userAccount", call.need("eeNum", "书包号不能为空"));
            if (parent == null || !"parent".equals(str(parent, "roleCode"))) {
                throw new Portal.Refusal("400", "该书包号不是家长账号");
            }
            for (JsonObject family : Portal.store.where("families", "userId", id(me))) {
                if (family.get("parentId").getAsInt() == id(parent)) {
                    throw new Portal.Refusal("400", "该家长已绑定");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(me));
            row.addProperty("parentId", id(parent));
            row.addProperty("relation", call.need("relation", "关系不能为空"));
            row.addProperty("createDate", now());
            Portal.store.add("families", row);
            return "";
        });
    }

    /** A user's profile as others may see it (no token, no password). */
    static JsonObject userView(JsonObject user) {
        JsonObject view = new JsonObject();
        view.addProperty("id", id(user));
        view.addProperty("userId", id(user));
        view.addProperty("eeNo", str(user, "userAccount"));
        for (String key : new String[] {"nickname", "userAccount", "roleCode", "sex", "mobile", "nAddress", "headUrl", "schoolName"}) {
            view.addProperty(key, str(user, key));
        }
        return view;
    }

    private static JsonObject user(String id) {
        JsonObject user = id == null ? null : Portal.store.find("users", "id", id);
        if (user == null) {
            throw new Portal.Refusal("400", "用户不存在");
        }
        return user;
    }

    /** Class memberships of the given role in the classes the user belongs to (the user left out). */
    private static List<JsonObject> classmates(JsonObject me, String roleCode) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject mine : Portal.store.where("classMembers", "userId", id(me))) {
            for (JsonObject member : Portal.store.where("classMembers", "classId", mine.get("classId").getAsString())) {
                JsonObject user = Portal.store.find("users", "id", member.get("userId").getAsString());
                if (user != null && user != me && roleCode.equals(str(member, "roleCode")) && !found.contains(member)) {
                    found.add(member);
                }
            }
        }
        return found;
    }

    /** One page ("page" from 1, "pageSize", else 10) of the rows under the given key, with their total. */
    private static JsonObject listed(Call call, String key, List<JsonObject> rows) {
        JsonObject body = new JsonObject();
        body.add(key, page(call, rows, 10));
        body.addProperty("total", rows.size());
        return body;
    }

    /** Puts the installer named by the newest app version into the OSS folder, where the app downloads it from. */
    private static void writeApk() {
        for (JsonObject version : Portal.store.table("appVersions")) {
            String url = version.get("url").getAsString();
            try {
                // The file written holds only a short line of text with the version number, not an
                // installable Android package as a real update download would, so the app can
                // fetch it but installing it cannot succeed.
                Files.write(ossFile(url).toPath(), ("stand-in installer " + version.get("versionNumber").getAsString()).getBytes("UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("cannot write " + url, e);
            }
        }
    }
}
