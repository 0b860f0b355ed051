/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: education circles
 * (user/*Circle*, user/applyAddCircle, user/invitation, user/publish, user/subMessage,
 * user/replySubmessage) and the library's book list (book/list; book/saveBook and book/mine, the
 * shelf, are in LearnRoutes).
 *
 * Tables: "circles" (id, circleName, detaileInfo, createBy = the creator's user id, createDate,
 * headUrl, image), "circleMembers" (circleId, userId), "circleSubjects" = topics (circleId, userId,
 * content, urlList = the photo URLs as the app sends them, a JSON array as text, createDate),
 * "circleComments" (subjectId, disId = the comment replied to, 0 for a comment on the topic,
 * replyBy = the writer, userId = the user answered, content, createDate), "circleLikes"
 * (subjectId, userId). Books: the seeded "books" (LearnRoutes makes their covers and zips) and
 * the shelf "myBooks" (userId, bookId) of LearnRoutes.
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CircleRoutes {
    static void register() {
        // 我的圈子：我创建的和已加入的，新的在前
        Portal.register("user/getCircleList", call -> {
            JsonObject me = call.me();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject m : Portal.store.where("circleMembers", "userId", id(me))) {
                mine.add(circleView(Portal.store.find("circles", "id", m.get("circleId").getAsInt())));
            }
            Collections.reverse(mine);
            JsonObject result = new JsonObject();
            result.add("cirList", page(call, mine));
            return result;
        });
        // 按圈子号查找；没有这个圈子时 body 为空
        Portal.register("user/searchCircleById", call -> {
            call.me();
            JsonObject circle = Portal.store.find("circles", "id", call.need("id", "圈子号不能为空！").trim());
            return circle == null ? null : circleView(circle);
        });
        Portal.register("user/createCircle", call -> {
            JsonObject me = call.me();
            JsonObject circle = new JsonObject();
            circle.addProperty("circleName", call.need("circleName", "圈子名称不能为空！").trim());
            circle.addProperty("detaileInfo", call.str("detaileInfo"));
            circle.addProperty("createBy", String.valueOf(id(me)));
            circle.addProperty("createDate", now());
            Portal.store.add("circles", circle);
            addMember(id(circle), id(me));
            return circleView(circle);
        });
        Portal.register("user/applyAddCircle", call -> {
            JsonObject me = call.me();
            JsonObject circle = circle(call.need("circleId", "请选择圈子"));
            if (isMember(circle, id(me))) {
                throw new Portal.Refusal("400", "您已经是该圈子的成员");
            }
            addMember(id(circle), id(me));
            return circleView(circle);
        });
        // 圈主凭书包号拉人进圈
        Portal.register("user/invitation", call -> {
            JsonObject me = call.me();
            JsonObject circle = circle(call.need("circleId", "请选择圈子"));
            if (!String.valueOf(id(me)).equals(str(circle, "createBy"))) {
                throw new Portal.Refusal("403", "只有圈主才能拉人");
            }
            JsonObject user = Portal.store.find("users", "userAccount", call.need("eeNum", "请输入书包号").trim());
            if (user == null) {
                throw new Portal.Refusal("400", "该书包号不存在");
            }
            if (isMember(circle, id(user))) {
                throw new Portal.Refusal("400", "该用户已经在圈子里了");
            }
            addMember(id(circle), id(user));
            return userView(user);
        });
        Portal.register("user/seachUsersByCircleId", call -> {
            call.me();
            JsonObject circle = circle(call.need("id", "请选择圈子"));
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (JsonObject m : Portal.store.where("circleMembers", "circleId", id(circle))) {
                users.add(userView(Portal.store.find("users", "id", m.get("userId").getAsInt())));
            }
            JsonObject result = new JsonObject();
            result.add("uList", page(call, users));
            return result;
        });
        // 话题列表，新的在前，每个话题带评论 (disList) 及其回复 (items)
        Portal.register("user/searchCircleSubject", call -> {
            call.me();
            JsonObject circle = circle(call.need("circleId", "请选择圈子"));
            List<JsonObject> topics = new ArrayList<JsonObject>();
            for (JsonObject topic : Portal.store.where("circleSubjects", "circleId", id(circle))) {
                topics.add(0, topicView(topic));
            }
            JsonObject result = new JsonObject();
            result.add("subList", page(call, topics));
            return result;
        });
        Portal.register("user/publish", call -> {
            JsonObject me = call.me();
            JsonObject circle = memberCircle(call.need("circleId", "请选择圈子"), me);
            String content = call.str("content");
            String urlList = call.str("urlList");
            if (blank(content) && blank(urlList)) {
                throw new Portal.Refusal("400", "至少发表一种内容");
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("circleId", id(circle));
            topic.addProperty("userId", id(me));
            topic.addProperty("content", content == null ? "" : content);
            topic.addProperty("urlList", urlList == null ? "" : urlList);
            topic.addProperty("createDate", now());
            return topicView(Portal.store.add("circleSubjects", topic));
        });
        Portal.register("user/subMessage", call -> comment(call, 0));
        Portal.register("user/replySubmessage", call -> {
            JsonObject dis = Portal.store.find("circleComments", "id", call.need("disId", "请选择要回复的评论"));
            if (dis == null || !str(dis, "subjectId").equals(call.str("subjectId")) || dis.get("disId").getAsInt() != 0) {
                throw new Portal.Refusal("400", "评论不存在");
            }
            return comment(call, id(dis));
        });
        Portal.register("user/addCircleSubjectLike", call -> {
            JsonObject me = call.me();
            JsonObject topic = topic(call.need("subjectId", "请选择话题"));
            memberCircle(str(topic, "circleId"), me);
            for (JsonObject like : Portal.store.where("circleLikes", "subjectId", id(topic))) {
                if (like.get("userId").getAsInt() == id(me)) {
                    throw new Portal.Refusal("400", "您已经赞过了");
                }
            }
            JsonObject like = new JsonObject();
            like.addProperty("subjectId", id(topic));
            like.addProperty("userId", id(me));
            Portal.store.add("circleLikes", like);
            return topicView(topic);
        });

        // 书库：按学科、版本、年级筛选，分页；bought 为该书是否在我的书架上
        Portal.register("book/list", call -> {
            JsonObject me = call.me();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject book : Portal.store.table("books")) {
                if (same(call, book, "subjectType") && same(call, book, "published") && same(call, book, "grade")) {
                    found.add(bookView(book, me));
                }
            }
            JsonObject result = new JsonObject();
            result.add("list", page(call, found));
            return result;
        });
        // 书库的出版社和年级 (the "basedata" rows of those keyGroups)
        Portal.register("basedata/forBook", call -> {
            JsonObject result = new JsonObject();
            for (String group : new String[] {"published", "grade"}) {
                result.add(group, array(Portal.store.where("basedata", "keyGroup", group)));
            }
            return result;
        });
    }

    /** A comment on a topic (disId 0) or a reply to one of its comments, to the user in "userId". */
    private static Object comment(Call call, int disId) {
        JsonObject me = call.me();
        JsonObject topic = topic(call.need("subjectId", "请选择话题"));
        memberCircle(str(topic, "circleId"), me);
        String content = call.need("content", disId == 0 ? "评论不能为空！" : "回复不能为空！");
        JsonObject to = Portal.store.find("users", "id", call.need("userId", "请选择回复的人"));
        if (to == null) {
            throw new Portal.Refusal("400", "用户不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("subjectId", id(topic));
        row.addProperty("disId", disId);
        row.addProperty("replyBy", id(me));
        row.addProperty("userId", id(to));
        row.addProperty("content", content);
        row.addProperty("createDate", now());
        Portal.store.add("circleComments", row);
        return commentView(row);
    }

    /** A circle as bean/Circle reads it: the row with its creator's nickname and member count. */
    static JsonObject circleView(JsonObject circle) {
        JsonObject view = circle.deepCopy();
        JsonObject creator = Portal.store.find("users", "id", str(circle, "createBy"));
        view.addProperty("nickName", creator == null ? "" : str(creator, "nickname"));
        view.addProperty("peopleCount", Portal.store.where("circleMembers", "circleId", id(circle)).size());
        return view;
    }

    /** A topic as bean/CircleTopic reads it, with its writer, likes, comments and their replies. */
    private static JsonObject topicView(JsonObject topic) {
        JsonObject view = topic.deepCopy();
        JsonObject writer = Portal.store.find("users", "id", topic.get("userId").getAsInt());
        view.addProperty("createBy", str(topic, "userId"));
        view.addProperty("nickName", writer == null ? "" : str(writer, "nickname"));
        view.addProperty("headUrl", writer == null ? "" : str(writer, "headUrl"));
        view.addProperty("likeCount", Portal.store.where("circleLikes", "subjectId", id(topic)).size());
        JsonArray disList = new JsonArray();
        for (JsonObject comment : Portal.store.where("circleComments", "subjectId", id(topic))) {
            if (comment.get("disId").getAsInt() == 0) {
                JsonObject dis = commentView(comment);
                JsonArray items = new JsonArray();
                for (JsonObject reply : Portal.store.where("circleComments", "disId", id(comment))) {
                    items.add(commentView(reply));
                }
                dis.add("items", items);
                disList.add(dis);
            }
        }
        view.add("disList", disList);
        return view;
    }

    /** A comment as bean/Comment reads it: replyName = the writer's name, userName = the user answered. */
    private static JsonObject commentView(JsonObject comment) {
        JsonObject view = comment.deepCopy();
        JsonObject by = Portal.store.find("users", "id", comment.get("replyBy").getAsInt());
        JsonObject to = Portal.store.find("users", "id", comment.get("userId").getAsInt());
        view.addProperty("replyName", by == null ? "" : str(by, "nickname"));
        view.addProperty("userName", to == null ? "" : str(to, "nickname"));
        view.add("items", new JsonArray());
        return view;
    }

    /** A user as bean/User reads it. */
    static JsonObject userView(JsonObject user) {
        JsonObject view = new JsonObject();
        view.addProperty("id", id(user));
        view.addProperty("loginId", str(user, "loginId"));
        view.addProperty("nickname", str(user, "nickname"));
        view.addProperty("headUrl", str(user, "headUrl"));
        view.addProperty("roleCode", str(user, "roleCode"));
        return view;
    }

    /** A book as bean/Book reads it, with bought = 1 when it is on the user's shelf. */
    static JsonObject bookView(JsonObject book, JsonObject user) {
        JsonObject view = book.deepCopy();
        view.addProperty("bought", shelf(user, id(book)) == null ? 0 : 1);
        return view;
    }

    private static JsonObject shelf(JsonObject user, int bookId) {
        for (JsonObject row : Portal.store.where("myBooks", "userId", id(user))) {
            if (row.get("bookId").getAsInt() == bookId) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject circle(String id) {
        JsonObject circle = Portal.store.find("circles", "id", id.trim());
        if (circle == null) {
            throw new Portal.Refusal("400", "该圈子不存在");
        }
        return circle;
    }

    /** The circle, refused unless the user is one of its members. */
    private static JsonObject memberCircle(String id, JsonObject user) {
        JsonObject circle = circle(id);
        if (!isMember(circle, id(user))) {
            throw new Portal.Refusal("403", "您还不是该圈子的成员");
        }
        return circle;
    }

    private static JsonObject topic(String id) {
        JsonObject topic = Portal.store.find("circleSubjects", "id", id.trim());
        if (topic == null) {
            throw new Portal.Refusal("400", "该话题不存在");
        }
        return topic;
    }

    private static boolean isMember(JsonObject circle, int userId) {
        for (JsonObject m : Portal.store.where("circleMembers", "circleId", id(circle))) {
            if (m.get("userId").getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    private static void addMember(int circleId, int userId) {
        JsonObject m = new JsonObject();
        m.addProperty("circleId", circleId);
        m.addProperty("userId", userId);
        Portal.store.add("circleMembers", m);
    }
}
