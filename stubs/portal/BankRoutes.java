/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: the question bank's
 * error reports, the signed-in user's profile, the app version, notices, feedback, the yun-coin
 * centre and the address book.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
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
            row.addProperty("userId", me.get("id").getAsInt());
            row.addProperty("questionId", questionId);
            row.addProperty("remark", call.need("remark", "请填写反馈内容"));
            row.addProperty("createDate", Store.now());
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
                if (value != null && !value.trim().isEmpty()) {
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
            body.add("noticeList", Store.array(notices));
            return body;
        });

        Portal.register("user/addUserFeedBack", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("userId", call.me().get("id").getAsInt());
            row.addProperty("content", call.need("content", "内容不能为空！"));
            row.addProperty("createDate", Store.now());
            Portal.store.add("feedbacks", row);
            return "";
        });

        Portal.register("currency/getUserYunCurrencyBalance", call -> {
            int amount = 0;
            for (JsonObject coin : Portal.store.where("coins", "userId", call.me().get("id").getAsInt())) {
                amount += coin.get("amount").getAsInt();
            }
            JsonObject body = new JsonObject();
            body.addProperty("amount", amount);
            return body;
        });
        // The statement, newest first, of one month of this year ("month" 1-12) or of all time.
        Portal.register("currency/getCurrencyLaundryList", call -> {
            int month = call.num("month");
            String prefix = month == 0 ? "" : Store.now().substring(0, 5) + (month < 10 ? "0" : "") + month;
            int income = 0;
            int expend = 0;
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject coin : Portal.store.where("coins", "userId", call.me().get("id").getAsInt())) {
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
                item.addProperty("remark", coinRemark(coin.get("type").getAsString()));
                item.addProperty("createDate", date);
                items.add(item);
            }
            items.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonObject body = new JsonObject();
            body.addProperty("income", income);
            body.addProperty("expend", expend);
            body.add("list", Store.array(items));
            return body;
        });

        // The other teachers of the classes the signed-in user belongs to, of one subject.
        Portal.register("user/searchMyTecher", call -> {
            JsonObject me = call.me();
            String subjectType = call.str("subjectType");
            JsonArray teachers = new JsonArray();
            for (JsonObject member : classmates(me, "teacher")) {
                JsonObject clazz = Portal.store.find("classes", "id", member.get("classId").getAsString());
                for (JsonObject course : Portal.store.where("userCurriculums", "userId", member.get("userId").getAsString())) {
                    if (subjectType != null && !subjectType.equals(str(course, "subjectType"))) {
                        continue;
                    }
                    JsonObject teacher = user(member.get("userId").getAsString());
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", teacher.get("id").getAsInt());
                    row.addProperty("nickName", str(teacher, "nickname"));
                    row.addProperty("schoolName", str(teacher, "schoolName"));
                    row.addProperty("subjectType", str(course, "subjectType"));
                    row.addProperty("grade", str(clazz, "grade"));
                    row.addProperty("className", str(clazz, "className"));
                    teachers.add(row);
                    break;
                }
            }
            return page(call, "teacherList", teachers);
        });
        // The students of the classes the signed-in user belongs to, class by class.
        Portal.register("user/searchUserInfoList", call -> {
            JsonArray students = new JsonArray();
            for (JsonObject member : classmates(call.me(), "student")) {
                JsonObject clazz = Portal.store.find("classes", "id", member.get("classId").getAsString());
                JsonObject student = user(member.get("userId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", student.get("id").getAsInt());
                row.addProperty("nickname", str(student, "nickname"));
                row.addProperty("aliyunAddr", str(student, "headUrl"));
                row.addProperty("classId", member.get("classId").getAsString());
                row.addProperty("className", str(clazz, "className"));
                students.add(row);
            }
            return page(call, "userList", students);
        });

        // The parents bound to the signed-in user.
        Portal.register("user/searchFamily", call -> {
            JsonArray parents = new JsonArray();
            for (JsonObject family : Portal.store.where("families", "userId", call.me().get("id").getAsInt())) {
                JsonObject parent = user(family.get("parentId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", parent.get("id").getAsInt());
                row.addProperty("nickname", str(parent, "nickname"));
                row.addProperty("relation", str(family, "relation"));
                parents.add(row);
            }
            return page(call, "faList", parents);
        });
        // Binds the parent account with this ebag number to the signed-in user.
        Portal.register("user/bingdingParent", call -> {
            JsonObject me = call.me();
            JsonObject parent = Portal.store.find("users", "userAccount", call.need("eeNum", "书包号不能为空"));
            if (parent == null || !"parent".equals(str(parent, "roleCode"))) {
                throw new Portal.Refusal("400", "该书包号不是家长账号");
            }
            for (JsonObject family : Portal.store.where("families", "userId", me.get("id").getAsInt())) {
                if (family.get("parentId").getAsInt() == parent.get("id").getAsInt()) {
                    throw new Portal.Refusal("400", "该家长已绑定");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", me.get("id").getAsInt());
            row.addProperty("parentId", parent.get("id").getAsInt());
            row.addProperty("relation", call.need("relation", "关系不能为空"));
            row.addProperty("createDate", Store.now());
            Portal.store.add("families", row);
            return "";
        });
    }

    /** Adds a row to the table "coins" {userId, amount, type, createDate}; a coinTypes key names the type. */
    static JsonObject addCoins(JsonObject user, int amount, String type) {
        JsonObject coin = new JsonObject();
        coin.addProperty("userId", user.get("id").getAsInt());
        coin.addProperty("amount", amount);
        coin.addProperty("type", type);
        coin.addProperty("createDate", Store.now());
        return Portal.store.add("coins", coin);
    }

    private static boolean matches(Call call, JsonObject row, String... keys) {
        for (String key : keys) {
            String wanted = call.str(key);
            if (wanted != null && !wanted.isEmpty() && !wanted.equals(str(row, key))) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject favorite(JsonObject me, String type, String value) {
        for (JsonObject row : Portal.store.where("favorites", "userId", me.get("id").getAsInt())) {
            if (type.equals(str(row, "type")) && value.equals(str(row, "value"))) {
                return row;
            }
        }
        return null;
    }

    /** A user's profile as others may see it (no token, no password). */
    static JsonObject userView(JsonObject user) {
        JsonObject view = new JsonObject();
        view.addProperty("id", user.get("id").getAsInt());
        view.addProperty("userId", user.get("id").getAsInt());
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
        for (JsonObject mine : Portal.store.where("classMembers", "userId", me.get("id").getAsInt())) {
            for (JsonObject member : Portal.store.where("classMembers", "classId", mine.get("classId").getAsString())) {
                JsonObject user = Portal.store.find("users", "id", member.get("userId").getAsString());
                if (user != null && user != me && roleCode.equals(str(member, "roleCode")) && !found.contains(member)) {
                    found.add(member);
                }
            }
        }
        return found;
    }

    /** One page ("page" from 1, "pageSize") of the rows under the given key. */
    private static JsonObject page(Call call, String key, JsonArray rows) {
        int size = call.num("pageSize") > 0 ? call.num("pageSize") : 10;
        int from = (Math.max(call.num("page"), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i));
        }
        JsonObject body = new JsonObject();
        body.add(key, page);
        body.addProperty("total", rows.size());
        return body;
    }

    private static String coinRemark(String type) {
        JsonElement remark = Portal.store.seed("coinTypes") == null ? null
                : Portal.store.seed("coinTypes").getAsJsonObject().get(type);
        return remark == null ? type : remark.getAsString();
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Puts the installer named by the newest app version into the OSS folder, where the app downloads it from. */
    private static void writeApk() {
        for (JsonObject version : Portal.store.table("appVersions")) {
            String url = version.get("url").getAsString();
            File apk = new File(System.getProperty("oss.dir", new File(System.getProperty("java.io.tmpdir"), "oss").getPath()),
                    url.substring(url.indexOf('/', url.indexOf("//") + 2)));
            try {
                apk.getParentFile().mkdirs();
                Files.write(apk.toPath(), ("stand-in installer " + version.get("versionNumber").getAsString()).getBytes("UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("cannot write " + apk, e);
            }
        }
    }
}
