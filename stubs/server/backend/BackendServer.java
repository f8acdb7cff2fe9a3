/*
 * Answers every request in handle(), which routes by path to the ping log, images, H5 pages,
 * sample files, upload() or the api() switch, turning a thrown Fail into its code and message and
 * any other exception into code 5000. api() finds the caller from the token, except on the PUBLIC
 * paths, then reads and changes the state map st, whose records are maps and lists kept apart by
 * companyId. The constructor binds a free port before seeding, because seed() writes the resulting
 * base URL into the data in place of {base}.
 */
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's API server and its stats host, which cannot be reached here. One JDK
 * HttpServer on 127.0.0.1 answers every call of the app's Retrofit interfaces in the app's envelope
 * {"code":0,"message":"…","data":…}, from an in-memory state seeded from backend/data.json and
 * changed by the calls. It also records stats pings (…/pv.png), takes the multipart avatar upload
 * and serves small H5 pages, images and files. Signatures are not checked; tokens are.
 */
public class BackendServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Set<String> PUBLIC = Set.of("/v1/code/sendLoginCode", "/v1/user/login",
            "/v1/user/startExperience", "/upgrade/check");
    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");
    private static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM.dd");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    private final String base;
    private final Map<String, Object> st;
    private final List<String> pings = new ArrayList<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int seq = 100;
    private long clock;

    /** A failed call: its code and message go into the envelope. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        st = seed();
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return base;
    }

    public void useAsBackend() {
        System.setProperty("xrxs.api.url", base);
        System.setProperty("xrxs.stats.url", base.substring(0, base.length() - 1));
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized List<String> pings() {
        return new ArrayList<>(pings);
    }

    public Map<String, Object> state() {
        return st;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String type = "application/json; charset=utf-8";
        byte[] body = ex.getRequestBody().readAllBytes(), out;
        try {
            Map<String, String> p = params(query);
            String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.endsWith("/pv.png")) {
                synchronized (this) {
                    pings.add(path + (query == null ? "" : "?" + query));
                }
                out = png(path);
                type = "image/png";
            } else if (path.startsWith("/img/")) {
                byte[] up;
                synchronized (this) {
                    up = uploads.get(path.substring(5));
                }
                out = up != null ? up : png(path);
                type = path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
            } else if (path.startsWith("/h5/")) {
                // The signed link lands on an entry page that passes on to the page without the signing parameters.
                String rest = Arrays.stream(Objects.toString(query, "").split("&"))
                        .filter(kv -> !kv.matches("(xrxs_mtk|timestamp|sign)=.*")).collect(Collectors.joining("&"));
                out = (p.containsKey("xrxs_mtk") ? "<!DOCTYPE html><html><head><script>location.replace("
                        + JSON.writeValueAsString(path + (rest.isEmpty() ? "" : "?" + rest)) + ")</script></head></html>"
                        : page(path.substring(4), p)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/files/") || path.startsWith("/download/")) {
                out = ("示例文件 " + path).getBytes(StandardCharsets.UTF_8);
                type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".apk")
                        ? "application/vnd.android.package-archive" : "application/octet-stream";
            } else {
                Object data;
                synchronized (this) {
                    data = path.startsWith("/upload") ? upload(p, ct, body) : api(path, p);
                }
                out = envelope(0, "success", data);
            }
        } catch (Fail f) {
            out = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(5000, "服务器错误：" + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] envelope(int code, String message, Object data) throws IOException {
        return JSON.writeValueAsBytes(map("code", code, "message", message, "data", data));
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x40a0a0 + (seed.hashCode() & 0x3f3f3f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String page(String name, Map<String, String> q) {
        Map<String, Object> pg = cast(obj(st, "pages").get(name));
        String title = pg == null ? "页面" : s(pg, "title") + (q.containsKey("name") ? " - " + q.get("name") : "");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(pg == null ? "" : s(pg, "text"))
                + "</p><img src=\"" + base + "img/" + esc(name) + ".png\" alt=\"\"></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The avatar upload: one multipart part with a filename; the bytes are served back under /img/. */
    private Object upload(Map<String, String> p, String ct, byte[] body) {
        me(p.get("token"));
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int fn = raw.indexOf("filename=\"");
        if (fn < 0) throw fail("未收到文件");
        String name = raw.substring(fn + 10, raw.indexOf('"', fn + 10));
        int from = raw.indexOf("\r\n\r\n", fn) + 4, to = raw.indexOf("\r\n--" + boundary, from);
        String key = "upload-" + (++seq) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        uploads.put(key, Arrays.copyOfRange(body, from, to));
        return map("url", base + "img/" + key);
    }

    // ---- the API ----

    private Object api(String path, Map<String, String> p) throws IOException {
        Map<String, Object> me = PUBLIC.contains(path) ? null : me(p.get("token"));
        String id = me == null ? "" : s(me, "employeeId");
        switch (path) {
            // account
            case "/v1/code/sendLoginCode": return sendCode(p.get("mobile"), "login");
            case "/v1/user/login": {
                checkCode(p.get("codeId"), p.get("code"), p.get("mobile"), "login");
                Map<String, Object> e = byMobile(p.get("mobile"));
                if (e == null) throw new Fail(2008, "该手机号尚未开通账号，是否申请体验？");
                return session(e);
            }
            case "/v1/user/startExperience": return startExperience(p);
            case "/upgrade/check": {
                Map<String, Object> u = new LinkedHashMap<>(obj(st, "upgrade"));
                u.put("needUpgrade", num(u.get("versionCode")) > num(p.get("version")) ? "1" : "0");
                u.put("customerServiceNumber", st.get("customerServiceNumber"));
                return u;
            }
            case "/v1/code/sendModifyCode":
            case "/v1/code/sendPayrollModifyCode":
                if (!s(me, "mobile").equals(p.get("mobile"))) throw fail("手机号与当前账号不一致");
                return sendCode(p.get("mobile"), path.contains("Payroll") ? "payroll" : "modify");
            case "/v1/code/sendModifyNewMobileCode":
                if (byMobile(p.get("mobile")) != null) throw fail("该手机号已被使用");
                return sendCode(p.get("mobile"), "newMobile");
            case "/v1/user/changeMobileStep1": {
                checkCode(p.get("codeId"), p.get("code"), s(me, "mobile"), "modify");
                String tmp = UUID.randomUUID().toString();
                obj(st, "tmpTokens").put(tmp, id);
                return map("token", tmp);
            }
            case "/v1/user/changeMobileStep2": {
                if (!id.equals(obj(st, "tmpTokens").get(p.get("tmpToken")))) throw fail("验证已过期，请重新验证原手机号");
                if (byMobile(p.get("newMobile")) != null) throw fail("该手机号已被使用");
                checkCode(p.get("newCodeId"), p.get("newCode"), p.get("newMobile"), "newMobile");
                obj(st, "tmpTokens").remove(p.get("tmpToken"));
                me.put("mobile", p.get("newMobile"));
                return map("mobile", me.get("mobile"));
            }
            case "/v1/user/getMobile": return map("mobile", s(me, "mobile"));
            case "/v1/user/getAccountInfo":
                return map("employeeId", id, "name", s(me, "name"), "mobile", s(me, "mobile"), "avatar", s(me, "avatar"),
                        "companyId", s(me, "companyId"), "company", s(company(me), "name"));
            case "/v1/user/logout":
                obj(st, "tokens").remove(p.get("token"));
                return map();
            case "/v1/user/updateAvatar":
                me.put("avatar", req(p, "avatar"));
                return map("avatar", me.get("avatar"));
            case "/v1/user/getUploadUrl": return map("uploadUrl", base + "upload?bucket=avatar&token=" + p.get("token"));
            case "/v1/user/getLabelOptions": return map("options", st.get("labelOptions"));
            case "/v1/user/addLabel": return addLabel(me, colleague(me, p.get("employeeId")), p.get("json"));
            case "/v1/user/deleteLabel": {
                List<Object> gone = JSON.readValue(Objects.toString(p.get("json"), "[]"), List.class);
                Set<String> ids = gone.stream().map(o -> o instanceof Map ? s(cast(o), "labelId") : String.valueOf(o)).collect(Collectors.toSet());
                maps(me, "labels").removeIf(l -> ids.contains(s(l, "labelId")));
                return map();
            }
            case "/v1/user/supportLabel":
            case "/v1/user/unSupportLabel": {
                Map<String, Object> label = colleagues(me).flatMap(e -> maps(e, "labels").stream())
                        .filter(l -> s(l, "labelId").equals(p.get("labelId"))).findFirst().orElseThrow(() -> new Fail(2009, "该标签已被删除"));
                strs(label, "supporters").remove(id);
                if (path.endsWith("/supportLabel")) strs(label, "supporters").add(id);
                return List.of();
            }
            case "/v1/user/getPersonalCenterInfo": return profile(me, p.get("token"));
            case "/v1/user/getEmployeeDetail": return personalRecord(me);
            case "/v1/employee/detail": return employeeDetail(colleague(me, p.get("employeeId")), me);
            case "/v1/employee/search":
                return colleagues(me).filter(e -> matches(e, p.get("keyword")) && inDept(e, p.get("departmentId")))
                        .map(e -> map("employeeId", s(e, "employeeId"), "name", s(e, "name"), "avatar", s(e, "avatar"), "departmentName", deptName(e)))
                        .collect(Collectors.toList());
            case "/v1/push/uploadDeviceToken":
                me.put("deviceToken", p.get("deviceToken"));
                return map();
            // feed
            case "/v3/index/getIndex": return feedPage(me, p);
            case "/v1/index/feedDetail": return feedOut(feed(me, p.get("feedId")), me, true);
            case "/v1/index/commentFeed": return comment(me, p);
            case "/v1/index/deleteFeedComment": {
                for (Map<String, Object> f : maps(st, "feeds")) {
                    for (Map<String, Object> c : maps(f, "comments")) {
                        if (s(c, "commentId").equals(p.get("commentId")) && same(f, me)) {
                            if (!s(c, "employeeId").equals(id)) throw fail("只能删除自己的评论");
                            maps(f, "comments").remove(c);
                            return map();
                        }
                    }
                }
                throw new Fail(2009, "该评论已被删除");
            }
            case "/v1/index/supportFeed":
            case "/v1/index/unSupportFeed":
            case "/v1/study/favorite":
            case "/v1/study/unFavorite": {
                Map<String, Object> f = feed(me, p.get("feedId"));
                List<String> who = strs(f, path.contains("/study/") ? "favorites" : "supports");
                boolean on = path.endsWith("/supportFeed") || path.endsWith("/favorite"), added = on && !who.contains(id);
                if (added) who.add(id);
                if (!on) who.remove(id);
                if (added && path.endsWith("/supportFeed")) notifyAuthor(f, me, "赞了你的分享");
                return map("supportCount", strs(f, "supports").size());
            }
            case "/v1/index/readFeedCallBack": {
                List<String> readBy = strs(feed(me, p.get("feedId")), "readBy");
                if (!readBy.contains(id)) readBy.add(id);
                return null; // the app reads this reply both as an object and as a list
            }
            case "/v1/index/messageList": return messages(me).map(this::messageOut).collect(Collectors.toList());
            case "/v1/index/unReadMessageCount": return map("count", messages(me).filter(m -> !Boolean.TRUE.equals(m.get("read"))).count());
            case "/v1/index/readMessageCallBck": {
                List<String> ids = split(p.get("messageIds"), ",");
                messages(me).filter(m -> ids.contains(s(m, "id"))).forEach(m -> m.put("read", true));
                return map();
            }
            // notices
            case "/v1/index/unReadNoticeCount": return map("count", notices(me).filter(n -> !strs(n, "readBy").contains(id)).count());
            case "/v1/index/readNoticeDetail": {
                List<String> readBy = strs(notice(me, p.get("noticeId")), "readBy");
                if (!readBy.contains(id)) readBy.add(id);
                return map();
            }
            case "/v1/notice/ajax-get-notice-table-list": return st.get("noticeTabs");
            case "/v1/notice/ajax-get-notice-list": {
                String tab = Objects.toString(p.get("tabId"), "0");
                int size = num(p.getOrDefault("size", "10"));
                List<Map<String, Object>> all = notices(me).filter(n -> tab.equals("0") || tab.equals(s(n, "tabId")))
                        .sorted(Comparator.comparing((Map<String, Object> n) -> s(n, "topStatus")).reversed()).collect(Collectors.toList());
                return map("totalPageNum", Math.max(1, (all.size() + size - 1) / size), "total", all.size(), "noticeList",
                        map(tab, page(all, p).stream().map(n -> noticeOut(n, me, false)).collect(Collectors.toList())));
            }
            case "/v1/notice/ajax-get-notice-detail": return noticeOut(notice(me, p.get("noticeId")), me, true);
            // payroll and attendance
            case "/v1/payroll/hasPassword": return map("hasPassword", !s(me, "payrollPassword").isEmpty());
            case "/v1/payroll/getPayrollList":
                return payslips(me).stream().map(ps -> pick(ps, "yearmo", "name", "beginMd", "endMd", "actualPay", "calDays", "salaryBeforeTax"))
                        .collect(Collectors.toList());
            case "/v1/payroll/getPayrollDetail": {
                Map<String, Object> ps = payslips(me).stream().filter(x -> s(x, "yearmo").equals(p.get("yearmo"))).findFirst()
                        .orElseThrow(() -> fail("该月暂无工资条"));
                return map("payrollBasic", pick(ps, "yearmo", "name", "beginMd", "endMd", "actualPay", "calDays"),
                        "payrollDetail", map("header", st.get("payrollHeader"), "data", ps.get("values")));
            }
            case "/v1/payroll/validatePassword":
                if (s(me, "payrollPassword").isEmpty()) throw fail("尚未设置工资条密码");
                if (!s(me, "payrollPassword").equals(p.get("password"))) throw fail("密码错误");
                return map();
            case "/v1/payroll/saveSalaryBillPassword": {
                String pw = Objects.toString(p.get("password"), "");
                if (pw.isEmpty() || !pw.equals(p.get("passwordAgain"))) throw fail("两次输入的密码不一致");
                if (!s(me, "payrollPassword").isEmpty() && me.remove("payrollReset") == null) throw fail("请先验证手机号");
                me.put("payrollPassword", pw);
                return map();
            }
            case "/v1/payroll/validateVerifyCode":
                checkCode(p.get("codeId"), p.get("code"), s(me, "mobile"), "payroll");
                me.put("payrollReset", true);
                return map();
            case "/v1/attendance/getAttendanceRecordList": return attendance(me, req(p, "yearmo"));
            case "/v2/attendance/sign":
            case "/v2/attendance/fastSign": return sign(me);
            // study (shares)
            case "/v1/study/getShareList":
                return page(visibleFeeds(me).filter(f -> "4".equals(s(f, "type")) && id.equals(author(f))).collect(Collectors.toList()), p)
                        .stream().map(this::shareOut).collect(Collectors.toList());
            case "/v1/study/getFavoriteList":
                return page(visibleFeeds(me).filter(f -> strs(f, "favorites").contains(id)).collect(Collectors.toList()), p)
                        .stream().map(this::shareOut).collect(Collectors.toList());
            case "/v1/study/getViewList": {
                List<String> viewers = strs(feed(me, p.get("feedId")), "viewers");
                if (!viewers.contains(id)) viewers.add(id);
                return viewers.stream().map(this::person).collect(Collectors.toList());
            }
            case "/v1/study/delete": {
                Map<String, Object> f = feed(me, p.get("feedId"));
                if (!id.equals(author(f))) throw fail("只能删除自己的分享");
                f.put("deleted", true);
                return map();
            }
            case "/v1/study/publish": {
                List<String> depts = "1".equals(p.get("isAllCanSee")) ? new ArrayList<>() : split(p.get("departmentIds"), ";");
                Map<String, Object> f = map("feedId", nid("f"), "companyId", s(me, "companyId"), "type", "4", "detailType", "",
                        "title", req(p, "title"), "content", p.getOrDefault("content", ""), "url", req(p, "url"), "thumbnail", p.getOrDefault("icon", ""),
                        "meta", map("employeeId", id, "name", s(me, "name"), "imageType", p.getOrDefault("imageType", "0")),
                        "departmentIds", depts, "at", now());
                maps(st, "feeds").add(f);
                return map("feedId", f.get("feedId"));
            }
            // tasks
            case "/v1/task/list": {
                boolean received = "0".equals(p.get("type"));
                return map("list", page(tasks(me).filter(t -> received ? entry(t, id) != null : id.equals(s(t, "publisherId")))
                        .collect(Collectors.toList()), p).stream().map(t -> taskOut(t, me, received)).collect(Collectors.toList()));
            }
            case "/v1/task/detail": {
                Map<String, Object> t = task(me, p.get("taskId")), mine = entry(t, id);
                if (mine == null && !id.equals(s(t, "publisherId"))) throw new Fail(2009, "该任务已被撤回");
                Map<String, Object> o = taskOut(t, me, mine != null);
                String remark = mine != null ? s(mine, "remark") : maps(t, "receivers").stream().filter(r -> !s(r, "remark").isEmpty())
                        .map(r -> name(s(r, "employeeId")) + "：" + s(r, "remark")).collect(Collectors.joining("\n"));
                return map("taskId", o.get("taskId"), "name", o.get("name"), "description", o.get("description"), "completeTime", String.valueOf(num(t.get("due"))),
                        "type", mine != null ? 0 : 1, "percent", o.get("percent"), "remark", remark);
            }
            case "/v1/task/update": {
                Map<String, Object> mine = entry(task(me, p.get("taskId")), id);
                int percent = num(p.get("percent"));
                if (mine == null) throw fail("只有任务接收人可以更新进度");
                if (percent < 0 || percent > 100) throw fail("进度参数错误");
                mine.put("percent", percent);
                mine.put("remark", p.getOrDefault("remark", ""));
                if (percent == 100) mine.put("doneAt", (int) (now() / 1000));
                return map();
            }
            case "/v1/task/publishTask": return publishTask(me, p);
            case "/v1/task/recall": {
                Map<String, Object> t = task(me, p.get("taskId"));
                if (!id.equals(s(t, "publisherId"))) throw fail("只能撤回自己发布的任务");
                t.put("recalled", true);
                Stream.concat(maps(st, "feeds").stream(), maps(st, "messages").stream()).map(BackendServer::meta)
                        .filter(m -> s(m, "taskId").equals(s(t, "taskId"))).forEach(m -> m.put("status", "2"));
                return map();
            }
            case "/v1/achievement/getList": {
                List<Map<String, Object>> all = achievements(me);
                return map("list", all, "count", (int) all.stream().filter(a -> num(a.get("isObtain")) == 1).count());
            }
            // work tab, team, ability, organization
            case "/v3/work/getWorkHomeInfo": {
                Map<String, Object> wh = obj(st, "workHome");
                List<Map<String, Object>> tiles = maps(wh, "tabList").stream().map(LinkedHashMap::new).collect(Collectors.toList());
                long open = tasks(me).map(t -> entry(t, id)).filter(r -> r != null && num(r.get("percent")) < 100).count();
                tiles.stream().filter(t -> "2".equals(s(t, "type"))).forEach(t -> t.put("highlight", String.valueOf(open)));
                return map("askForLeaveUrl", wh.get("askForLeaveUrl"), "tabList", tiles, "applyList", wh.get("applyList"));
            }
            case "/v1/organization/viewSwitch": {
                Map<String, Object> v = new LinkedHashMap<>(obj(st, "viewSwitch"));
                v.put("logo", s(company(me), "logo"));
                return v;
            }
            case "/v1/work/haveMemberTab": return map("haveMemberTab", st.get("haveMemberTab"));
            case "/v1/organization/search": return organization(me, Objects.toString(p.get("departmentId"), ""), "1".equals(p.get("haveEmployee")));
            case "/v1/work/getDepartmentData": {
                String dept = Objects.toString(p.get("departmentId"), "");
                String name = dept.isEmpty() ? s(company(me), "name") : s(department(me, dept), "name");
                Map<String, Object> d = departmentData(me, dept, name, Objects.toString(p.get("yearmo"), ""));
                List<String> months = Stream.of(0, 1, 2).map(i -> YearMonth.now().minusMonths(i).toString()).collect(Collectors.toList());
                d.put("departmentModelList", departmentList(me));
                d.put("growTimeRange", months);
                d.putIfAbsent("attendanceTimeRange", months);
                return d;
            }
            case "/v1/work/getTeamAbilityIndex": {
                String dept = Objects.toString(p.get("departmentId"), "");
                if (!dept.isEmpty()) department(me, dept);
                List<Map<String, Object>> team = ranked(me, dept, "0");
                return map("total", whole(team.stream().mapToDouble(e -> score(e, "0")).average().orElse(0)),
                        "departmentList", departmentList(me),
                        "dimensionList", dimensions(t -> team.stream().mapToDouble(e -> score(e, t)).average().orElse(0)),
                        "employeeModelList", team.stream().map(e -> employeeModel(e, "0")).collect(Collectors.toList()));
            }
            case "/v1/work/getAbilityListTitle": {
                List<Map<String, Object>> types = new ArrayList<>(List.of(map("type", "0", "name", "综合")));
                maps(st, "dimensions").forEach(d -> types.add(map("type", d.get("type"), "name", d.get("dimensionName"))));
                return map("departmentList", departmentList(me), "dimensionList", types);
            }
            case "/v1/work/getAbilityListInfo": {
                String type = Objects.toString(p.get("type"), "0");
                return map("list", page(ranked(me, Objects.toString(p.get("departmentId"), ""), type), p).stream()
                        .map(e -> employeeModel(e, type)).collect(Collectors.toList()));
            }
            case "/v1/work/getEmployeeListByStr": {
                String str = Objects.toString(p.get("str"), "");
                return map("url", base + "h5/employee", "list", page(colleagues(me).filter(e -> matches(e, str)).collect(Collectors.toList()), p)
                        .stream().map(e -> employeeModel(e, "0")).collect(Collectors.toList()));
            }
            case "/v1/work/getEmployeeDetail": return abilityDetail(colleague(me, p.get("employeeId")), me);
            default: throw new Fail(4004, "接口不存在：" + path);
        }
    }

    // ---- login, codes, sessions ----

    private Map<String, Object> me(String token) {
        Object id = token == null ? null : obj(st, "tokens").get(token);
        Map<String, Object> e = id == null ? null : employee(id.toString());
        if (e == null) throw new Fail(2006, "登录已失效，请重新登录");
        return e;
    }

    private Object sendCode(String mobile, String purpose) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw fail("手机号格式错误");
        int codeId = ++seq;
        String code = String.format("%06d", random.nextInt(1_000_000));
        obj(st, "codes").put(String.valueOf(codeId), map("mobile", mobile, "code", code, "purpose", purpose));
        lastCodes.put(mobile, code);
        return map("codeId", codeId);
    }

    private void checkCode(String codeId, String code, String mobile, String purpose) {
        Map<String, Object> c = cast(obj(st, "codes").get(String.valueOf(codeId)));
        if (c == null || !s(c, "code").equals(code) || !s(c, "purpose").equals(purpose) || !s(c, "mobile").equals(mobile)) {
            throw fail("验证码错误");
        }
        obj(st, "codes").remove(String.valueOf(codeId));
    }

    private Map<String, Object> session(Map<String, Object> e) {
        String token = UUID.randomUUID().toString().replace("-", "");
        obj(st, "tokens").put(token, s(e, "employeeId"));
        boolean trial = Boolean.TRUE.equals(company(e).get("isExperience"));
        return map("token", token, "companyId", s(e, "companyId"), "company", s(company(e), "name"), "employeeId", s(e, "employeeId"),
                "name", s(e, "name"), "mobile", s(e, "mobile"), "isExperience", trial ? "1" : "0",
                "experienceMsg", trial ? "您正在使用体验账号，可体验全部功能 15 天" : "");
    }

    private Object startExperience(Map<String, String> p) {
        String mobile = req(p, "mobile");
        if (byMobile(mobile) != null) throw fail("该手机号已注册，请直接登录");
        String cid = nid("c"), eid = nid("e");
        maps(st, "companies").add(map("companyId", cid, "name", req(p, "companyName"), "logo", "", "salaryDay", -1,
                "city", p.getOrDefault("city", ""), "cityCode", p.getOrDefault("cityCode", ""), "isExperience", true));
        maps(st, "employees").add(map("employeeId", eid, "companyId", cid, "name", req(p, "userName"), "mobile", mobile, "gender", "",
                "email", p.getOrDefault("email", ""), "departmentId", "", "jobName", "管理员", "avatar", "", "directorId", "", "showMobile", "1",
                "entryDate", LocalDate.now().toString(), "scores", new ArrayList<>(List.of("0", "0", "0", "0", "0")), "payrollPassword", "",
                "labels", new ArrayList<>(), "achievementCounts", new LinkedHashMap<>()));
        maps(st, "feeds").add(map("feedId", nid("f"), "companyId", cid, "type", "1", "detailType", "", "title", "欢迎体验新人新事",
                "content", "邀请同事加入，一起体验吧", "at", now()));
        return session(employee(eid));
    }

    // ---- feed, comments, messages ----

    private Object feedPage(Map<String, Object> me, Map<String, String> p) {
        long cursor = p.get("pageTime") == null ? 0 : Long.parseLong(p.get("pageTime"));
        Map<String, Object> c = company(me);
        int payday = num(c.get("salaryDay")), salaryDay = -1;
        if (payday > 0) {
            LocalDate today = LocalDate.now(), next = today.withDayOfMonth(Math.min(payday, today.lengthOfMonth()));
            if (next.isBefore(today)) next = today.plusMonths(1).withDayOfMonth(Math.min(payday, today.plusMonths(1).lengthOfMonth()));
            salaryDay = (int) (next.toEpochDay() - today.toEpochDay());
        }
        return map("companyId", s(me, "companyId"), "company", s(c, "name"), "employeeId", s(me, "employeeId"),
                "unReadMessageCount", messages(me).filter(m -> !Boolean.TRUE.equals(m.get("read"))).count(),
                "unReadNotice", notices(me).filter(n -> !strs(n, "readBy").contains(s(me, "employeeId"))).count(),
                "salaryDay", salaryDay, "time", LocalDate.now().toString(),
                "feedModelList", visibleFeeds(me).filter(f -> cursor <= 0 || at(f) < cursor).limit(Math.max(1, num(p.getOrDefault("size", "10"))))
                        .map(f -> feedOut(f, me, false)).collect(Collectors.toList()));
    }

    private Stream<Map<String, Object>> visibleFeeds(Map<String, Object> me) {
        return maps(st, "feeds").stream().filter(f -> visible(f, me)).sorted(Comparator.comparingLong(this::at).reversed());
    }

    private boolean visible(Map<String, Object> f, Map<String, Object> me) {
        String id = s(me, "employeeId");
        if (Boolean.TRUE.equals(f.get("deleted")) || !same(f, me)) return false;
        if (!s(f, "onlyFor").isEmpty() && !s(f, "onlyFor").equals(id)) return false;
        List<String> depts = strs(f, "departmentIds");
        return depts.isEmpty() || id.equals(author(f)) || depts.stream().anyMatch(d -> inDept(me, d));
    }

    private Map<String, Object> feed(Map<String, Object> me, String feedId) {
        return maps(st, "feeds").stream().filter(f -> s(f, "feedId").equals(feedId) && visible(f, me)).findFirst()
                .orElseThrow(() -> new Fail(2009, "该内容已被删除"));
    }

    private String author(Map<String, Object> f) {
        return s(meta(f), "employeeId");
    }

    private static Map<String, Object> meta(Map<String, Object> m) {
        return m.get("meta") instanceof Map ? cast(m.get("meta")) : new LinkedHashMap<>();
    }

    private Map<String, Object> feedOut(Map<String, Object> f, Map<String, Object> me, boolean detail) {
        String id = s(me, "employeeId");
        Map<String, Object> o = pick(f, "feedId", "type", "detailType", "title", "content", "url", "thumbnail");
        o.put("headImageUrl", f.containsKey("headImageUrl") ? f.get("headImageUrl") : s(employee(author(f)), "avatar"));
        o.put("meta", json(f.get("meta")));
        List<String> supports = strs(f, "supports");
        o.put("supportCount", supports.size());
        o.put("isSupport", supports.contains(id) ? "1" : "0");
        o.put("isFavorite", strs(f, "favorites").contains(id) ? "1" : "0");
        o.put("viewCount", strs(f, "viewers").size());
        o.put("time", when(at(f)));
        o.put("pageTime", at(f));
        o.put(detail ? "supportList" : "supportModelList", supports.stream().map(this::person).collect(Collectors.toList()));
        o.put(detail ? "commentList" : "commentModelList", maps(f, "comments").stream().map(c -> map("commentId", s(c, "commentId"),
                "employeeId", s(c, "employeeId"), "name", name(s(c, "employeeId")), "headImageUrl", s(employee(s(c, "employeeId")), "avatar"),
                "content", s(c, "content"), "replyPersonId", s(c, "replyPersonId"), "replyPersonName", name(s(c, "replyPersonId")),
                "time", when(at(c)))).collect(Collectors.toList()));
        if (detail) o.put("targetUrl", s(f, "url"));
        return o;
    }

    private Object comment(Map<String, Object> me, Map<String, String> p) {
        Map<String, Object> f = feed(me, p.get("feedId"));
        String text = Objects.toString(p.get("content"), "").trim(), target = Objects.toString(p.get("commentId"), "");
        if (text.isEmpty() || text.length() > 500) throw fail("评论内容不能为空，且不超过500字");
        Map<String, Object> to = maps(f, "comments").stream().filter(c -> s(c, "commentId").equals(target)).findFirst().orElse(null);
        if (!target.isEmpty() && to == null) throw new Fail(2009, "该评论已被删除");
        String commentId = nid("cm");
        maps(f, "comments").add(map("commentId", commentId, "employeeId", s(me, "employeeId"), "content", text,
                "replyPersonId", to == null ? "" : s(to, "employeeId"), "at", now()));
        notifyAuthor(f, me, "评论了你的分享：" + text);
        return map("newCommentId", commentId);
    }

    /** A like or comment on someone's share shows in their "new messages". */
    private void notifyAuthor(Map<String, Object> f, Map<String, Object> me, String text) {
        String author = author(f);
        if ("4".equals(s(f, "type")) && !author.isEmpty() && !author.equals(s(me, "employeeId"))) {
            maps(st, "messages").add(map("id", nid("m"), "to", author, "type", "1", "detailType", "", "title", s(me, "name"),
                    "content", text, "feedId", s(f, "feedId"), "feedTitle", s(f, "title"), "imageUrl", s(me, "avatar"),
                    "meta", map("employeeId", s(me, "employeeId")), "at", now(), "read", false));
        }
    }

    private Stream<Map<String, Object>> messages(Map<String, Object> me) {
        return maps(st, "messages").stream().filter(m -> s(m, "to").equals(s(me, "employeeId"))).sorted(Comparator.comparingLong(this::at).reversed());
    }

    private Map<String, Object> messageOut(Map<String, Object> m) {
        Map<String, Object> o = pick(m, "id", "type", "detailType", "title", "content", "url", "imageUrl", "feedId", "feedTitle");
        o.put("meta", json(m.get("meta")));
        o.put("time", when(at(m)));
        return o;
    }

    private Map<String, Object> shareOut(Map<String, Object> f) {
        Map<String, Object> o = pick(f, "feedId", "title", "content", "url");
        o.putAll(map("employeeId", author(f), "name", name(author(f)), "avatar", s(employee(author(f)), "avatar"),
                "icon", s(f, "thumbnail"), "imageType", s(meta(f), "imageType"), "time", when(at(f))));
        return o;
    }

    // ---- notices ----

    private Stream<Map<String, Object>> notices(Map<String, Object> me) {
        return maps(st, "notices").stream().filter(n -> same(n, me)).sorted(Comparator.comparingLong(this::at).reversed());
    }

    private Map<String, Object> notice(Map<String, Object> me, String noticeId) {
        return notices(me).filter(n -> s(n, "noticeId").equals(noticeId)).findFirst().orElseThrow(() -> new Fail(2009, "该公告已被删除"));
    }

    private Map<String, Object> noticeOut(Map<String, Object> n, Map<String, Object> me, boolean detail) {
        List<Map<String, Object>> files = maps(n, "attachments");
        Map<String, Object> o = pick(n, "noticeId", "title", "topStatus");
        o.putAll(map("operateTime", String.valueOf(at(n) / 1000), "readStatus", strs(n, "readBy").contains(s(me, "employeeId")) ? "1" : "0",
                "hasAttachment", files.isEmpty() ? "0" : "1"));
        if (detail) o.putAll(map("content", s(n, "content"), "attachmentNum", String.valueOf(files.size()), "attachmentList", files));
        return o;
    }

    // ---- payroll, attendance ----

    private List<Map<String, Object>> payslips(Map<String, Object> me) {
        return cast(obj(st, "payslips").getOrDefault(s(me, "employeeId"), new ArrayList<>()));
    }

    private List<Map<String, Object>> records(Map<String, Object> e, String yearmo) {
        return cast(obj(e, "attendance").computeIfAbsent(yearmo, k -> new ArrayList<>()));
    }

    private Object attendance(Map<String, Object> me, String yearmo) {
        YearMonth ym = YearMonth.parse(yearmo, YM);
        List<Map<String, Object>> recs = records(me, yearmo);
        Function<Integer, Long> count = sit -> recs.stream().filter(r -> num(r.get("isWorkday")) == 1 && num(r.get("situation")) == sit).count();
        return map("attendanceMd", map("yearmo", yearmo, "beginMd", ym.atDay(1).format(MD), "endMd", ym.atEndOfMonth().format(MD)),
                "attendanceStatistics", map("lateNum", count.apply(2), "absentNum", count.apply(-1), "leaveOrOut", count.apply(3),
                        "leaveEarlyNum", recs.stream().filter(r -> "早退".equals(r.get("situationPmDesc"))).count()),
                "records", recs);
    }

    private Object sign(Map<String, Object> me) {
        ZonedDateTime now = ZonedDateTime.now();
        String hm = now.format(HM);
        List<Map<String, Object>> recs = records(me, now.format(YM));
        Map<String, Object> r = recs.stream().filter(x -> num(x.get("date")) == now.getDayOfMonth()).findFirst().orElse(null);
        if (r == null) {
            recs.add(r = map("date", now.getDayOfMonth(), "isWorkday", now.getDayOfWeek().getValue() < 6 ? 1 : 0, "monthStatus", 0,
                    "situation", 0, "situationAmDesc", "", "situationPmDesc", "", "signInTimeStamp", 0, "signOutTimeStamp", 0));
        }
        if (num(r.get("signInTimeStamp")) == 0) {
            boolean late = now.toLocalTime().isAfter(LocalTime.of(9, 30));
            r.putAll(map("signInTimeStamp", (int) now.toEpochSecond(), "situation", late ? 2 : 1, "situationAmDesc", late ? "迟到" : "正常"));
        } else {
            r.putAll(map("signOutTimeStamp", (int) now.toEpochSecond(), "situationPmDesc", now.getHour() < 18 ? "早退" : "正常"));
        }
        LocalDateTime next = now.getHour() < 18 ? now.toLocalDate().atTime(18, 0) : now.toLocalDate().plusDays(1).atTime(9, 0);
        String nextSignTime = String.valueOf(next.atZone(ZoneId.systemDefault()).toEpochSecond()), content = "打卡时间 " + hm;
        maps(st, "feeds").stream().filter(f -> "3".equals(s(f, "type")) && s(f, "onlyFor").equals(s(me, "employeeId"))).forEach(f -> {
            f.putAll(map("detailType", "1", "title", "打卡成功", "content", content));
            obj(f, "meta").put("nextSignTime", nextSignTime);
        });
        return map("signTime", hm, "time", hm, "nextSignTime", nextSignTime, "feedTitle", "打卡成功", "feedContent", content);
    }

    // ---- tasks ----

    private Stream<Map<String, Object>> tasks(Map<String, Object> me) {
        return maps(st, "tasks").stream().filter(t -> same(t, me) && !Boolean.TRUE.equals(t.get("recalled")))
                .sorted(Comparator.comparingLong(this::at).reversed());
    }

    private Map<String, Object> task(Map<String, Object> me, String taskId) {
        return tasks(me).filter(t -> s(t, "taskId").equals(taskId)).findFirst().orElseThrow(() -> new Fail(2009, "该任务已被撤回"));
    }

    private Map<String, Object> entry(Map<String, Object> t, String employeeId) {
        return maps(t, "receivers").stream().filter(r -> s(r, "employeeId").equals(employeeId)).findFirst().orElse(null);
    }

    private Map<String, Object> taskOut(Map<String, Object> t, Map<String, Object> me, boolean received) {
        List<Map<String, Object>> rs = maps(t, "receivers");
        Map<String, Object> mine = entry(t, s(me, "employeeId")), publisher = employee(s(t, "publisherId"));
        int percent = received ? num(mine.get("percent")) : (int) rs.stream().mapToInt(r -> num(r.get("percent"))).average().orElse(0);
        int due = num(t.get("due"));
        return map("taskId", s(t, "taskId"), "description", s(t, "description"), "percent", percent,
                "name", received ? s(publisher, "name") : rs.stream().map(r -> name(s(r, "employeeId"))).collect(Collectors.joining("、")),
                "avatar", received ? s(publisher, "avatar") : rs.isEmpty() ? "" : s(employee(s(rs.get(0), "employeeId")), "avatar"),
                "isDirector", received && s(t, "publisherId").equals(s(me, "directorId")) ? 1 : 0,
                "isLate", percent < 100 && System.currentTimeMillis() / 1000 > due ? 1 : 0,
                "publishTime", (int) (at(t) / 1000), "time", received && mine.get("doneAt") != null ? num(mine.get("doneAt")) : due);
    }

    private Object publishTask(Map<String, Object> me, Map<String, String> p) {
        List<String> receivers = split(p.get("receivers"), ";");
        String description = req(p, "description");
        if (receivers.isEmpty()) throw fail("请选择任务接收人");
        if (num(p.get("completeTime")) <= 0) throw fail("请选择完成时间");
        receivers.forEach(r -> colleague(me, r));
        String taskId = nid("t");
        maps(st, "tasks").add(map("taskId", taskId, "companyId", s(me, "companyId"), "publisherId", s(me, "employeeId"),
                "description", description, "at", now(), "due", num(p.get("completeTime")),
                "receivers", receivers.stream().map(r -> map("employeeId", r, "percent", 0, "remark", "")).collect(Collectors.toList())));
        for (String r : receivers) {
            String title = s(me, "name") + "给你发布了一个任务";
            maps(st, "feeds").add(map("feedId", nid("f"), "companyId", s(me, "companyId"), "type", "0", "detailType", "11", "onlyFor", r,
                    "title", title, "content", description, "headImageUrl", s(me, "avatar"), "meta", map("taskId", taskId, "status", "1"), "at", now()));
            maps(st, "messages").add(map("id", nid("m"), "to", r, "type", "0", "detailType", "11", "title", "新任务",
                    "content", title + "：" + description, "imageUrl", s(me, "avatar"), "meta", map("taskId", taskId, "status", "1"),
                    "at", now(), "read", false));
        }
        return map("taskId", taskId);
    }

    // ---- people, labels, achievements, ability ----

    private Map<String, Object> employee(String employeeId) {
        return maps(st, "employees").stream().filter(e -> s(e, "employeeId").equals(employeeId)).findFirst().orElse(null);
    }

    private Map<String, Object> byMobile(String mobile) {
        return maps(st, "employees").stream().filter(e -> s(e, "mobile").equals(mobile)).findFirst().orElse(null);
    }

    private Stream<Map<String, Object>> colleagues(Map<String, Object> me) {
        return maps(st, "employees").stream().filter(e -> same(e, me));
    }

    private Map<String, Object> colleague(Map<String, Object> me, String employeeId) {
        Map<String, Object> e = employee(employeeId);
        if (e == null || !same(e, me)) throw fail("该员工不存在");
        return e;
    }

    private String name(String employeeId) {
        return s(employee(employeeId), "name");
    }

    private Map<String, Object> person(String employeeId) {
        return map("employeeId", employeeId, "name", name(employeeId), "headImageUrl", s(employee(employeeId), "avatar"));
    }

    private Map<String, Object> company(Map<String, Object> e) {
        return maps(st, "companies").stream().filter(c -> same(c, e)).findFirst().orElse(new LinkedHashMap<>());
    }

    private Map<String, Object> department(Map<String, Object> me, String departmentId) {
        return maps(st, "departments").stream().filter(d -> s(d, "departmentId").equals(departmentId) && same(d, me)).findFirst()
                .orElseThrow(() -> fail("该部门不存在"));
    }

    private String deptName(Map<String, Object> e) {
        return maps(st, "departments").stream().filter(d -> s(d, "departmentId").equals(s(e, "departmentId")))
                .map(d -> s(d, "name")).findFirst().orElse("");
    }

    /** Whether the employee sits in the department or below it ("" is the whole company). */
    private boolean inDept(Map<String, Object> e, String departmentId) {
        if (departmentId == null || departmentId.isEmpty()) return true;
        for (String d = s(e, "departmentId"); !d.isEmpty(); ) {
            if (d.equals(departmentId)) return true;
            String up = d;
            d = maps(st, "departments").stream().filter(x -> s(x, "departmentId").equals(up)).map(x -> s(x, "parentId")).findFirst().orElse("");
        }
        return false;
    }

    private static boolean matches(Map<String, Object> e, String keyword) {
        return keyword == null || s(e, "name").contains(keyword) || s(e, "mobile").contains(keyword);
    }

    private List<Map<String, Object>> departmentList(Map<String, Object> me) {
        List<Map<String, Object>> out = new ArrayList<>(List.of(map("departmentId", "", "name", s(company(me), "name"))));
        maps(st, "departments").stream().filter(d -> same(d, me)).forEach(d -> out.add(pick(d, "departmentId", "name")));
        return out;
    }

    private Object organization(Map<String, Object> me, String departmentId, boolean withEmployees) {
        List<Map<String, Object>> depts = maps(st, "departments").stream().filter(d -> same(d, me)).collect(Collectors.toList());
        Function<String, String> headcount = d -> String.valueOf(colleagues(me).filter(e -> inDept(e, d)).count());
        List<Map<String, Object>> parents = new ArrayList<>();
        for (String d = departmentId; !d.isEmpty(); ) {
            Map<String, Object> dept = department(me, d);
            parents.add(0, map("orgId", d, "name", s(dept, "name"), "employeeNum", headcount.apply(d)));
            d = s(dept, "parentId");
        }
        parents.add(0, map("orgId", "", "name", s(company(me), "name"), "employeeNum", headcount.apply("")));
        Map<String, Object> out = map("parents", parents, "subDepts", depts.stream().filter(d -> s(d, "parentId").equals(departmentId))
                .map(d -> map("orgId", s(d, "departmentId"), "name", s(d, "name"), "parentId", departmentId,
                        "employeeNum", headcount.apply(s(d, "departmentId")),
                        "haveChildren", depts.stream().anyMatch(x -> s(x, "parentId").equals(s(d, "departmentId"))) ? "1" : "0"))
                .collect(Collectors.toList()));
        if (withEmployees) {
            out.put("employees", colleagues(me).filter(e -> s(e, "departmentId").equals(departmentId))
                    .map(e -> map("employeeId", s(e, "employeeId"), "name", s(e, "name"), "avatar", s(e, "avatar"))).collect(Collectors.toList()));
        }
        return out;
    }

    private List<Map<String, Object>> labels(Map<String, Object> e, Map<String, Object> me) {
        return maps(e, "labels").stream().map(l -> map("id", s(l, "labelId"), "labelId", s(l, "labelId"), "tagName", s(l, "name"),
                "name", s(l, "name"), "support", strs(l, "supporters").size(),
                "isAlreadySupport", strs(l, "supporters").contains(s(me, "employeeId")) ? "1" : "0")).collect(Collectors.toList());
    }

    private Object addLabel(Map<String, Object> me, Map<String, Object> e, String json) throws IOException {
        List<Map<String, Object>> wanted = JSON.readValue(Objects.toString(json, "[]"), List.class), added = new ArrayList<>();
        for (Map<String, Object> w : wanted) {
            String name = !s(w, "name").isEmpty() ? s(w, "name") : maps(st, "labelOptions").stream()
                    .filter(o -> s(o, "optionId").equals(s(w, "optionId"))).map(o -> s(o, "name")).findFirst().orElse("");
            if (name.isEmpty()) continue;
            Map<String, Object> label = map("labelId", nid("l"), "name", name, "supporters", new ArrayList<>(List.of(s(me, "employeeId"))));
            maps(e, "labels").add(label);
            added.add(map("labelId", label.get("labelId"), "name", name));
        }
        if (added.isEmpty()) throw fail("请选择或输入印象标签");
        return map("labelList", added);
    }

    /** Every level of every achievement (3 each), as the achievement page and its dialog read them. */
    private List<Map<String, Object>> achievements(Map<String, Object> e) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : maps(st, "achievements")) {
            String aid = s(a, "achievementId");
            int count = num(obj(e, "achievementCounts").getOrDefault(aid, 0));
            List<Integer> levels = cast(a.get("levels"));
            for (int i = 0; i < levels.size(); i++) {
                int target = levels.get(i);
                long holders = colleagues(e).filter(x -> num(obj(x, "achievementCounts").getOrDefault(aid, 0)) >= target).count();
                out.add(map("achievementLevelId", aid + "-" + (i + 1), "achievementId", aid, "name", s(a, "name"),
                        "description", "累计" + s(a, "action") + target + s(a, "unit"), "level", i + 1,
                        "icon", base + "img/achievement-" + aid + "-" + (i + 1) + ".png", "targetCount", target,
                        "isObtain", count >= target ? 1 : 0, "count", count, "processDocument", "已" + s(a, "action") + count + s(a, "unit"),
                        "colleagueDocument", "已有" + holders + "位同事获得", "time", count >= target ? "已达成" : ""));
            }
        }
        return out;
    }

    /** One entry per achievement: the highest level reached, else level 1. */
    private List<Map<String, Object>> bestAchievements(Map<String, Object> e) {
        Map<String, Map<String, Object>> best = new LinkedHashMap<>();
        for (Map<String, Object> a : achievements(e)) {
            if (!best.containsKey(s(a, "achievementId")) || num(a.get("isObtain")) == 1) best.put(s(a, "achievementId"), a);
        }
        return new ArrayList<>(best.values());
    }

    private Object employeeDetail(Map<String, Object> e, Map<String, Object> me) {
        Map<String, Object> o = pick(e, "employeeId", "name", "mobile", "showMobile", "email", "gender", "jobName", "avatar");
        o.putAll(map("departmentName", deptName(e), "labelList", labels(e, me), "achievements", bestAchievements(e)));
        return o;
    }

    private Object profile(Map<String, Object> me, String token) {
        return map("uploadUrl", base + "upload?bucket=avatar&token=" + token, "customerServiceNumber", st.get("customerServiceNumber"),
                "dimensionInfo", map("total", whole(score(me, "0")), "dimension", dimensions(t -> score(me, t))),
                "employeeInfo", map("employeeId", s(me, "employeeId"), "name", s(me, "name"), "mobile", s(me, "mobile"),
                        "company", s(company(me), "name"), "position", s(me, "jobName"), "avatar", s(me, "avatar"),
                        "departmentName", deptName(me), "email", s(me, "email"), "gender", s(me, "gender")),
                "tags", labels(me, me), "achievements", bestAchievements(me));
    }

    private Object personalRecord(Map<String, Object> me) {
        Function<Object[], Map<String, Object>> field = f -> map("type", f[0], "fieldName", f[1], "labelName", f[2], "fieldValue", f[3],
                "fieldValueDesc", "", "isRequired", f[4], "maxLength", "50", "dataSourceMap", f.length > 5 ? f[5] : null);
        return map("basicInfo", List.of(field.apply(new Object[]{"0", "name", "姓名", s(me, "name"), "1"}),
                        field.apply(new Object[]{"0", "gender", "性别", s(me, "gender"), "1", map("1", "男", "2", "女")}),
                        field.apply(new Object[]{"0", "mobile", "手机号", s(me, "mobile"), "1"}),
                        field.apply(new Object[]{"0", "email", "邮箱", s(me, "email"), "0"}),
                        field.apply(new Object[]{"4", "avatar", "照片", s(me, "avatar"), "0"})),
                "jobInfo", List.of(field.apply(new Object[]{"0", "departmentName", "部门", deptName(me), "1"}),
                        field.apply(new Object[]{"0", "jobName", "职位", s(me, "jobName"), "1"}),
                        field.apply(new Object[]{"0", "employeeId", "工号", s(me, "employeeId"), "1"}),
                        field.apply(new Object[]{"0", "entryDate", "入职日期", s(me, "entryDate"), "1"})));
    }

    /** Type "0" is the total (sum of the five dimensions), "1".."5" one dimension. */
    private static double score(Map<String, Object> e, String type) {
        List<String> scores = cast(e.getOrDefault("scores", List.of()));
        if (scores.isEmpty()) return 0;
        if (type.isEmpty() || "0".equals(type)) return scores.stream().mapToDouble(Double::parseDouble).sum();
        return Double.parseDouble(scores.get(Integer.parseInt(type) - 1));
    }

    /** Scores go out as whole numbers, as the app parses them. */
    private static String whole(double v) {
        return String.valueOf(Math.round(v));
    }

    private static String fmt(double v) {
        return BigDecimal.valueOf(Math.round(v * 10) / 10.0).stripTrailingZeros().toPlainString();
    }

    /** The data file's department cards, their figures taken from the department's members and the month ("yyyy-MM", "" now). */
    private Map<String, Object> departmentData(Map<String, Object> me, String dept, String name, String yearmo) throws IOException {
        YearMonth ym = yearmo.isEmpty() ? YearMonth.now() : YearMonth.parse(yearmo);
        LocalDate end = ym.equals(YearMonth.now()) ? LocalDate.now() : ym.atEndOfMonth();
        Function<Map<String, Object>, LocalDate> entry = e -> LocalDate.parse(s(e, "entryDate"));
        List<Map<String, Object>> team = colleagues(me).filter(e -> inDept(e, dept) && !entry.apply(e).isAfter(end)).collect(Collectors.toList());
        // {due, percent, doneAt} of each member's part in a task due in the month
        List<int[]> due = tasks(me).filter(t -> ym.equals(YearMonth.from(java.time.Instant.ofEpochSecond(num(t.get("due"))).atZone(ZoneId.systemDefault()))))
                .flatMap(t -> maps(t, "receivers").stream().filter(r -> team.contains(employee(s(r, "employeeId"))))
                        .map(r -> new int[]{num(t.get("due")), num(r.get("percent")), num(r.get("doneAt"))})).collect(Collectors.toList());
        List<Map<String, Object>> days = team.stream().flatMap(e -> records(e, ym.format(YM)).stream())
                .filter(r -> num(r.get("isWorkday")) == 1).collect(Collectors.toList());
        Function<Integer, Long> sit = k -> days.stream().filter(r -> num(r.get("situation")) == k).count();
        long now = System.currentTimeMillis() / 1000, joined = team.stream().filter(e -> YearMonth.from(entry.apply(e)).equals(ym)).count(),
                done = due.stream().filter(x -> x[1] == 100).count(), onTime = due.stream().filter(x -> x[1] == 100 && x[2] <= x[0]).count(),
                overdue = due.stream().filter(x -> x[1] < 100 ? x[0] < now : x[2] > x[0]).count(), present = sit.apply(1) + sit.apply(2),
                odd = sit.apply(2) + sit.apply(-1), size = team.size();
        Map<String, Object> f = map("name", name, "count", size, "joined", joined, "joinedP", pct(joined, size),
                "senior", pct(team.stream().filter(e -> !entry.apply(e).plusYears(1).isAfter(end)).count(), size),
                "done", done, "doneP", pct(done, due.size()), "onTime", onTime, "onTimeP", pct(onTime, due.size()),
                "overdue", overdue, "overdueP", pct(overdue, due.size()), "present", fmt(present / Math.max(1.0, size)),
                "presentP", pct(present, days.size()), "leave", sit.apply(3), "leaveP", pct(sit.apply(3), days.size()),
                "late", sit.apply(2), "lateP", pct(sit.apply(2), days.size()), "missed", sit.apply(-1), "missedP", pct(sit.apply(-1), days.size()),
                "odd", odd, "perHead", fmt(odd / Math.max(1.0, size)));
        String text = JSON.writeValueAsString(st.get("departmentData"));
        for (Map.Entry<String, Object> x : f.entrySet()) text = text.replace("{" + x.getKey() + "}", String.valueOf(x.getValue()));
        Map<String, Object> d = JSON.readValue(text, Map.class);
        if (days.isEmpty()) d.put("attendanceDataList", new ArrayList<>());
        return d;
    }

    private static String pct(long part, long whole) {
        return String.valueOf(whole == 0 ? 0 : Math.round(part * 100.0 / whole));
    }

    private List<Map<String, Object>> dimensions(Function<String, Double> scoreOf) {
        return maps(st, "dimensions").stream().map(d -> {
            Map<String, Object> o = pick(d, "type", "dimensionName", "description");
            String icon = base + "img/dimension-" + s(d, "type");
            o.putAll(map("score", whole(scoreOf.apply(s(d, "type"))), "smallIconUrl", icon + "-small.png",
                    "detailIconUrl", icon + "-detail.png", "bigIconUrl", icon + "-big.png"));
            return o;
        }).collect(Collectors.toList());
    }

    private List<Map<String, Object>> ranked(Map<String, Object> me, String departmentId, String type) {
        return colleagues(me).filter(e -> inDept(e, departmentId))
                .sorted(Comparator.comparingDouble((Map<String, Object> e) -> score(e, type)).reversed()).collect(Collectors.toList());
    }

    private Map<String, Object> employeeModel(Map<String, Object> e, String type) {
        return map("employeeId", s(e, "employeeId"), "name", s(e, "name"), "departmentName", deptName(e),
                "score", whole(score(e, type)), "headImageUrl", s(e, "avatar"));
    }

    private Object abilityDetail(Map<String, Object> e, Map<String, Object> me) {
        Function<String, Integer> rank = type -> ranked(me, "", type).indexOf(e) + 1;
        return map("employeeId", s(e, "employeeId"), "name", s(e, "name"), "jobName", s(e, "jobName"), "departmentName", deptName(e),
                "headImageUrl", s(e, "avatar"), "totalRank", rank.apply("0"), "score", whole(score(e, "0")),
                "dimensionList", dimensions(t -> score(e, t)),
                "dimensionRankList", maps(st, "dimensions").stream().map(d -> map("name", s(d, "dimensionName"),
                        "rank", "第" + rank.apply(s(d, "type")) + "名", "detailIconUrl", base + "img/dimension-" + s(d, "type") + "-detail.png"))
                        .collect(Collectors.toList()));
    }

    // ---- seed ----

    private Map<String, Object> seed() throws IOException {
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
        }
        Map<String, Object> data = JSON.readValue(text, Map.class);
        data.put("tokens", new LinkedHashMap<>());
        data.put("tmpTokens", new LinkedHashMap<>());
        data.put("codes", new LinkedHashMap<>());
        long start = System.currentTimeMillis();
        stamp(data, start);
        for (String k : List.of("employees", "departments", "feeds", "notices", "tasks")) {
            maps(data, k).forEach(x -> x.putIfAbsent("companyId", "c1"));
        }
        Map<String, List<Map<String, Object>>> slips = cast(data.get("payslips"));
        slips.forEach((employeeId, list) -> list.forEach(ps -> {
            YearMonth ym = YearMonth.now().minusMonths(num(ps.get("monthsAgo")));
            ps.putAll(map("yearmo", ym.format(YM), "beginMd", ym.atDay(1).format(MD), "endMd", ym.atEndOfMonth().format(MD)));
            ps.putIfAbsent("name", maps(data, "employees").stream().filter(e -> s(e, "employeeId").equals(employeeId))
                    .map(e -> s(e, "name")).findFirst().orElse(""));
        }));
        List<Integer> pattern = cast(data.get("attendancePattern"));
        LocalDate today = LocalDate.now();
        for (Map<String, Object> e : maps(data, "employees")) {
            for (YearMonth ym : List.of(YearMonth.now().minusMonths(1), YearMonth.now())) {
                List<Map<String, Object>> recs = new ArrayList<>();
                int last = ym.equals(YearMonth.from(today)) ? today.getDayOfMonth() - 1 : ym.lengthOfMonth();
                for (int d = 1; d <= last; d++) {
                    boolean work = ym.atDay(d).getDayOfWeek().getValue() < 6;
                    int sit = work ? pattern.get(d % pattern.size()) : 0;
                    String am = sit == 1 ? "正常" : sit == 2 ? "迟到" : sit == -1 ? "缺卡" : sit == 3 ? "请假" : "";
                    recs.add(map("date", d, "isWorkday", work ? 1 : 0, "monthStatus", 0, "situation", sit,
                            "situationAmDesc", am, "situationPmDesc", sit == 2 ? "正常" : am,
                            "signInTimeStamp", sit == 1 || sit == 2 ? epoch(ym.atDay(d), sit == 1 ? 8 : 9, sit == 1 ? 52 : 41) : 0,
                            "signOutTimeStamp", sit == 1 || sit == 2 ? epoch(ym.atDay(d), 18, 6) : 0));
                }
                obj(e, "attendance").put(ym.format(YM), recs);
            }
        }
        return data;
    }

    /** Turns "minutesAgo" into "at" (epoch ms) and "dueInHours" into "due" (epoch s), anywhere in the tree. */
    private static void stamp(Object node, long start) {
        if (node instanceof Map) {
            Map<String, Object> m = cast(node);
            if (m.get("minutesAgo") instanceof Number) m.put("at", start - ((Number) m.get("minutesAgo")).longValue() * 60_000);
            if (m.get("dueInHours") instanceof Number) m.put("due", (int) (start / 1000 + ((Number) m.get("dueInHours")).longValue() * 3600));
            m.values().forEach(v -> stamp(v, start));
        } else if (node instanceof List) {
            ((List<?>) node).forEach(v -> stamp(v, start));
        }
    }

    private static int epoch(LocalDate day, int hour, int minute) {
        return (int) day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    // ---- small helpers ----

    /** Meta travels as a JSON string inside the item; "" when there is none. */
    private static String json(Object meta) {
        try {
            return meta == null ? "" : JSON.writeValueAsString(meta);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private long now() {
        return clock = Math.max(System.currentTimeMillis(), clock + 1);
    }

    private String nid(String prefix) {
        return prefix + (++seq);
    }

    private long at(Map<String, Object> m) {
        return m.get("at") instanceof Number ? ((Number) m.get("at")).longValue() : 0;
    }

    private static String when(long at) {
        LocalDateTime t = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(at), ZoneId.systemDefault());
        LocalDate today = LocalDate.now();
        if (System.currentTimeMillis() - at < 60_000) return "刚刚";
        if (t.toLocalDate().equals(today)) return t.format(HM);
        if (t.toLocalDate().equals(today.minusDays(1))) return "昨天 " + t.format(HM);
        return t.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, num(p.getOrDefault("page", "1"))), size = Math.max(1, num(p.getOrDefault("size", "10")));
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private static List<String> split(String s, String sep) {
        return Arrays.stream(Objects.toString(s, "").split(sep)).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
    }

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw fail("请填写完整信息（" + key + "）");
        return v.trim();
    }

    private static Fail fail(String message) {
        return new Fail(2001, message);
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b) {
        return s(a, "companyId").equals(s(b, "companyId"));
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? 0 : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String s(Map<String, Object> m, String key) {
        return m == null || m.get(key) == null ? "" : m.get(key).toString();
    }

    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : keys) o.put(k, s(m, k));
        return o;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> obj(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new LinkedHashMap<>()));
    }

    private static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new ArrayList<>()));
    }

    private static List<String> strs(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
