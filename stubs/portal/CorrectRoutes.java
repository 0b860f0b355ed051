/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app: exam papers made and
 * assigned by the teacher, the students' answers and submissions, correcting (one student's paper,
 * or every student's answers of a class at once) and the reports of corrected papers.
 *
 * Tables (see HomeworkRoutes): "examPapers" (type: 1 homework, 3 in-class practice, and
 * here 2 = exam paper, with examTime), "examPaperQuestions" (a question's id as the app sees it is
 * questionId, or the row's id for a part the teacher wrote), "examPaperClasses" (the id is the app's
 * classExamPaperId) and "studentExamPapers", to which this area adds: answers {questionId: answer},
 * status ("1" submitted, "2" corrected; none while the student works), endTime, scores {questionId:
 * score}, remark, correctDate. Totals and the scores by kind of question are computed from scores.
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class CorrectRoutes {
    /** Question types the portal scores by itself when the student submits. */
    private static final List<String> AUTO = Arrays.asList("dx", "dxs", "pd", "tk");
    /** Question types that count as exercise (lxScore). */
    private static final List<String> EXERCISE = Arrays.asList("dx", "dxs", "pd", "tk", "yy", "yd");
    private static final String SUBMITTED = "1";
    private static final String CORRECTED = "2";
    private static final String EXAM = "2";

    static void register() {
        // 学生保存答案: answer {题目ID: 答案} (ExerciseFragment), or the writing's strokes (WriteActivity)
        Portal.register("exam/saveHomework", call -> {
            JsonObject paper = ownPaper(call, call.str("studentExamPaperId"));
            if (paper.has("status")) {
                throw new Portal.Refusal("400", "作业已提交");
            }
            JsonObject answers = paper.has("answers") ? paper.getAsJsonObject("answers") : new JsonObject();
            JsonObject answer = object(call.body.get("answer"));
            if (answer != null) {
                for (Map.Entry<String, JsonElement> entry : answer.entrySet()) {
                    answers.add(entry.getKey(), entry.getValue());
                }
            }
            if (call.str("aliyunList") != null) {
                for (JsonObject question : questions(paper.get("examPaperId").getAsInt())) {
                    if ("sx".equals(str(question, "questionType"))) {
                        answers.addProperty(str(question, "id"), call.str("aliyunList"));
                    }
                }
            }
            paper.add("answers", answers);
            return studentExam(paper, Portal.store.find("examPapers", "id", paper.get("examPaperId").getAsInt()));
        });
        // 学生交卷 (the app sends the id as "sutdentExamPaperId"): objective questions are scored at once
        Portal.register("exam/submitExamPaper", call -> {
            JsonObject paper = ownPaper(call, call.str("sutdentExamPaperId"));
            if (paper.has("status")) {
                throw new Portal.Refusal("400", "作业已提交");
            }
            JsonObject answers = paper.has("answers") ? paper.getAsJsonObject("answers") : new JsonObject();
            JsonObject scores = new JsonObject();
            for (JsonObject question : questions(paper.get("examPaperId").getAsInt())) {
                String id = str(question, "id");
                if (AUTO.contains(str(question, "questionType"))) {
                    boolean right = answers.has(id) && str(answers, id).trim()
                            .equalsIgnoreCase(str(question, "rightAnswer").trim());
                    scores.addProperty(id, right ? question.get("score").getAsInt() : 0);
                }
            }
            paper.add("answers", answers);
            paper.add("scores", scores);
            paper.addProperty("status", SUBMITTED);
            paper.addProperty("endTime", now());
            return studentExam(paper, Portal.store.find("examPapers", "id", paper.get("examPaperId").getAsInt()));
        });

        // 学生作业/试卷列表: type "2" homework, "1" exam papers; score "20" asks for the corrected ones,
        // else those submitted and waiting to be corrected
        Portal.register("exam/searchStudentExamList", call -> {
            String paperType = "1".equals(call.str("type")) ? EXAM : "1";
            String wanted = "20".equals(call.str("score")) ? CORRECTED : SUBMITTED;
            int total = 0;
            int finished = 0;
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject exam : myPapers(call, paperType)) {
                for (JsonObject paper : Portal.store.where("studentExamPapers", "examPaperId", id(exam))) {
                    total++;
                    if (paper.has("status")) {
                        finished++;
                    }
                    if (wanted.equals(str(paper, "status"))) {
                        found.add(studentExam(paper, exam));
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("totalSum", total);
            body.addProperty("totalFinishCount", finished);
            body.addProperty("totalCount", found.size());
            body.add("studentExamList", page(call, found));
            return body;
        });
        // 批改：一个学生的试卷，每道题带学生答案和已有得分
        Portal.register("exam/getQuestionByPaperIdForCorrect", call -> workpaper(teacherPaper(call, call.str("studentPaperId"))));
        // 提交批改：correctResult 为 {题目ID: 分数} 的 JSON 文本
        Portal.register("exam/correctStudentPaper", call -> {
            correct(teacherPaper(call, call.str("studentPaperId")), call.str("correctResult"), call.str("remark"));
            return "";
        });
        // 报告：批改过的试卷
        Portal.register("exam/getExamPaperReport", call -> {
            JsonObject paper = teacherPaper(call, call.str("studentPaperId"));
            if (!CORRECTED.equals(str(paper, "status"))) {
                throw new Portal.Refusal("400", "该试卷还未批改");
            }
            JsonObject body = workpaper(paper);
            body.add("studentExamPaper", report(paper, body));
            return body;
        });

        // 组卷：题库的题目组成一份试卷（还未发布）
        Portal.register("exam/createExamPaper", call -> {
            JsonObject me = call.me();
            JsonObject vo = object(call.body.get("examPaperVo"));
            if (vo == null || blank(str(vo, "title"))) {
                throw new Portal.Refusal("400", "试卷名称不能为空");
            }
            JsonElement chosen = call.body.get("questions");
            if (chosen == null || !chosen.isJsonArray() || chosen.getAsJsonArray().size() == 0) {
                throw new Portal.Refusal("400", "试题不能为空");
            }
            JsonObject paper = new JsonObject();
            for (String key : new String[] {"title", "grade", "subjectType", "remark"}) {
                paper.addProperty(key, str(vo, key));
            }
            paper.addProperty("type", EXAM);
            paper.addProperty("examTime", num(vo, "examTime"));
            paper.addProperty("score", num(vo, "score"));
            paper.addProperty("teacherId", id(me));
            paper.addProperty("createDate", now());
            List<JsonObject> parts = new ArrayList<JsonObject>();
            for (JsonElement item : chosen.getAsJsonArray()) {
                JsonObject part = HomeworkRoutes.part(item.getAsJsonObject());
                part.addProperty("sortNo", parts.size() + 1);
                parts.add(part);
            }
            Portal.store.add("examPapers", paper);
            for (JsonObject part : parts) {
                part.addProperty("paperId", id(paper));
                Portal.store.add("examPaperQuestions", part);
            }
            return paper;
        });
        // 试卷管理：我的试卷，各自的发布、提交和批改情况
        Portal.register("exam/getStudentExamPaperInfoList", call -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject exam : myPapers(call, EXAM)) {
                List<String> classNames = new ArrayList<String>();
                for (JsonObject assigned : Portal.store.where("examPaperClasses", "paperId", id(exam))) {
                    classNames.add(str(assigned, "className"));
                }
                int unSubmit = 0;
                int unCorrect = 0;
                int corrected = 0;
                int sum = 0;
                for (JsonObject paper : Portal.store.where("studentExamPapers", "examPaperId", id(exam))) {
                    String status = str(paper, "status");
                    if (CORRECTED.equals(status)) {
                        corrected++;
                        sum += total(paper);
                    } else if (SUBMITTED.equals(status)) {
                        unCorrect++;
                    } else {
                        unSubmit++;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("examPaperId", id(exam));
                row.add("title", exam.get("title"));
                row.addProperty("status", classNames.isEmpty() ? "1" : "2");
                row.addProperty("className", String.join(",", classNames));
                row.addProperty("score", corrected == 0 ? "0" : String.valueOf(sum / corrected));
                row.add("createDate", exam.get("createDate"));
                row.add("examTime", exam.get("examTime"));
                row.addProperty("unCorrectCount", unCorrect);
                row.addProperty("unSubmitCount", unSubmit);
                found.add(row);
            }
            return page(call, found);
        });
        // 发布试卷到我的一个班级：班里每个学生一份
        Portal.register("exam/assignExamPaper", call -> {
            JsonObject me = call.me();
            JsonObject exam = Portal.store.find("examPapers", "id", call.need("examPaperId", "请选择试卷"));
            if (exam == null || exam.get("teacherId").getAsInt() != id(me)) {
                throw new Portal.Refusal("400", "试卷不存在");
            }
            JsonObject clazz = ClassRoutes.myClass(call);
            int classId = id(clazz);
            for (JsonObject assigned : Portal.store.where("examPaperClasses", "paperId", id(exam))) {
                if (assigned.get("classId").getAsInt() == classId) {
                    throw new Portal.Refusal("400", "试卷已发布到该班级");
                }
            }
            JsonObject assigned = new JsonObject();
            assigned.addProperty("paperId", id(exam));
            assigned.addProperty("classId", classId);
            assigned.addProperty("className", str(clazz, "className"));
            assigned.addProperty("createDate", now());
            Portal.store.add("examPaperClasses", assigned);
            for (JsonObject student : ClassRoutes.members(classId, "student")) {
                JsonObject paper = new JsonObject();
                paper.addProperty("examPaperId", id(exam));
                paper.addProperty("classId", classId);
                paper.addProperty("studentId", id(student));
                paper.addProperty("createDate", now());
                Portal.store.add("studentExamPapers", paper);
            }
            return "";
        });

        // 批量批改：各班布置的作业中有学生交了还没批改的
        Portal.register("exam/getClassPaperList", call -> {
            JsonArray found = new JsonArray();
            for (JsonObject exam : myPapers(call, "1")) {
                for (JsonObject assigned : Portal.store.where("examPaperClasses", "paperId", id(exam))) {
                    int waiting = 0;
                    int unFinish = 0;
                    for (JsonObject paper : classPapers(assigned)) {
                        if (SUBMITTED.equals(str(paper, "status"))) {
                            waiting++;
                        } else if (!paper.has("status")) {
                            unFinish++;
                        }
                    }
                    if (waiting > 0) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", id(assigned));
                        row.addProperty("examPaperId", id(exam));
                        row.add("className", assigned.get("className"));
                        row.add("createDate", assigned.get("createDate"));
                        row.addProperty("unFinishCount", unFinish);
                        found.add(row);
                    }
                }
            }
            return found;
        });
        // 批量批改：题目和班里每个已交学生的答案（answerInfo: {题目ID: {answer, right, score, questionType}}；
        // right: 自动判分的题 "Y" 对 / "N" 错，要老师打分的为空，老师打过分的 "A"）
        Portal.register("exam/getStudentAnswerList", call -> {
            JsonObject assigned = Portal.store.find("examPaperClasses", "id", call.need("classExamPaperId", "请选择作业"));
            if (assigned == null || !mine(call, assigned.get("paperId").getAsInt())) {
                throw new Portal.Refusal("400", "作业不存在");
            }
            List<JsonObject> questions = questions(assigned.get("paperId").getAsInt());
            JsonArray answers = new JsonArray();
            for (JsonObject paper : classPapers(assigned)) {
                if (!SUBMITTED.equals(str(paper, "status"))) {
                    continue;
                }
                JsonObject info = new JsonObject();
                for (JsonObject question : studentQuestions(paper, questions)) {
                    JsonObject answer = new JsonObject();
                    String type = str(question, "questionType");
                    answer.add("answer", question.get("studentAnswer"));
                    answer.addProperty("questionType", type);
                    answer.addProperty("right", !AUTO.contains(type) ? "" : question.get("studentScore").getAsInt() > 0 ? "Y" : "N");
                    answer.addProperty("score", Math.max(question.get("studentScore").getAsInt(), 0));
                    answer.add("totalScore", question.get("score"));
                    info.add(str(question, "id"), answer);
                }
                JsonObject student = Portal.store.find("users", "id", paper.get("studentId").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("id", id(paper));
                row.addProperty("studentExamPaperId", id(paper));
                row.addProperty("studentId", paper.get("studentId").getAsInt());
                row.addProperty("nickname", str(student, "nickname"));
                row.addProperty("headUrl", str(student, "headUrl"));
                row.addProperty("answerInfo", info.toString());
                answers.add(row);
            }
            JsonObject body = new JsonObject();
            body.add("questionList", array(questions));
            body.add("studentAnswerList", answers);
            return body;
        });
        // 批量提交：resultList 为 [{studentId, studentPaperId, remark, correctResult}] 的 JSON 文本
        Portal.register("exam/batchCorrectStudentPaper", call -> {
            JsonElement list = Portal.parse(call.need("resultList", "没有批改结果"));
            if (list == null || !list.isJsonArray()) {
                throw new Portal.Refusal("400", "没有批改结果");
            }
            List<JsonObject> papers = new ArrayList<JsonObject>();
            for (JsonElement item : list.getAsJsonArray()) {
                papers.add(teacherPaper(call, str(item.getAsJsonObject(), "studentPaperId")));
            }
            for (int i = 0; i < papers.size(); i++) {
                JsonObject item = list.getAsJsonArray().get(i).getAsJsonObject();
                correct(papers.get(i), str(item, "correctResult"), item.has("remark") ? str(item, "remark") : null);
            }
            return "";
        });
    }

    /** The student's own paper of the id. */
    private static JsonObject ownPaper(Call call, String id) {
        JsonObject me = call.me();
        JsonObject paper = id == null ? null : Portal.store.find("studentExamPapers", "id", id);
        if (paper == null || paper.get("studentId").getAsInt() != id(me)) {
            throw new Portal.Refusal("400", "作业不存在");
        }
        return paper;
    }

    /** A student's paper of a paper the signed-in teacher made. */
    private static JsonObject teacherPaper(Call call, String id) {
        JsonObject paper = id == null ? null : Portal.store.find("studentExamPapers", "id", id);
        if (paper == null || !mine(call, paper.get("examPaperId").getAsInt())) {
            throw new Portal.Refusal("400", "试卷不存在");
        }
        return paper;
    }

    private static boolean mine(Call call, int examPaperId) {
        JsonObject exam = Portal.store.find("examPapers", "id", examPaperId);
        return exam != null && exam.get("teacherId").getAsInt() == id(call.me());
    }

    /** The signed-in teacher's papers of the type, of the subject and grade sent (any when not sent). */
    private static List<JsonObject> myPapers(Call call, String type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject exam : Portal.store.where("examPapers", "teacherId", id(call.me()))) {
            if (type.equals(str(exam, "type")) && same(call, exam, "subjectType") && same(call, exam, "grade")) {
                found.add(0, exam);
            }
        }
        return found;
    }

    /** The students' papers of one class's assignment. */
    private static List<JsonObject> classPapers(JsonObject assigned) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject paper : Portal.store.where("studentExamPapers", "examPaperId", assigned.get("paperId").getAsInt())) {
            if (paper.get("classId").getAsInt() == assigned.get("classId").getAsInt()) {
                found.add(paper);
            }
        }
        return found;
    }

    /** The questions of a paper in order, as the app reads them (bean/Question), the id as the app sees it. */
    private static List<JsonObject> questions(int examPaperId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject part : Portal.store.where("examPaperQuestions", "paperId", examPaperId)) {
            JsonObject question = part.deepCopy();
            int questionId = part.get("questionId").getAsInt();
            question.addProperty("id", questionId > 0 ? questionId : id(part));
            found.add(question);
        }
        return found;
    }

    /** The questions with the student's answer and score (-1 while not scored). */
    private static List<JsonObject> studentQuestions(JsonObject paper, List<JsonObject> questions) {
        JsonObject answers = paper.has("answers") ? paper.getAsJsonObject("answers") : new JsonObject();
        JsonObject scores = paper.has("scores") ? paper.getAsJsonObject("scores") : new JsonObject();
        for (JsonObject question : questions) {
            String id = str(question, "id");
            question.addProperty("studentAnswer", answers.has(id) ? str(answers, id) : "");
            question.addProperty("studentScore", scores.has(id) ? scores.get(id).getAsInt() : -1);
        }
        return questions;
    }

    /** A student's paper for correcting (bean/Workpaper): its questions and the scores so far by kind. */
    private static JsonObject workpaper(JsonObject paper) {
        List<JsonObject> questions = studentQuestions(paper, questions(paper.get("examPaperId").getAsInt()));
        JsonObject body = new JsonObject();
        body.addProperty("id", id(paper));
        body.addProperty("examPaperId", paper.get("examPaperId").getAsInt());
        body.addProperty("remark", str(paper, "remark"));
        body.addProperty("score", total(paper));
        int errors = 0;
        JsonArray errorQuestions = new JsonArray();
        for (String kind : new String[] {"sx", "ld", "zw", "mx", "tx", "lx"}) {
            body.addProperty(kind + "Score", 0);
        }
        for (JsonObject question : questions) {
            String type = str(question, "questionType");
            int score = question.get("studentScore").getAsInt();
            if (score >= 0) {
                String kind = EXERCISE.contains(type) ? "lx" : type;
                if (body.has(kind + "Score")) {
                    body.addProperty(kind + "Score", body.get(kind + "Score").getAsInt() + score);
                }
            }
            if (score == 0) {
                errors++;
                errorQuestions.add(question);
            }
        }
        body.addProperty("errorQuestionCount", errors);
        body.add("questionList", array(questions));
        body.add("errorQuestionList", errorQuestions);
        return body;
    }

    /** The corrected paper as the reports read it (bean/StudentExamPaper). */
    private static JsonObject report(JsonObject paper, JsonObject workpaper) {
        JsonObject student = Portal.store.find("users", "id", paper.get("studentId").getAsInt());
        JsonObject report = new JsonObject();
        report.addProperty("id", id(paper));
        report.addProperty("examPaperId", paper.get("examPaperId").getAsInt());
        report.addProperty("studentName", str(student, "nickname"));
        report.addProperty("score", String.valueOf(total(paper)));
        report.addProperty("errorQuestionCount", workpaper.get("errorQuestionCount").getAsString());
        report.addProperty("remark", str(paper, "remark"));
        for (String kind : new String[] {"sx", "ld", "zw", "mx", "tx", "lx"}) {
            report.add(kind + "Score", workpaper.get(kind + "Score"));
        }
        return report;
    }

    /** Sets the teacher's scores {questionId: score} and remark on a submitted paper; it is then corrected. */
    private static void correct(JsonObject paper, String correctResult, String remark) {
        if (!paper.has("status")) {
            throw new Portal.Refusal("400", "该学生还未提交");
        }
        JsonElement result = Portal.parse(correctResult);
        JsonObject scores = paper.has("scores") ? paper.getAsJsonObject("scores").deepCopy() : new JsonObject();
        List<String> ids = new ArrayList<String>();
        for (JsonObject question : questions(paper.get("examPaperId").getAsInt())) {
            ids.add(str(question, "id"));
        }
        if (result != null && result.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : result.getAsJsonObject().entrySet()) {
                if (!ids.contains(entry.getKey())) {
                    throw new Portal.Refusal("400", "题目不存在");
                }
                int score;
                try {
                    score = (int) Double.parseDouble(entry.getValue().getAsString().trim());
                } catch (Exception e) {
                    throw new Portal.Refusal("400", "分数不正确");
                }
                if (score < 0) {
                    throw new Portal.Refusal("400", "分数不正确");
                }
                scores.addProperty(entry.getKey(), score);
            }
        }
        paper.add("scores", scores);
        if (remark != null) {
            paper.addProperty("remark", remark);
        }
        paper.addProperty("status", CORRECTED);
        paper.addProperty("correctDate", now());
    }

    /** The sum of a paper's scores. */
    private static int total(JsonObject paper) {
        int sum = 0;
        if (paper.has("scores")) {
            for (Map.Entry<String, JsonElement> entry : paper.getAsJsonObject("scores").entrySet()) {
                sum += entry.getValue().getAsInt();
            }
        }
        return sum;
    }

    /** A student's paper in the lists (bean/StudentExam with its examPaperVo). */
    private static JsonObject studentExam(JsonObject paper, JsonObject exam) {
        JsonObject student = Portal.store.find("users", "id", paper.get("studentId").getAsInt());
        JsonObject clazz = Portal.store.find("classes", "id", paper.get("classId").getAsInt());
        JsonObject row = new JsonObject();
        row.addProperty("id", id(paper));
        row.addProperty("studentId", paper.get("studentId").getAsInt());
        row.addProperty("examPaperId", id(exam));
        row.addProperty("studentName", str(student, "nickname"));
        row.addProperty("headUrl", str(student, "headUrl"));
        row.add("createDate", paper.get("createDate"));
        row.add("endTime", paper.get("endTime"));
        row.addProperty("classId", paper.get("classId").getAsInt());
        row.addProperty("className", str(clazz, "className"));
        JsonObject vo = new JsonObject();
        vo.addProperty("id", id(exam));
        for (String key : new String[] {"title", "type", "grade", "subjectType"}) {
            vo.add(key, exam.get(key));
        }
        vo.addProperty("score", exam.has("score") ? exam.get("score").getAsInt() : 0);
        row.add("examPaperVo", vo);
        return row;
    }
}
