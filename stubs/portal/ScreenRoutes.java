/*
 * Part of the portal stand-in (see Portal): the calls of the screens that nothing in the app starts
 * and that no other area owns: the teacher's own papers and homework made but maybe not yet
 * assigned (试卷管理, 作业列表, 详情, 删除), the user's wrong questions, a parent's children, a
 * student's papers and a class's completion of a paper.
 *
 * Tables: "examPapers" / "examPaperQuestions" / "examPaperClasses" / "studentExamPapers" (see
 * HomeworkRoutes and CorrectRoutes: examPapers.type 1 = homework, 2 = exam paper; a student paper's
 * status 1 submitted, 2 corrected, scores {questionId: score}); "users"; "families" (userId = the
 * child, parentId, relation); "favorites" (see Store.favorite); and here "removedMyQuestions"
 * (userId, questionId): wrong questions the user took off the list.
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ScreenRoutes {
    static void register() {

        // 试卷管理 / 作业列表: the teacher's papers of the kind asked ("type" as the app sends it:
        // 1 试卷, 2 作业), "status" 1 not assigned to a class yet, 2 assigned; newest first.
        Portal.register("exam/searchMyExamPaperList", call -> {
            JsonObject me = call.me();
            String kind = call.str("type") == null ? null : "1".equals(call.str("type")) ? "2" : "1";
            boolean assigned = "2".equals(call.str("status"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject paper : Portal.store.where("examPapers", "teacherId", id(me))) {
                int id = id(paper);
                if (kind.equals(str(paper, "type")) && same(call.str("subjectType"), paper, "subjectType")
                        && assigned == !Portal.store.where("examPaperClasses", "paperId", id).isEmpty()) {
                    JsonObject row = paper.deepCopy();
                    row.addProperty("isFavorite", Portal.store.favorite(me, "paper", String.valueOf(id)) != null ? "Y" : "N");
                    found.add(0, row);
                }
            }
            JsonObject body = new JsonObject();
            body.add("examPaperList", page(call, found));
            return body;
        });

        // 删除试卷或作业: one of the teacher's own, with its questions, assignments and students' papers.
        Portal.register("exam/deleteExamPaper", call -> {
            JsonObject paper = Portal.store.find("examPapers", "id", call.need("examPaperId", "请选择试卷"));
            if (paper == null || paper.get("teacherId").getAsInt() != id(call.me())) {
                throw new Portal.Refusal("400", "试卷不存在");
            }
            int id = id(paper);
            Portal.store.table("examPapers").remove(paper);
            Portal.store.table("examPaperQuestions").removeAll(Portal.store.where("examPaperQuestions", "paperId", id));
            Portal.store.table("examPaperClasses").removeAll(Portal.store.where("examPaperClasses", "paperId", id));
            Portal.store.table("studentExamPapers").removeAll(Portal.store.where("studentExamPapers", "examPaperId", id));
            return "";
        });

        // 创建作业 (CreateTaskDialog): a homework of bank questions and the written/spoken parts the
        // teacher wrote (questionVos), not assigned to a class yet.
        Portal.register("exam/createHomework", call -> {
            JsonObject me = call.me();
            JsonObject vo = object(call.body.get("examPaperVo"));
            if (vo == null || blank(str(vo, "title"))) {
                throw new Portal.Refusal("400", "作业名称不能为空");
            }
            List<JsonObject> parts = new ArrayList<JsonObject>();
            for (JsonElement item : array(call.body.get("questions"))) {
                parts.add(HomeworkRoutes.part(object(item)));
            }
            for (JsonElement item : array(call.body.get("questionVos"))) {
                JsonObject part = new JsonObject();
                part.addProperty("questionId", 0);
                for (String key : new String[] {"questionType", "content", "requirements", "mainPoint"}) {
                    part.add(key, object(item).get(key));
                }
                part.addProperty("score", 0);
                parts.add(part);
            }
            if (parts.isEmpty()) {
                throw new Portal.Refusal("400", "至少布置一种作业");
            }
            JsonObject paper = new JsonObject();
            for (String key : new String[] {"title", "remark", "grade", "subjectType"}) {
                paper.addProperty(key, str(vo, key));
            }
            paper.addProperty("type", "1");
            paper.addProperty("score", num(vo, "score"));
            paper.addProperty("teacherId", id(me));
            paper.addProperty("createDate", now());
            Portal.store.add("examPapers", paper);
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).addProperty("paperId", id(paper));
                parts.get(i).addProperty("sortNo", i + 1);
                Portal.store.add("examPaperQuestions", parts.get(i));
            }
            return paper;
        });

        // 我的错题: the questions the user lost points on in the papers corrected or scored on
        // submission, each once, less those the user took off the list.
        Portal.register("exam/searchMyQuestion", call -> {
            JsonObject me = call.me();
            List<JsonObject> found = new ArrayList<JsonObject>();
            List<String> seen = new ArrayList<String>();
            for (JsonObject removed : Portal.store.where("removedMyQuestions", "userId", id(me))) {
                seen.add(str(removed, "questionId"));
            }
            for (JsonObject paper : Portal.store.where("studentExamPapers", "studentId", id(me))) {
                JsonObject scores = paper.has("scores") ? paper.getAsJsonObject("scores") : new JsonObject();
                for (JsonObject part : Portal.store.where("examPaperQuestions", "paperId", paper.get("examPaperId").getAsInt())) {
                    String id = part.get("questionId").getAsInt() > 0 ? str(part, "questionId") : str(part, "id");
                    if (scores.has(id) && scores.get(id).getAsInt() < num(part, "score") && !seen.contains(id)) {
                        seen.add(id);
                        JsonObject row = new JsonObject();
                        row.addProperty("id", Integer.parseInt(id));
                        row.add("content", part.get("content"));
                        row.add("analytical", part.get("analytical"));
                        row.add("questionType", part.get("questionType"));
                        found.add(row);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("myQuestionList", page(call, found));
            return body;
        });
        Portal.register("exam/deleteMyQuestion", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(call.me()));
            row.addProperty("questionId", call.num("id"));
            Portal.store.add("removedMyQuestions", row);
            return "";
        });

        // 我的小孩: the children bound to the signed-in parent, with the class each is in.
        Portal.register("user/searchMychildren", call -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject family : Portal.store.where("families", "parentId", id(call.me()))) {
                JsonObject child = Portal.store.find("users", "id", family.get("userId").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("userId", id(child));
                row.addProperty("nickName", str(child, "nickname"));
                row.addProperty("sex", str(child, "sex"));
                row.addProperty("mobile", str(child, "mobile"));
                List<JsonObject> classes = ClassRoutes.myClasses(child, null);
                row.addProperty("className", classes.isEmpty() ? "" : str(classes.get(0), "className"));
                row.addProperty("schoolName", classes.isEmpty() ? "" : str(classes.get(0), "schoolName"));
                found.add(row);
            }
            JsonObject body = new JsonObject();
            body.add("childrenList", page(call, found));
            return body;
        });
        // 生成书包号: a student account made by the parent and bound to the parent.
        Portal.register("user/createByParent", call -> {
            JsonObject me = call.me();
            JsonObject child = new JsonObject();
            child.addProperty("nickname", call.need("nickname", "昵称不能为空!"));
            child.addProperty("password", call.need("password", "密码不能为空!"));
            child.addProperty("roleCode", "student");
            Portal.store.add("users", child);
            child.addProperty("userAccount", String.valueOf(10000000 + id(child)));
            JsonObject family = new JsonObject();
            family.addProperty("userId", id(child));
            family.addProperty("parentId", id(me));
            family.addProperty("relation", "");
            family.addProperty("createDate", now());
            Portal.store.add("families", family);
            JsonObject body = new JsonObject();
            body.add("userAccount", child.get("userAccount"));
            body.add("password", child.get("password"));
            return body;
        });

        // 学生的作业/试卷 (StudentExamFragment, MyChildExamFragment): the papers of the student sent
        // (else of the user) of the kind ("type": 1 试卷, 2 作业; none: both) and subject; "completion" 0: not
        // submitted yet, 1: submitted.
        Portal.register("exam/getStudentExamPaperList", call -> {
            JsonObject me = call.me();
            int studentId = call.num("studentId") > 0 ? call.num("studentId") : id(me);
            String kind = call.str("type") == null ? null : "1".equals(call.str("type")) ? "2" : "1";
            List<JsonObject> found = new ArrayList<JsonObject>();
            int unfinished = 0;
            for (JsonObject paper : Portal.store.where("studentExamPapers", "studentId", studentId)) {
                JsonObject exam = Portal.store.find("examPapers", "id", paper.get("examPaperId").getAsInt());
                if (exam == null || kind != null && !kind.equals(str(exam, "type")) || !same(call.str("subjectType"), exam, "subjectType")) {
                    continue;
                }
                unfinished += paper.has("status") ? 0 : 1;
                if (call.str("completion") == null || "0".equals(call.str("completion")) != paper.has("status")) {
                    JsonObject row = paper.deepCopy();
                    row.remove("answers");
                    row.remove("scores");
                    JsonObject vo = new JsonObject();
                    for (String key : new String[] {"id", "title", "type", "grade", "subjectType", "score"}) {
                        vo.add(key, exam.get(key));
                    }
                    row.add("examPaperVo", vo);
                    found.add(0, row);
                }
            }
            JsonObject body = new JsonObject();
            body.add("studentExamList", page(call, found));
            body.addProperty("unFinishedCount", unfinished);
            return body;
        });

        // 随堂练习详情: how the students of the teacher's paper did: submitted, full marks, each one's score.
        Portal.register("exam/getClassHomeworkCompletion", call -> {
            JsonObject exam = Portal.store.find("examPapers", "id", call.need("examPaperId", "缺少试卷ID"));
            if (exam == null || exam.get("teacherId").getAsInt() != id(call.me())) {
                throw new Portal.Refusal("400", "试卷不存在");
            }
            int finished = 0;
            int full = 0;
            JsonArray students = new JsonArray();
            List<JsonObject> papers = Portal.store.where("studentExamPapers", "examPaperId", id(exam));
            for (JsonObject paper : papers) {
                JsonObject student = Portal.store.find("users", "id", paper.get("studentId").getAsInt());
                int total = 0;
                if (paper.has("scores")) {
                    for (java.util.Map.Entry<String, JsonElement> score : paper.getAsJsonObject("scores").entrySet()) {
                        total += score.getValue().getAsInt();
                    }
                }
                finished += paper.has("status") ? 1 : 0;
                full += paper.has("status") && total >= num(exam, "score") ? 1 : 0;
                JsonObject row = new JsonObject();
                row.add("id", paper.get("id"));
                row.add("examPaperId", paper.get("examPaperId"));
                row.addProperty("studentName", str(student, "nickname"));
                row.addProperty("score", paper.has("status") ? String.valueOf(total) : "");
                students.add(row);
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("finishCount", finished);
            vo.addProperty("fullMarksCount", full);
            vo.addProperty("sum", papers.size());
            JsonObject body = new JsonObject();
            body.add("classExamPaperVo", vo);
            body.add("studentExamPaperList", students);
            return body;
        });

        // 搜索班级: classes whose name holds the words sent ("content"; all when none).
        Portal.register("clazz/searchClassList", call -> {
            call.me();
            String words = call.str("content");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject clazz : Portal.store.table("classes")) {
                if (blank(words) || str(clazz, "className").contains(words.trim())) {
                    found.add(0, ClassRoutes.clazzView(clazz));
                }
            }
            JsonObject body = new JsonObject();
            body.add("clazzList", page(call, found));
            return body;
        });

        // A topic of the class space, by its author, with its comments.
        Portal.register("clazz/deleteMessage", call -> {
            JsonObject topic = Portal.store.find("classTopics", "id", call.need("subjectId", "请选择话题"));
            if (topic == null || topic.get("userId").getAsInt() != id(call.me())) {
                throw new Portal.Refusal("400", "只能删除自己的话题");
            }
            Portal.store.table("classTopics").remove(topic);
            Portal.store.table("classComments").removeAll(Portal.store.where("classComments", "subjectId", id(topic)));
            return "";
        });

        // 选择角色 (RegisterRoleActivity): rid 1 student, 2 teacher, 3 parent, 4 learner.
        Portal.register("user/chooseUserRole", call -> {
            JsonObject user = Portal.store.find("users", "id", call.need("uid", "缺少用户ID"));
            String[] roles = {"student", "teacher", "parent", "learner"};
            if (user == null || call.num("rid") < 1 || call.num("rid") > roles.length) {
                throw new Portal.Refusal("400", "用户不存在");
            }
            user.addProperty("roleCode", roles[call.num("rid") - 1]);
            JsonObject row = new JsonObject();
            row.add("uid", user.get("id"));
            row.add("roleCode", user.get("roleCode"));
            JsonArray body = new JsonArray();
            body.add(row);
            return body;
        });
    }
}
