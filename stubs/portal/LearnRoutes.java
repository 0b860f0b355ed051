/*
 * Part of the portal stand-in (see Portal): the calls of the learning centre: the dashboard's
 * homework progress, sharing and daily check-in, the textbook shelf and its pen notes, lesson
 * documents, favourites, the teacher's own questions, the education fund and crowdfunding.
 *
 * Tables: "coins" (userId, amount, type = checkIn / share, createDate: a check-in is a coin row of
 * type checkIn), "books" (seeded: id, bookName, grade, phase, published, subjectType, toc = the
 * catalog as JSON text {"toc":[{l, t, type, p}]}, images, index {bucket, extraDomain, key}: the app
 * downloads http://<bucket>.<extraDomain>/<key>, a zip of the folder <name>/ with page1.png ...;
 * writeFiles makes it and the cover at the path of "images" in oss.dir at the start), "myBooks" = the shelf (userId, bookId),
 * "bookNotes" (userId, bookId, page, note, updateDate), "lessons" (seeded: fileName, fileUrl,
 * createDate; the files are made in oss.dir at the start), "favorites" (userId, type = question /
 * paper / book, value = the id, createDate), "questions" (the bank; a teacher's own have createBy),
 * "examPapers" (id, title, subjectType) and "studentExamPapers" (see HomeworkRoutes; finished
 * once it has a status), "classes" / "classMembers" (see ClassRoutes), seed "fund" (the foundation's texts),
 * "fundMembers", "fundCompanies", "fundNews", "crowdfundings" (with likeCount) and "payOrders"
 * (outTradeNo, userId, projectId, amount, type 1 = Alipay / 2 = WeChat, status). No payment
 * service stands in: an order stays unpaid, so every pay result is FAIL.
 */
package portal;

import static portal.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class LearnRoutes {
    /** Coins a day's check-in and a share of the app earn. */
    private static final int CHECK_IN_COINS = 5;
    private static final int SHARE_COINS = 10;

    static void register() {
        writeFiles();

        // 首页：今天是否已签到，及我的各班各科作业的完成情况（按年级）
        Portal.register("exam/getPaperFinishedStatus", call -> {
            JsonObject me = call.me();
            String grade = call.str("grade");
            Map<String, JsonObject> progress = new LinkedHashMap<String, JsonObject>();
            for (JsonObject member : Portal.store.where("classMembers", "userId", id(me))) {
                JsonObject clazz = Portal.store.find("classes", "id", member.get("classId").getAsInt());
                if (clazz == null || !blank(grade) && !grade.equals(str(clazz, "grade"))) {
                    continue;
                }
                for (JsonObject paper : Portal.store.where("studentExamPapers", "classId", id(clazz))) {
                    JsonObject exam = Portal.store.find("examPapers", "id", paper.get("examPaperId").getAsInt());
                    String key = id(clazz) + "/" + str(exam, "subjectType");
                    JsonObject row = progress.get(key);
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("classId", id(clazz));
                        row.addProperty("className", str(clazz, "className"));
                        row.addProperty("subjectType", str(exam, "subjectType"));
                        row.addProperty("finishedCount", 0);
                        row.addProperty("unFinishedCount", 0);
                        progress.put(key, row);
                    }
                    String count = paper.has("status") ? "finishedCount" : "unFinishedCount";
                    row.addProperty(count, row.get(count).getAsInt() + 1);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("isCheckIn", checkIns(me).contains(today()) ? "Y" : "N");
            body.add("pageList", array(new ArrayList<JsonObject>(progress.values())));
            return body;
        });
        // 分享应用成功，发放云书币
        Portal.register("user/shareAppLink", call -> {
            JsonObject coin = addCoins(call.me(), SHARE_COINS, "share");
            JsonObject body = new JsonObject();
            body.addProperty("count", coin.get("amount").getAsInt());
            body.addProperty("remark", Portal.store.coinRemark("share"));
            return body;
        });

        // 签到信息：签到可得的云书币，最近一次签到的日期和连续签到的天数
        Portal.register("user/getUserCheckInInfo", call -> {
            List<String> days = checkIns(call.me());
            JsonObject checkIn = new JsonObject();
            if (!days.isEmpty()) {
                String last = days.get(days.size() - 1);
                checkIn.addProperty("checkInDate", last + " 00:00:00");
                // 最近一次是今天或昨天时，连续天数才算数
                String yesterday = day(-1);
                checkIn.addProperty("checkInDay", last.equals(today()) || last.equals(yesterday) ? run(days) : 0);
            }
            JsonObject body = new JsonObject();
            body.addProperty("yunCount", CHECK_IN_COINS);
            body.add("userCheckIn", checkIn);
            return body;
        });
        // 签到：一天一次
        Portal.register("user/addUserCheckIn", call -> {
            JsonObject me = call.me();
            if (checkIns(me).contains(today())) {
                throw new Portal.Refusal("400", "今天已经签到过了");
            }
            addCoins(me, CHECK_IN_COINS, "checkIn");
            return "";
        });

        // 我的书架，新加的在前
        Portal.register("book/mine", call -> {
            JsonObject me = call.me();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject row : Portal.store.where("myBooks", "userId", id(me))) {
                JsonObject book = Portal.store.find("books", "id", row.get("bookId").getAsInt());
                if (book != null) {
                    JsonObject view = book.deepCopy();
                    view.addProperty("bought", 1);
                    mine.add(0, view);
                }
            }
            JsonObject body = new JsonObject();
            body.add("list", page(call, mine));
            return body;
        });
        // 把书加到我的书架；已在书架上的不再加
        Portal.register("book/saveBook", call -> {
            JsonObject me = call.me();
            JsonObject book = Portal.store.find("books", "id", call.need("bookId", "请选择图书"));
            if (book == null) {
                throw new Portal.Refusal("400", "该图书不存在");
            }
            for (JsonObject row : Portal.store.where("myBooks", "userId", id(me))) {
                if (row.get("bookId").getAsInt() == id(book)) {
                    return row;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(me));
            row.addProperty("bookId", id(book));
            return Portal.store.add("myBooks", row);
        });
        // 从书架上删除一本书（id 为书的 id）
        Portal.register("book/deleteMyBook", call -> {
            JsonObject me = call.me();
            String bookId = call.need("id", "请选择课本");
            for (JsonObject row : Portal.store.where("myBooks", "userId", id(me))) {
                if (bookId.equals(str(row, "bookId"))) {
                    Portal.store.table("myBooks").remove(row);
                    return "";
                }
            }
            throw new Portal.Refusal("400", "书架上没有这本书");
        });
        // 保存一页的笔记：每人每本书每页一条
        Portal.register("book/note/save", call -> {
            JsonObject me = call.me();
            String bookId = call.need("bookId", "请选择课本");
            int page = call.num("page");
            JsonObject note = note(me, bookId, page);
            if (note == null) {
                note = new JsonObject();
                note.addProperty("userId", id(me));
                note.addProperty("bookId", bookId);
                note.addProperty("page", page);
                Portal.store.add("bookNotes", note);
            }
            note.addProperty("note", call.str("note"));
            note.addProperty("updateDate", now());
            JsonObject body = new JsonObject();
            body.addProperty("id", id(note));
            return body;
        });
        // 一页的笔记，没有时回空
        Portal.register("book/note/queryByPage", call -> {
            JsonObject note = note(call.me(), call.need("bookId", "请选择课本"), call.num("page"));
            if (note == null) {
                return null;
            }
            JsonObject body = new JsonObject();
            body.addProperty("id", id(note));
            body.addProperty("note", str(note, "note"));
            body.addProperty("updateDate", str(note, "updateDate"));
            return body;
        });

        // 备课资料
        Portal.register("clazz/searchLessonList", call -> {
            call.me();
            JsonObject body = new JsonObject();
            body.add("lessonList", page(call, Portal.store.table("lessons")));
            return body;
        });

        // 我收藏的课本、试题、试卷
        Portal.register("book/myFavorit", call -> {
            List<JsonObject> books = new ArrayList<JsonObject>();
            for (JsonObject favorite : favorites(call.me(), "book")) {
                JsonObject book = Portal.store.find("books", "id", str(favorite, "value"));
                if (book != null) {
                    JsonObject view = book.deepCopy();
                    view.addProperty("author", str(book, "published"));
                    books.add(view);
                }
            }
            JsonObject body = new JsonObject();
            body.add("list", array(books));
            return body;
        });
        Portal.register("user/searchMyFavoritTest", call -> {
            List<JsonObject> questions = new ArrayList<JsonObject>();
            for (JsonObject favorite : favorites(call.me(), "question")) {
                JsonObject question = Portal.store.find("questions", "id", str(favorite, "value"));
                if (question != null) {
                    questions.add(question);
                }
            }
            JsonObject body = new JsonObject();
            body.add("questionList", page(call, questions));
            return body;
        });
        Portal.register("user/searchFavoritPaper", call -> {
            List<JsonObject> papers = new ArrayList<JsonObject>();
            for (JsonObject favorite : favorites(call.me(), "paper")) {
                JsonObject paper = Portal.store.find("examPapers", "id", str(favorite, "value"));
                if (paper != null) {
                    JsonObject view = new JsonObject();
                    view.addProperty("id", id(paper));
                    view.addProperty("title", str(paper, "title"));
                    view.addProperty("isFavorite", "Y");
                    papers.add(view);
                }
            }
            JsonObject body = new JsonObject();
            body.add("paperList", page(call, papers));
            return body;
        });
        Portal.register("favorit/addFavorit", call -> {
            JsonObject me = call.me();
            String type = call.need("type", "缺少收藏类型");
            String value = call.need("value", "缺少收藏内容");
            if (Portal.store.favorite(me, type, value) != null) {
                throw new Portal.Refusal("400", "已经收藏过了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(me));
            row.addProperty("type", type);
            row.addProperty("value", value);
            row.addProperty("createDate", now());
            Portal.store.add("favorites", row);
            return "";
        });
        Portal.register("favorit/deleteFavoritByUserAndRef", call -> {
            JsonObject row = Portal.store.favorite(call.me(), call.need("type", "缺少收藏类型"), call.need("value", "缺少收藏内容"));
            if (row == null) {
                throw new Portal.Refusal("400", "没有收藏");
            }
            Portal.store.table("favorites").remove(row);
            return "";
        });

        // 创建试题用的基础数据：学段、题型、难度、年级、学科
        Portal.register("basedata/getBaseDataForQuession", call -> {
            JsonObject body = new JsonObject();
            for (String group : new String[] {"school_type", "question_type", "question_level", "grade", "course_type"}) {
                body.add(group, array(Portal.store.where("basedata", "keyGroup", group)));
            }
            return body;
        });
        // 我创建的试题，新建的在前
        Portal.register("question/searchMyQuestion", call -> {
            JsonObject me = call.me();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject question : Portal.store.where("questions", "createBy", id(me))) {
                JsonObject view = question.deepCopy();
                view.addProperty("isFavorite", Portal.store.favorite(me, "question", str(question, "id")) == null ? "N" : "Y");
                mine.add(0, view);
            }
            JsonObject body = new JsonObject();
            body.add("questionList", page(call, mine));
            return body;
        });
        Portal.register("question/updateQuestionToOpen", call -> {
            myQuestion(call).addProperty("isOpen", "Y");
            return "";
        });
        Portal.register("question/deleteQuestion", call -> {
            Portal.store.table("questions").remove(myQuestion(call));
            return "";
        });
        // 创建试题：questionVo 为题目，选择题另有选项 answerOptions 和选项内容 answers
        Portal.register("question/createQuestion", call -> {
            JsonObject me = call.me();
            JsonElement vo = call.body.get("questionVo");
            if (vo == null || !vo.isJsonObject()) {
                throw new Portal.Refusal("400", "请填写试题");
            }
            JsonObject question = vo.getAsJsonObject().deepCopy();
            if (blank(str(question, "content").replaceAll("<[^>]*>", "")) || blank(str(question, "questionType"))) {
                throw new Portal.Refusal("400", "试题内容和题型不能为空");
            }
            JsonArray items = new JsonArray();
            JsonElement options = call.body.get("answerOptions");
            JsonElement answers = call.body.get("answers");
            if (options != null && options.isJsonArray() && answers != null && answers.isJsonArray()) {
                for (int i = 0; i < options.getAsJsonArray().size() && i < answers.getAsJsonArray().size(); i++) {
                    JsonObject item = new JsonObject();
                    item.add("itemOption", options.getAsJsonArray().get(i));
                    item.add("itemContent", answers.getAsJsonArray().get(i));
                    items.add(item);
                }
            }
            question.add("questionItemList", items);
            question.addProperty("createBy", id(me));
            question.addProperty("createDate", now());
            return Portal.store.add("questions", question);
        });

        // 教育基金
        Portal.register("fund/getEducationFund", call -> Portal.store.seed("fund"));
        Portal.register("fund/getFundMemberInfo", call -> {
            for (JsonObject group : Portal.store.table("fundMembers")) {
                group.addProperty("count", group.getAsJsonArray("fundMemberVoList").size());
            }
            return array(Portal.store.table("fundMembers"));
        });
        Portal.register("fund/getCompanyList", call -> {
            JsonObject body = new JsonObject();
            body.add("companyList", page(call, Portal.store.table("fundCompanies")));
            return body;
        });
        Portal.register("fund/getCompanyNewsList", call -> {
            JsonObject body = new JsonObject();
            body.add("companyNewsList", page(call, Portal.store.table("fundNews")));
            return body;
        });
        Portal.register("fund/searchCrowdfundingList", call -> {
            JsonObject body = new JsonObject();
            body.add("crowdfundingList", page(call, Portal.store.table("crowdfundings")));
            return body;
        });
        Portal.register("fund/updateCrowdfundingLikeCount", call -> {
            call.me();
            JsonObject project = project(call.need("id", "请选择项目"));
            project.addProperty("likeCount", project.has("likeCount") ? project.get("likeCount").getAsInt() + 1 : 1);
            return "";
        });
        // 支持众筹项目：下一笔支付宝订单，content 为交给支付宝的订单信息
        Portal.register("fund/getCrowdFundingInfoSign", call -> {
            JsonObject order = order(call, "1");
            JsonObject body = new JsonObject();
            body.addProperty("content", "out_trade_no=\"" + str(order, "outTradeNo") + "\"&subject=\""
                    + str(project(str(order, "projectId")), "projectName") + "\"&total_fee=\"" + str(order, "amount") + "\"");
            body.addProperty("outTradeNo", str(order, "outTradeNo"));
            return body;
        });
        // 微信订单：调起微信支付的参数（本替身不签名）
        Portal.register("fund/getCrowdFundingInfoWxSign", call -> {
            call.need("ip", "请检查手机网络");
            JsonObject order = order(call, "2");
            JsonObject body = new JsonObject();
            body.addProperty("appid", "");
            body.addProperty("partnerid", "");
            body.addProperty("prepayid", str(order, "outTradeNo"));
            body.addProperty("noncestr", str(order, "id"));
            body.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            body.addProperty("package", "Sign=WXPay");
            body.addProperty("sign", "");
            body.addProperty("outTradeNo", str(order, "outTradeNo"));
            return body;
        });
        // 订单是否已付：没有支付服务通知本替身，订单一直未付
        Portal.register("fund/getPayResultByOrderNo", call -> {
            JsonObject order = Portal.store.find("payOrders", "outTradeNo", call.need("outTradeNo", "订单号不能为空"));
            if (order == null || order.get("userId").getAsInt() != id(call.me())) {
                throw new Portal.Refusal("400", "订单不存在");
            }
            return "SUCCESS".equals(str(order, "status")) ? "SUCCESS" : "FAIL";
        });
    }

    private static JsonObject order(Call call, String type) {
        JsonObject me = call.me();
        JsonObject project = project(call.need("projectId", "请选择项目"));
        JsonObject order = new JsonObject();
        order.addProperty("userId", id(me));
        order.addProperty("projectId", id(project));
        order.addProperty("amount", project.get("supportAmount").getAsInt());
        order.addProperty("type", type);
        order.addProperty("status", "NOTPAY");
        order.addProperty("createDate", now());
        Portal.store.add("payOrders", order);
        order.addProperty("outTradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + id(order));
        return order;
    }

    private static JsonObject project(String id) {
        JsonObject project = Portal.store.find("crowdfundings", "id", id);
        if (project == null) {
            throw new Portal.Refusal("400", "该项目不存在");
        }
        return project;
    }

    /** The signed-in user's own question of "questionId". */
    private static JsonObject myQuestion(Call call) {
        JsonObject question = Portal.store.find("questions", "id", call.need("questionId", "请选择试题"));
        if (question == null || !str(question, "createBy").equals(String.valueOf(id(call.me())))) {
            throw new Portal.Refusal("400", "该试题不存在");
        }
        return question;
    }

    private static JsonObject note(JsonObject user, String bookId, int page) {
        for (JsonObject note : Portal.store.where("bookNotes", "userId", id(user))) {
            if (bookId.equals(str(note, "bookId")) && page == note.get("page").getAsInt()) {
                return note;
            }
        }
        return null;
    }

    private static List<JsonObject> favorites(JsonObject user, String type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject row : Portal.store.where("favorites", "userId", id(user))) {
            if (type.equals(str(row, "type"))) {
                found.add(0, row);
            }
        }
        return found;
    }

    /** Adds a row to "coins" {userId, amount, type, createDate}. */
    private static JsonObject addCoins(JsonObject user, int amount, String type) {
        JsonObject coin = new JsonObject();
        coin.addProperty("userId", id(user));
        coin.addProperty("amount", amount);
        coin.addProperty("type", type);
        coin.addProperty("createDate", now());
        return Portal.store.add("coins", coin);
    }

    /** The days (yyyy-MM-dd, oldest first) on which the user checked in. */
    private static List<String> checkIns(JsonObject user) {
        List<String> days = new ArrayList<String>();
        for (JsonObject coin : Portal.store.where("coins", "userId", id(user))) {
            if ("checkIn".equals(str(coin, "type"))) {
                days.add(str(coin, "createDate").substring(0, 10));
            }
        }
        days.sort(null);
        return days;
    }

    /** How many days in a row, up to the last one, the list of days holds. */
    private static int run(List<String> days) {
        int count = 0;
        String expected = days.get(days.size() - 1);
        for (int i = days.size() - 1; i >= 0 && days.get(i).equals(expected); i--) {
            count++;
            expected = before(expected);
        }
        return count;
    }

    private static String today() {
        return now().substring(0, 10);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String before(String day) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(day));
            c.add(Calendar.DAY_OF_MONTH, -1);
            return format.format(c.getTime());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes in oss.dir, where the stand-in serves them, the files of the seeded books (the cover at
     * the path of "images", the zip at index.key holding the folder <name>/ with one page picture
     * per catalog page, at least two) and of the seeded lesson documents (at the path of their fileUrl).
     */
    private static void writeFiles() {
        try {
            for (JsonObject book : Portal.store.table("books")) {
                if (!blank(str(book, "images"))) {
                    ImageIO.write(picture(0), "png", ossFile(str(book, "images")));
                }
                String key = book.getAsJsonObject("index").get("key").getAsString();
                String name = key.substring(key.lastIndexOf('/') + 1, key.lastIndexOf('.'));
                int pages = 2;
                if (!blank(str(book, "toc"))) {
                    for (JsonElement entry : Portal.parse(str(book, "toc")).getAsJsonObject().getAsJsonArray("toc")) {
                        pages = Math.max(pages, entry.getAsJsonObject().get("p").getAsInt());
                    }
                }
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(ossFile(key)))) {
                    out.putNextEntry(new ZipEntry(name + "/"));
                    for (int page = 1; page <= pages; page++) {
                        out.putNextEntry(new ZipEntry(name + "/page" + page + ".png"));
                        ImageIO.write(picture(page), "png", out);
                    }
                }
            }
            for (JsonObject lesson : Portal.store.table("lessons")) {
                Files.write(ossFile(str(lesson, "fileUrl")).toPath(), str(lesson, "fileName").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot write the files of books and lessons", e);
        }
    }

    /** A plain page picture: white with a bar that moves down page by page. */
    private static BufferedImage picture(int page) {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.BLUE);
        g.fillRect(10, 10 + 12 * page, 100, 10);
        g.dispose();
        return image;
    }
}
