/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: the question bank's
 * search, smart choice of questions for a chapter, homework made and assigned to classes, and the
 * lists of what was assigned.
 *
 * Tables: "questions" (from seed.json: id, subjectType, questionType, studyStage, grade,
 * questionLevel, catalogId = a node of the curriculum, content, analytical, rightAnswer, score,
 * questionItemList [{content}]); "examPapers" (id, title, type = homework type: 1 homework, 3 in-class
 * practice, subjectType, grade, catalogId, score, teacherId, createDate); "examPaperQuestions" (paperId,
 * sortNo, questionId = the bank question or 0 for the written, spoken... parts the teacher wrote,
 * questionType, content, requirements, mainPoint, rightAnswer, analytical, score, questionItemList);
 * "examPaperClasses" (paperId, classId, className, createDate); "studentExamPapers" (examPaperId,
 * classId, studentId, createDate), one per student of each class when the homework is assigned.
 * Classes are ClassRoutes' "classes" and "classMembers".
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class HomeworkRoutes {
    private static final Random RANDOM = new Random();
    /** Types the portal corrects by itself (in-class practice asks for these only). */
    private static final String AUTO_CORRECT = "'dx','dxs','pd','tk'";
    /** What the teacher writes for a homework (AssignHomeworkFragment's questionVos) instead of taking from the bank. */
    private static final String[] VO_FIELDS = {"content", "requirements", "mainPoint", "rightAnswer"};
    private static final String[] QUESTION_FIELDS = {"questionType", "content", "requirements", "mainPoint",
            "rightAnswer", "analytical", "count", "questionItemList"};

    static void register() {

        // 题库搜索: every filter the callers send; "testScope" is a list of quoted types ("'dx','tk'"),
        // "question_type" the level (AssignPracticeActivity, SetVolumeActivity), "content" a word of the text.
        Portal.register("question/searchQuestion", call -> {
            JsonObject me = call.me();
            String scope = call.str("testScope");
            String word = call.str("content");
            String level = call.str("questionLevel") != null ? call.str("questionLevel") : call.str("question_type");
            List<Integer> catalog = call.str("catalogId") == null ? null : catalog(call.num("catalogId"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject question : Portal.store.table("questions")) {
                if (!same(call.str("subjectType"), question, "subjectType") || !same(call.str("questionType"), question, "questionType")
                        || !same(call.str("grade"), question, "grade") || !same(call.str("studyStage"), question, "studyStage")
                        || !same(level, question, "questionLevel")
                        || !blank(scope) && !scope.contains("'" + str(question, "questionType") + "'")
                        || "Y".equals(call.str("autoCorrect")) && !AUTO_CORRECT.contains("'" + str(question, "questionType") + "'")
                        || !blank(word) && !str(question, "content").contains(word.trim())
                        || catalog != null && !catalog.contains(catalogId(question))) {
                    continue;
                }
                JsonObject row = question.deepCopy();
                row.addProperty("isFavorite", Portal.store.favorite(me, "question", str(question, "id")) != null ? "Y" : "N");
                found.add(row);
            }
            JsonObject body = new JsonObject();
            body.add("questionList", page(call, found, 10));
            body.addProperty("total", found.size());
            return body;
        });

        // 智能推送: up to "count" questions of the chapter (or unit) taken at random, a new draw each call.
        Portal.register("question/smartChoiceQuestion", call -> {
            JsonObject me = call.me();
            List<Integer> catalog = catalog(call.num("catalogId"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject question : Portal.store.table("questions")) {
                if (catalog.contains(catalogId(question))) {
                    JsonObject row = question.deepCopy();
                    row.addProperty("isFavorite", Portal.store.favorite(me, "question", str(question, "id")) != null ? "Y" : "N");
                    found.add(row);
                }
            }
            Collections.shuffle(found, RANDOM);
            return array(found.subList(0, Math.max(0, Math.min(call.num("count"), found.size()))));
        });

        // 布置作业 (ChooseClassDialog): one paper of the bank questions and the parts the teacher wrote,
        // assigned to each chosen class of the teacher, with a paper for each student of the class.
        Portal.register("exam/createAndAssignHomework", call -> {
            JsonObject me = call.me();
            List<JsonObject> classes = new ArrayList<JsonObject>();
            for (JsonElement id : array(call.body.get("classIds"))) {
                JsonObject clazz = Portal.store.find("classes", "id", id.getAsString());
                if (clazz == null || !member(clazz, me)) {
                    throw new Portal.Refusal("400", "班级不存在");
                }
                classes.add(clazz);
            }
            if (classes.isEmpty()) {
                throw new Portal.Refusal("400", "请选择班级");
            }
            List<JsonObject> parts = new ArrayList<JsonObject>();
            for (JsonElement item : array(call.body.get("questions"))) {
                parts.add(part(item.getAsJsonObject()));
            }
            for (JsonElement item : array(call.body.get("questionVos"))) {
                JsonObject vo = item.getAsJsonObject();
                JsonObject part = new JsonObject();
                part.addProperty("questionId", 0);
                part.add("questionType", vo.get("questionType"));
                for (String key : VO_FIELDS) {
                    part.add(key, vo.get(key));
                }
                part.addProperty("score", 0);
                parts.add(part);
            }
            if (parts.isEmpty()) {
                throw new Portal.Refusal("400", "至少布置一项作业");
            }
            int type = call.num("homeworkType") > 0 ? call.num("homeworkType") : 1;
            JsonObject catalogNode = call.str("catalogId") == null ? null : node(Portal.store.table("curriculum"), call.num("catalogId"));
            JsonObject paper = new JsonObject();
            paper.addProperty("title", (catalogNode != null ? str(catalogNode, "name") + " " : subjectName(call.str("subjectType")))
                    + (type == 3 ? "随堂练习" : "作业"));
            paper.addProperty("type", String.valueOf(type));
            paper.addProperty("subjectType", call.str("subjectType"));
            paper.addProperty("grade", blank(call.str("grade")) ? str(classes.get(0), "grade") : call.str("grade"));
            if (catalogNode != null) {
                paper.addProperty("catalogId", call.num("catalogId"));
            }
            int score = 0;
            for (JsonObject part : parts) {
                score += part.get("score").getAsInt();
            }
            paper.addProperty("score", score);
            paper.addProperty("teacherId", id(me));
            paper.addProperty("createDate", now());
            Portal.store.add("examPapers", paper);
            int paperId = id(paper);
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).addProperty("paperId", paperId);
                parts.get(i).addProperty("sortNo", i + 1);
                Portal.store.add("examPaperQuestions", parts.get(i));
            }
            for (JsonObject clazz : classes) {
                JsonObject assigned = new JsonObject();
                assigned.addProperty("paperId", paperId);
                assigned.addProperty("classId", id(clazz));
                assigned.addProperty("className", str(clazz, "className"));
                assigned.addProperty("createDate", now());
                Portal.store.add("examPaperClasses", assigned);
                for (JsonObject m : Portal.store.where("classMembers", "classId", id(clazz))) {
                    if ("student".equals(str(m, "roleCode"))) {
                        JsonObject studentPaper = new JsonObject();
                        studentPaper.addProperty("examPaperId", paperId);
                        studentPaper.addProperty("classId", id(clazz));
                        studentPaper.addProperty("studentId", m.get("userId").getAsInt());
                        studentPaper.addProperty("createDate", now());
                        Portal.store.add("studentExamPapers", studentPaper);
                    }
                }
            }
            return paper;
        });

        // 已布置作业 (DecorateHomeworkFragment): the teacher's homework (type 1) of the subject and grade, newest first.
        Portal.register("exam/getPublishedHomeworkList", call -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject paper : myPapers(call, "1")) {
                JsonObject row = new JsonObject();
                row.addProperty("examPaperId", id(paper));
                row.add("subjectType", paper.get("subjectType"));
                row.add("title", paper.get("title"));
                row.add("createDate", paper.get("createDate"));
                found.add(row);
            }
            return page(call, found, 10);
        });

        // 随堂练习记录 (SuitangHistoryFragment): each class and the in-class practice (type 3) it was given.
        Portal.register("exam/getClassHomeworkList", call -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject paper : myPapers(call, "3")) {
                for (JsonObject assigned : Portal.store.where("examPaperClasses", "paperId", id(paper))) {
                    JsonObject row = paper.deepCopy();
                    row.remove("teacherId");
                    row.add("classId", assigned.get("classId"));
                    row.add("className", assigned.get("className"));
                    found.add(row);
                }
            }
            return page(call, found, 10);
        });

        // 作业详情: the questions of a paper in order, of one type when "questionType" is sent; for its
        // teacher and the members of the classes it was assigned to. "paperId" is the exam paper's id or
        // a student's paper's (ZuoYeActivity's parts).
        Portal.register("exam/getStudentExamPaperDetail", call -> {
            JsonObject me = call.me();
            JsonObject own = Portal.store.find("studentExamPapers", "id", call.need("paperId", "缺少试卷ID"));
            JsonObject paper = Portal.store.find("examPapers", "id", own != null ? own.get("examPaperId").getAsInt() : call.str("paperId"));
            if (paper == null || !mayRead(paper, me)) {
                throw new Portal.Refusal("400", "试卷不存在");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject part : Portal.store.where("examPaperQuestions", "paperId", id(paper))) {
                if (same(call.str("questionType"), part, "questionType")) {
                    JsonObject row = part.deepCopy();
                    row.addProperty("id", part.get("questionId").getAsInt() > 0 ? part.get("questionId").getAsInt() : id(part));
                    found.add(row);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("examPaperId", id(paper));
            body.add("title", paper.get("title"));
            body.add("questionList", array(found));
            return body;
        });
    }

    /** A paper's part copied from the bank question chosen ({questionId, score}); an unknown one is refused. */
    static JsonObject part(JsonObject chosen) {
        JsonObject question = Portal.store.find("questions", "id", str(chosen, "questionId"));
        if (question == null) {
            throw new Portal.Refusal("400", "题目不存在");
        }
        JsonObject part = new JsonObject();
        part.addProperty("questionId", id(question));
        for (String key : QUESTION_FIELDS) {
            part.add(key, question.get(key));
        }
        part.addProperty("score", num(chosen, "score"));
        return part;
    }

    /** The papers of the signed-in teacher of this homework type and of the subject and grade sent, newest first. */
    private static List<JsonObject> myPapers(Call call, String type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject paper : Portal.store.where("examPapers", "teacherId", id(call.me()))) {
            if (type.equals(str(paper, "type")) && same(call.str("subjectType"), paper, "subjectType")
                    && same(call.str("grade"), paper, "grade")) {
                found.add(0, paper);
            }
        }
        return found;
    }

    private static boolean mayRead(JsonObject paper, JsonObject me) {
        if (paper.get("teacherId").getAsInt() == id(me)) {
            return true;
        }
        for (JsonObject assigned : Portal.store.where("examPaperClasses", "paperId", id(paper))) {
            JsonObject clazz = Portal.store.find("classes", "id", assigned.get("classId").getAsInt());
            if (clazz != null && member(clazz, me)) {
                return true;
            }
        }
        return false;
    }

    private static boolean member(JsonObject clazz, JsonObject user) {
        for (JsonObject m : Portal.store.where("classMembers", "classId", id(clazz))) {
            if (m.get("userId").getAsInt() == id(user)) {
                return true;
            }
        }
        return false;
    }

    /** The ids of a curriculum node and of all nodes under it (a unit and its chapters). */
    static List<Integer> catalog(int id) {
        List<Integer> ids = new ArrayList<Integer>();
        JsonObject node = node(Portal.store.table("curriculum"), id);
        if (node != null) {
            collect(node, ids);
        } else {
            ids.add(id);
        }
        return ids;
    }

    private static Integer catalogId(JsonObject question) {
        return blank(str(question, "catalogId")) ? null : question.get("catalogId").getAsInt();
    }

    private static void collect(JsonObject node, List<Integer> ids) {
        ids.add(id(node));
        if (node.has("curriculumVoList")) {
            for (JsonElement child : node.getAsJsonArray("curriculumVoList")) {
                collect(child.getAsJsonObject(), ids);
            }
        }
    }

    private static JsonObject node(List<JsonObject> nodes, int id) {
        for (JsonObject node : nodes) {
            if (id(node) == id) {
                return node;
            }
            if (node.has("curriculumVoList")) {
                List<JsonObject> children = new ArrayList<JsonObject>();
                for (JsonElement child : node.getAsJsonArray("curriculumVoList")) {
                    children.add(child.getAsJsonObject());
                }
                JsonObject found = node(children, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String subjectName(String subjectType) {
        for (JsonObject row : Portal.store.where("basedata", "keyGroup", "course_type")) {
            if (str(row, "keyValue").equals(subjectType)) {
                return str(row, "keyName");
            }
        }
        return subjectType == null ? "" : subjectType;
    }
}
