/*
 * Answers the app's REST requests under /api/v1 from in-memory tables of fastjson rows, which are
 * loaded from /seed.json when the object is built, and also serves an upload endpoint and a file
 * endpoint for stored images. The constructor seeds the tables first and then registers every
 * route. handle is synchronized; it takes the first route whose method and pattern match, passes
 * the numbers matched in the path to the handler through the request, and serializes any result
 * that is not already a Reply as JSON with HTTP 200. An unmatched path gets an error envelope
 * carrying code 404. Login maps a session cookie to a user id, and only tokens issued by /uptoken
 * to a logged-in user are accepted by /upload. Bookings of type 0 in statuses 1, 2 and 4 hold
 * their teacher's hours for the schedule and for new bookings, and cancelling an order sets status
 * 7, which frees those hours.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST backend (see StandInServer): the in-memory state, seeded from
 * /seed.json, and every endpoint the app's screens call (api/ApiClientImpl.java), each answer
 * computed from that state and the request. Replies are the app's envelope
 * {status, code, msg, data, total}, always with HTTP 200; "/uptoken" answers a bare {"uptoken"}.
 * Rows are fastjson objects whose keys are the app's JSON keys; they hold ids of the rows they
 * refer to, and the views below put the referred rows in when a reply is built. Image fields
 * hold a key of a stored file (or a full URL); views turn keys into URLs of this server.
 */
class Backend {

    private static final String API = "/api/v1";
    private static final int PAGE_SIZE = 20;
    private static final int COMMENT_PAGE_SIZE = 10;
    private static final int SCHEDULE_DAYS = 7;
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /** as model/Order.java names the order statuses 1 to 7 */
    private static final String[] STATUS_WORDS = {"未知", "未支付", "已预约", "已完成", "已确定", "退款中", "已退款", "已取消"};
    private static final List<Integer> LIVE_STATUSES = Arrays.asList(1, 2, 4);
    private static final List<String> CHANNELS = Arrays.asList("alipay", "wx", "mmdpay_wap");
    private static final String LOGIN_FIRST = "请先登录";

    interface Handler {
        Object handle(Request r);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> upTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JSONObject userDefaults;

    Backend(String baseUrl) {
        this.baseUrl = baseUrl;
        seed();

        on("POST", "/login", this::login);
        on("POST", "/signup", this::signUp);
        on("POST", "/users/validate_sms", this::validateSms);
        on("POST", "/users/forget_password", this::forgetPassword);
        on("GET", "/logout", this::logout);
        on("PUT", "/users/{id}", this::updateUser);
        on("PUT", "/users/{id}/password", this::changePassword);
        on("GET", "/uptoken", this::upToken);

        on("GET", "/schools", r -> ok(table("schools")));
        on("GET", "/products_via_school/{school_id}", this::schoolProducts);
        on("POST", "/signups/pay", this::signUpCharge);

        on("GET", "/teachers_via_school/{school_id}", r -> page(r, PAGE_SIZE,
                teachersWhere(t -> t.getIntValue("school_id") == r.pathId(0))));
        on("GET", "/fields_via_school/{school_id}", r -> page(r, PAGE_SIZE,
                fieldsWhere(f -> f.getIntValue("school_id") == r.pathId(0))));
        on("GET", "/train_fields/{train_field_id}/teachers", r -> page(r, PAGE_SIZE,
                teachersWhere(t -> t.getJSONArray("train_field_ids").contains(r.pathId(0)))));
        on("GET", "/train_fields/search", r -> page(r, PAGE_SIZE,
                fieldsWhere(f -> f.getString("name").contains(r.param("name", "")))));
        on("GET", "/teachers/search", r -> page(r, PAGE_SIZE,
                teachersWhere(t -> t.getString("name").contains(r.param("name", "")))));
        on("GET", "/teachers/{teacher_id}/schedule", this::schedule);
        on("GET", "/teachers/{teacher_id}/comments", this::teacherComments);
        on("POST", "/teachers/{teacher_id}/comments", this::commentTeacher);

        on("POST", "/orders", this::createOrder);
        on("GET", "/orders", this::orders);
        on("GET", "/orders/vip", this::signUpOrders);
        on("GET", "/orders/theme", r -> ok(table("themes")));
        on("GET", "/orders/done_no_comment", this::doneNoComment);
        on("GET", "/orders/{order_no}", this::orderDetail);
        on("PUT", "/orders/{order_no}", this::cancelOrder);
        on("POST", "/orders/{order_id}/pay", this::orderCharge);

        on("GET", "/tweets", r -> tweets(r, t -> t.getIntValue("school_id") == r.intParam("school_id", 0)));
        on("GET", "/tweets/list/{user_id}", r -> tweets(r, t -> t.getIntValue("user_id") == r.pathId(0)));
        on("GET", "/tweets/{tweet_id}", this::tweetDetail);
        on("POST", "/tweets", this::publishTweet);
        on("POST", "/tweets/{tweet_id}/like", this::likeTweet);
        on("DELETE", "/tweets/{tweet_id}", this::deleteTweet);
        on("GET", "/tweets/{tweet_id}/comments", this::tweetComments);
        on("POST", "/tweets/{tweet_id}/comments", this::commentTweet);
        on("DELETE", "/tweets/{tweet_id}/comments/{comment_id}", this::deleteTweetComment);
        on("GET", "/app_config", this::appConfig);

        on("GET", "/users/messages", this::messages);
        on("GET", "/users/messages_no_reads", this::unreadCount);
        on("POST", "/users/simple_messages", this::readMessage);
        on("DELETE", "/users/messages/{message_id}", this::deleteMessage);
        on("DELETE", "/users/messages", this::deleteMessages);
        on("POST", "/feedbacks", this::feedback);
        on("GET", "/coupons", this::coupons);
        on("GET", "/questions", r -> ok(where("questions", q -> q.getIntValue("school_id") == 0
                || q.getIntValue("school_id") == r.intParam("school_id", -1))));

        // the Qiniu stand-in's upload host and the files it serves
        routes.add(new Route("POST", Pattern.compile("/upload"), this::upload));
        routes.add(new Route("GET", Pattern.compile("/files/(.+)"), this::file));
    }

    /** an API path, "{name}" standing for a number */
    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(API + path.replaceAll("\\{\\w+\\}", "(-?\\\\d+)")), handler));
    }

    synchronized StandInServer.Reply handle(Request r) {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (route.method.equals(r.method) && m.matches()) {
                r.pathIds = new String[m.groupCount()];
                for (int i = 0; i < r.pathIds.length; i++) r.pathIds[i] = m.group(i + 1);
                Object out = route.handler.handle(r);
                return out instanceof StandInServer.Reply ? (StandInServer.Reply) out : json(200, out);
            }
        }
        return json(200, fail(404, "没有这个接口：" + r.method + " " + r.path));
    }

    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ---------------------------------------------------------------- users and the session

    private Object login(Request r) {
        JSONObject user = userByMobile(r.param("mobile"));
        if (user == null || !passwords.get(user.getIntValue("id")).equals(r.param("password"))) {
            return fail(400, "手机号或密码错误");
        }
        String session = token();
        sessions.put(session, user.getIntValue("id"));
        r.replyHeaders.put("Set-Cookie", "_session=" + session + "; path=/; HttpOnly");
        return ok(userView(user));
    }

    private Object signUp(Request r) {
        String mobile = r.param("mobile", "");
        if (!checkSmsCode(mobile, r.param("validate_code"))) return fail(400, "验证码不正确");
        if (userByMobile(mobile) != null) return fail(409, "该手机号已注册");
        JSONObject school = find("schools", r.intParam("school_id", -1));
        if (school == null) school = find("schools", 1);
        JSONObject user = (JSONObject) userDefaults.clone();
        user.put("name", r.param("name", ""));
        user.put("nickname", r.param("name", ""));
        user.put("mobile", mobile);
        user.put("school_id", school.getIntValue("id"));
        user.put("city", school.getString("city"));
        user.put("started_at", time(System.currentTimeMillis()));
        insert("users", user);
        String code = "YQ" + (1000 + user.getIntValue("id"));
        user.put("invite_code", code);
        user.put("invite_url", user.getString("invite_url").replace("{code}", code));
        user.put("invite_text", user.getString("invite_text").replace("{code}", code));
        passwords.put(user.getIntValue("id"), r.param("password", ""));
        return ok(userView(user));
    }

    private Object validateSms(Request r) {
        String mobile = r.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
        return envelope("success", 200, "验证码已发送", null, 0);
    }

    private Object forgetPassword(Request r) {
        String mobile = r.param("mobile", "");
        if (!checkSmsCode(mobile, r.param("validate_code"))) return fail(400, "验证码不正确");
        JSONObject user = userByMobile(mobile);
        if (user == null) return fail(404, "该手机号未注册");
        passwords.put(user.getIntValue("id"), r.param("password", ""));
        return ok(null);
    }

    private Object logout(Request r) {
        sessions.remove(r.cookie("_session"));
        return ok(null);
    }

    /**
     * The same PUT serves the profile (with or without an avatar key), the location and a course
     * sign-up; the fields sent tell them apart.
     */
    private Object updateUser(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        if (me.getIntValue("id") != r.pathId(0)) return fail(403, "只能修改自己的资料");
        if (r.param("product_id") != null) return signUpCourse(r, me);
        for (String key : new String[]{"name", "nickname", "address"}) {
            if (r.param(key) != null) me.put(key, r.param(key));
        }
        if (r.param("sex") != null) me.put("sex", r.intParam("sex", 1));
        if (r.param("avatar") != null) {
            me.put("avatar_url", r.param("avatar"));
            me.put("avatar_thumb_url", "");
        }
        return ok(userView(me));
    }

    /**
     * A course sign-up is a pending order of type 1 at the course's price; the user carries it
     * as "signup" until it is paid or cancelled.
     */
    private Object signUpCourse(Request r, JSONObject me) {
        if (!checkSmsCode(r.param("mobile", ""), r.param("validate_code"))) return fail(400, "验证码不正确");
        JSONObject product = find("products", r.intParam("product_id", 0));
        if (product == null) return fail(404, "课程不存在");
        if (me.getIntValue("status_flag") >= 1) return fail(400, "你已经报过名了");
        if (!r.param("name", "").isEmpty()) me.put("name", r.param("name"));
        JSONObject order = new JSONObject();
        order.put("type", 1);
        order.put("user_id", me.getIntValue("id"));
        order.put("product_id", product.getIntValue("id"));
        order.put("school_id", product.getIntValue("school_id"));
        order.put("subject", product.getString("name"));
        order.put("note", product.getString("description"));
        order.put("quantity", 1);
        order.put("price", product.getIntValue("price"));
        order.put("promotion_amount", 0);
        order.put("discount", 0);
        order.put("amount", product.getIntValue("price"));
        order.put("status", 1);
        order.put("can_comment", false);
        newOrder(order);
        return ok(userView(me));
    }

    private Object changePassword(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        if (me.getIntValue("id") != r.pathId(0)) return fail(403, "只能修改自己的密码");
        if (!passwords.get(r.pathId(0)).equals(r.param("old_password"))) return fail(400, "原密码不正确");
        passwords.put(r.pathId(0), r.param("password", ""));
        return ok(null);
    }

    /** bare {"uptoken": ...}: a token for the upload host, tied to the session user */
    private Object upToken(Request r) {
        JSONObject me = currentUser(r);
        JSONObject reply = new JSONObject();
        if (me == null) {
            reply.put("uptoken", "");
        } else {
            String token = token();
            upTokens.put(token, me.getIntValue("id"));
            reply.put("uptoken", token);
        }
        return reply;
    }

    // ---------------------------------------------------------------- uploads (Qiniu stand-in)

    /** multipart "token", "key", "file" as the Qiniu stand-in posts them; answers {hash, key} */
    private Object upload(Request r) {
        String key = r.param("key");
        byte[] data = r.files.get("file");
        // Any token issued by /uptoken passes here and none of them expires. Real Qiniu upload
        // tokens are signed strings carrying a put policy with a bucket scope and a deadline, and
        // Qiniu checks the signature; none of that is done in this stub.
        if (!upTokens.containsKey(r.param("token", ""))) return json(401, error("invalid upload token"));
        // A missing key is refused here, whereas Qiniu stores an upload sent without a key under
        // the file's hash.
        if (key == null || data == null) return json(400, error("key and file are required"));
        // A second upload under an existing key replaces the stored bytes here. Qiniu, with a
        // bucket-only scope, refuses to overwrite an existing key that holds different content.
        files.put(key, data);
        JSONObject reply = new JSONObject();
        // The hash here is the lowercase hex SHA-1 of the whole file. Qiniu's hash is its etag, a
        // URL-safe Base64 string built from SHA-1 digests, so values from this stub have a
        // different form and length.
        reply.put("hash", hex("SHA-1", data));
        reply.put("key", key);
        return reply;
    }

    private Object file(Request r) {
        byte[] data = files.get(r.pathIds[0]);
        if (data == null) {
            return new StandInServer.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        // the app's keys carry no extension: tell the picture kind by its first bytes
        String type = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png"
                : data.length > 3 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 ? "image/jpeg"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' ? "image/gif" : "application/octet-stream";
        return new StandInServer.Reply(200, type, data);
    }

    // ---------------------------------------------------------------- courses and payment

    private Object schoolProducts(Request r) {
        return ok(where("products", p -> p.getIntValue("school_id") == r.pathId(0)).stream()
                .map(this::productView).collect(Collectors.toList()));
    }

    /** the charge for the session user's pending course sign-up (no id is sent) */
    private Object signUpCharge(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject signUp = pendingSignUp(me);
        if (signUp == null) return fail(404, "没有待支付的报名");
        return charge(r, signUp);
    }

    private Object orderCharge(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject order = myOrder(me, r.pathId(0));
        if (order == null) return fail(404, "订单不存在");
        if (order.getIntValue("status") != 1) return fail(400, "订单不是待支付状态");
        return charge(r, order);
    }

    /**
     * A Ping++ charge object for the order, as a JSON string (amount in fen). Whether it is paid
     * is known only to the payment channel, which never reports back here.
     */
    private Object charge(Request r, JSONObject order) {
        String channel = r.param("channel", "");
        if (!CHANNELS.contains(channel)) return fail(400, "不支持的支付方式");
        if ("mmdpay_wap".equals(channel) && r.param("id_no", "").isEmpty()) return fail(400, "请填写身份证号");
        // Real Ping++ charges are created by Ping++ itself and carry a credential object, which
        // the client SDK needs to open the payment channel. Their livemode is fixed by the key
        // that created them. This charge has no credential, takes livemode from the is_live
        // parameter, and stays unpaid.
        JSONObject charge = new JSONObject(true);
        charge.put("id", "ch_" + token().substring(0, 24));
        charge.put("object", "charge");
        charge.put("created", System.currentTimeMillis() / 1000);
        charge.put("livemode", "1".equals(r.param("is_live")));
        charge.put("paid", false);
        charge.put("channel", channel);
        charge.put("order_no", order.getString("order_no"));
        charge.put("amount", order.getIntValue("amount") * 100);
        charge.put("currency", "cny");
        charge.put("subject", order.getString("subject"));
        charge.put("body", order.getString("subject"));
        if ("mmdpay_wap".equals(channel)) charge.put("extra", new JSONObject().fluentPut("id_no", r.param("id_no")));
        return ok(new JSONObject().fluentPut("result", charge.toJSONString()));
    }

    // ---------------------------------------------------------------- teachers, schedule, comments

    /**
     * One list per day from tomorrow, 24 hours each: 0 where a live order of the teacher holds
     * the hour, 1 where it is free.
     */
    private Object schedule(Request r) {
        JSONObject teacher = find("teachers", r.pathId(0));
        if (teacher == null) return fail(404, "教练不存在");
        Set<String> held = heldHours(teacher.getIntValue("id"));
        Calendar day = startOfToday();
        List<List<Integer>> days = new ArrayList<>();
        for (int i = 0; i < SCHEDULE_DAYS; i++) {
            day.add(Calendar.DATE, 1);
            List<Integer> hours = new ArrayList<>();
            for (int h = 0; h < 24; h++) {
                hours.add(held.contains(hourKey(day.getTimeInMillis() + h * 3600000L)) ? 0 : 1);
            }
            days.add(hours);
        }
        return ok(days);
    }

    private Object teacherComments(Request r) {
        if (find("teachers", r.pathId(0)) == null) return fail(404, "教练不存在");
        return page(r, COMMENT_PAGE_SIZE, newestFirst(where("comments", c -> c.getIntValue("teacher_id") == r.pathId(0)))
                .stream().map(this::commentView).collect(Collectors.toList()));
    }

    /** rates the teacher of a finished order; the order then no longer asks for a comment */
    private Object commentTeacher(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject order = myOrder(me, r.intParam("order_id", 0));
        if (order == null || order.getIntValue("teacher_id") != r.pathId(0)) return fail(404, "订单不存在");
        if (order.getIntValue("status") != 3) return fail(400, "订单完成后才能评价");
        if (!order.getBooleanValue("can_comment")) return fail(400, "该订单已评价");
        int rate = r.intParam("rate", 0);
        if (rate < 1 || rate > 5) return fail(400, "请选择1到5分的评分");
        if (r.param("content", "").trim().isEmpty()) return fail(400, "请填写评价内容");
        JSONObject comment = new JSONObject();
        comment.put("teacher_id", r.pathId(0));
        comment.put("user_id", me.getIntValue("id"));
        comment.put("order_id", order.getIntValue("id"));
        comment.put("content", r.param("content"));
        comment.put("rate", rate);
        comment.put("anonymous", String.valueOf(r.intParam("anonymous", 0)));
        comment.put("created_at", time(System.currentTimeMillis()));
        insert("comments", comment);
        order.put("can_comment", false);
        return ok(commentView(comment));
    }

    // ---------------------------------------------------------------- orders

    /**
     * Books hours of a teacher: the hours must lie in the schedule's days, on the teacher's
     * days and hours, and be free. They are held from then on. A package user (type 1) or an
     * order with nothing to pay is booked at once; otherwise it waits for payment.
     */
    private Object createOrder(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject teacher = find("teachers", r.intParam("teacher_id", 0));
        if (teacher == null) return fail(404, "教练不存在");
        JSONObject field = find("train_fields", r.intParam("train_field_id", 0));
        if (field == null) return fail(404, "训练场不存在");
        int quantity = r.intParam("quantity", 0);
        if (quantity < 1) return fail(400, "请选择学时");
        Calendar start = Calendar.getInstance(ZONE);
        try {
            start.setTime(format("yyyy-MM-dd HH:mm").parse(r.param("book_date") + " " + r.param("book_time")));
        } catch (ParseException e) {
            return fail(400, "预约时间不正确");
        }
        Calendar first = startOfToday();
        first.add(Calendar.DATE, 1);
        if (start.getTimeInMillis() < first.getTimeInMillis()
                || start.getTimeInMillis() >= first.getTimeInMillis() + SCHEDULE_DAYS * 86400000L) {
            return fail(400, "只能预约明天起" + SCHEDULE_DAYS + "天内的学时");
        }
        JSONObject filter = teacher.getJSONObject("date_setting_filter");
        JSONArray week = filter.getJSONArray("week");
        if (week != null && !week.isEmpty() && !week.contains(String.valueOf(start.get(Calendar.DAY_OF_WEEK) - 1))) {
            return fail(400, "教练这天不上课");
        }
        int hour = start.get(Calendar.HOUR_OF_DAY);
        JSONArray time = filter.getJSONArray("time");
        if (hour < time.getIntValue(0) || hour + quantity > time.getIntValue(1)) {
            return fail(400, "所选时段不在教练的上课时间内");
        }
        Set<String> held = heldHours(teacher.getIntValue("id"));
        for (int i = 0; i < quantity; i++) {
            if (held.contains(hourKey(start.getTimeInMillis() + i * 3600000L))) return fail(409, "所选时段已被预约");
        }
        JSONObject coupon = null;
        if (!r.param("coupon_code", "").isEmpty()) {
            coupon = first(where("coupons", c -> c.getIntValue("user_id") == me.getIntValue("id")
                    && c.getString("code").equals(r.param("coupon_code")) && available(c)));
            if (coupon == null) return fail(400, "优惠券不可用");
            coupon.put("used", true);
        }
        int unitPrice = teacher.getIntValue("price");
        int promoPrice = teacher.getIntValue("promo_price");
        int price = unitPrice * quantity;
        int promotion = promoPrice > 0 ? (unitPrice - promoPrice) * quantity : 0;
        int discount = coupon == null ? 0 : coupon.getIntValue("money");
        int amount = Math.max(0, price - promotion - discount);
        JSONObject order = new JSONObject();
        order.put("type", 0);
        order.put("user_id", me.getIntValue("id"));
        order.put("teacher_id", teacher.getIntValue("id"));
        order.put("train_field_id", field.getIntValue("id"));
        order.put("school_id", teacher.getIntValue("school_id"));
        order.put("quantity", quantity);
        order.put("price", price);
        order.put("promotion_amount", promotion);
        order.put("discount", discount);
        order.put("has_coupon", coupon != null);
        order.put("amount", amount);
        order.put("subject", r.param("subject", ""));
        order.put("note", r.param("note", ""));
        order.put("theme", r.param("theme", ""));
        order.put("progress", r.intParam("progress", 0));
        order.put("device", r.param("device", ""));
        order.put("book_time", time(start.getTimeInMillis()));
        order.put("status", me.getIntValue("type") == 1 || amount == 0 ? 2 : 1);
        order.put("can_comment", false);
        order.put("accept_status", 0);
        newOrder(order);
        return ok(orderView(order));
    }

    private Object orders(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        String tab = r.param("tab", "");
        List<Integer> statuses = "learning".equals(tab) ? LIVE_STATUSES : "done".equals(tab)
                ? Arrays.asList(3) : "cancel".equals(tab) ? Arrays.asList(5, 6, 7) : Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        return page(r, PAGE_SIZE, orderViews(me, 0, o -> statuses.contains(o.getIntValue("status"))));
    }

    private Object signUpOrders(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        return page(r, PAGE_SIZE, orderViews(me, 1, o -> true));
    }

    private Object doneNoComment(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        return ok(orderViews(me, 0, o -> o.getIntValue("status") == 3 && o.getBooleanValue("can_comment")));
    }

    private Object orderDetail(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject order = myOrder(me, r.pathId(0));
        return order == null ? fail(404, "订单不存在") : ok(orderView(order));
    }

    /** status=cancel: the order's hours are free again and no longer count as the user's */
    private Object cancelOrder(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject order = myOrder(me, r.pathId(0));
        if (order == null) return fail(404, "订单不存在");
        if (!"cancel".equals(r.param("status"))) return fail(400, "不支持的订单操作");
        if (!LIVE_STATUSES.contains(order.getIntValue("status"))) return fail(400, "该订单不能取消");
        order.put("status", 7);
        order.put("cancel_at", time(System.currentTimeMillis()));
        return ok(orderView(order));
    }

    // ---------------------------------------------------------------- tweets

    /** newest first, 20 at a time below last_id (0 = from the newest) */
    private Object tweets(Request r, Predicate<JSONObject> which) {
        JSONObject viewer = currentUser(r);
        int lastId = r.intParam("last_id", 0);
        return ok(newestFirst(where("tweets", t -> which.test(t) && (lastId <= 0 || t.getIntValue("id") < lastId))).stream()
                .limit(PAGE_SIZE).map(t -> tweetView(t, viewer)).collect(Collectors.toList()));
    }

    private Object tweetDetail(Request r) {
        JSONObject tweet = find("tweets", r.pathId(0));
        return tweet == null ? fail(404, "动态不存在") : ok(tweetView(tweet, currentUser(r)));
    }

    /** multipart "content" and "photo1".."photo9", the photos being keys of uploaded files */
    private Object publishTweet(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        List<String> photos = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            if (!r.param("photo" + i, "").isEmpty()) photos.add(r.param("photo" + i));
        }
        if (r.param("content", "").trim().isEmpty() && photos.isEmpty()) return fail(400, "请输入动态内容");
        JSONObject tweet = new JSONObject();
        tweet.put("user_id", me.getIntValue("id"));
        tweet.put("school_id", me.getIntValue("school_id"));
        tweet.put("content", r.param("content", ""));
        tweet.put("photos", photos);
        tweet.put("created_at", time(System.currentTimeMillis()));
        insert("tweets", tweet);
        return ok(tweetView(tweet, me));
    }

    /** likes or, when the user already likes it, unlikes */
    private Object likeTweet(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject tweet = find("tweets", r.pathId(0));
        if (tweet == null) return fail(404, "动态不存在");
        JSONObject like = first(where("likes", l -> l.getIntValue("tweet_id") == tweet.getIntValue("id")
                && l.getIntValue("user_id") == me.getIntValue("id")));
        if (like != null) {
            table("likes").remove(like);
            return envelope("success", 200, "取消点赞", tweetView(tweet, me), 0);
        }
        insert("likes", new JSONObject().fluentPut("tweet_id", tweet.getIntValue("id"))
                .fluentPut("user_id", me.getIntValue("id")));
        leaveMessage(tweet.getIntValue("user_id"), me, "tweet_like", tweet, tweet.getString("content"));
        return envelope("success", 200, "已点赞", tweetView(tweet, me), 0);
    }

    private Object deleteTweet(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject tweet = find("tweets", r.pathId(0));
        if (tweet == null) return fail(404, "动态不存在");
        if (tweet.getIntValue("user_id") != me.getIntValue("id")) return fail(403, "只能删除自己的动态");
        int id = tweet.getIntValue("id");
        table("tweets").remove(tweet);
        for (String name : new String[]{"tweet_comments", "likes", "messages"}) {
            table(name).removeIf(row -> row.getIntValue("tweet_id") == id);
        }
        return ok(null);
    }

    private Object tweetComments(Request r) {
        if (find("tweets", r.pathId(0)) == null) return fail(404, "动态不存在");
        int lastId = r.intParam("last_id", 0);
        return ok(newestFirst(where("tweet_comments", c -> c.getIntValue("tweet_id") == r.pathId(0)
                && (lastId <= 0 || c.getIntValue("id") < lastId))).stream()
                .limit(PAGE_SIZE).map(this::tweetCommentView).collect(Collectors.toList()));
    }

    /** a comment, or with reply_user_id a reply to that user; either leaves a message */
    private Object commentTweet(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject tweet = find("tweets", r.pathId(0));
        if (tweet == null) return fail(404, "动态不存在");
        return addTweetComment(tweet, me, r.param("content", ""), r.intParam("reply_user_id", 0));
    }

    private Object addTweetComment(JSONObject tweet, JSONObject author, String content, int replyUserId) {
        if (content.trim().isEmpty()) return fail(400, "请输入评论内容");
        JSONObject comment = new JSONObject();
        comment.put("tweet_id", tweet.getIntValue("id"));
        comment.put("user_id", author.getIntValue("id"));
        comment.put("reply_user_id", replyUserId);
        comment.put("content", content);
        comment.put("created_at", time(System.currentTimeMillis()));
        insert("tweet_comments", comment);
        if (replyUserId > 0) {
            leaveMessage(replyUserId, author, "tweet_reply", tweet, content);
        } else {
            leaveMessage(tweet.getIntValue("user_id"), author, "tweet_comment", tweet, content);
        }
        return ok(tweetCommentView(comment));
    }

    private Object deleteTweetComment(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject comment = find("tweet_comments", r.pathId(1));
        if (comment == null || comment.getIntValue("tweet_id") != r.pathId(0)) return fail(404, "评论不存在");
        if (comment.getIntValue("user_id") != me.getIntValue("id")) return fail(403, "只能删除自己的评论");
        table("tweet_comments").remove(comment);
        return ok(null);
    }

    /** the feed's function row; token = md5("<user_id>20150607mm") */
    private Object appConfig(Request r) {
        String userId = r.param("user_id", "0");
        if (!hex("MD5", (userId + "20150607mm").getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(r.param("token", ""))) {
            return fail(401, "token无效");
        }
        String city = r.param("city", "");
        return ok(where("configs", c -> c.getString("city").isEmpty() || c.getString("city").equals(city)).stream()
                .map(c -> copy(c).fluentPut("icon", url(c.getString("icon")))).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- messages, feedback, coupons

    private void leaveMessage(int toUserId, JSONObject from, String type, JSONObject tweet, String content) {
        if (toUserId == from.getIntValue("id") || find("users", toUserId) == null) return;
        JSONObject message = new JSONObject();
        message.put("user_id", toUserId);
        message.put("from_user_id", from.getIntValue("id"));
        message.put("type", type);
        message.put("status", 0);
        message.put("tweet_id", tweet.getIntValue("id"));
        message.put("content", content);
        message.put("created_at", time(System.currentTimeMillis()));
        insert("messages", message);
    }

    private Object messages(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        return page(r, PAGE_SIZE, newestFirst(myRows("messages", me)).stream()
                .map(m -> copy(m).fluentPut("user", publicUser(find("users", m.getIntValue("from_user_id")))))
                .collect(Collectors.toList()));
    }

    /** always a number: a guest has no unread messages */
    private Object unreadCount(Request r) {
        JSONObject me = currentUser(r);
        return ok(me == null ? 0 : (int) myRows("messages", me).stream().filter(m -> m.getIntValue("status") == 0).count());
    }

    private Object readMessage(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        JSONObject message = first(where("messages", m -> m.getIntValue("id") == r.intParam("message_id", 0)
                && m.getIntValue("user_id") == me.getIntValue("id")));
        if (message == null) return fail(404, "消息不存在");
        message.put("status", 1);
        return ok(null);
    }

    private Object deleteMessage(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        boolean removed = table("messages").removeIf(m -> m.getIntValue("id") == r.pathId(0)
                && m.getIntValue("user_id") == me.getIntValue("id"));
        return removed ? ok(null) : fail(404, "消息不存在");
    }

    private Object deleteMessages(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        table("messages").removeIf(m -> m.getIntValue("user_id") == me.getIntValue("id"));
        return ok(null);
    }

    private Object feedback(Request r) {
        if (r.param("content", "").trim().isEmpty()) return fail(400, "请输入反馈内容");
        JSONObject me = currentUser(r);
        JSONObject feedback = new JSONObject();
        feedback.put("user_id", me == null ? 0 : me.getIntValue("id"));
        feedback.put("content", r.param("content"));
        feedback.put("created_at", time(System.currentTimeMillis()));
        insert("feedbacks", feedback);
        System.out.println("[stand-in server] feedback: " + r.param("content"));
        return envelope("success", 200, "感谢你的反馈", null, 0);
    }

    /** all of the user's coupons, or with type=available the unused, unexpired ones */
    private Object coupons(Request r) {
        JSONObject me = currentUser(r);
        if (me == null) return fail(401, LOGIN_FIRST);
        boolean onlyAvailable = "available".equals(r.param("type"));
        return ok(myRows("coupons", me).stream().filter(c -> !onlyAvailable || available(c)).collect(Collectors.toList()));
    }

    private boolean available(JSONObject coupon) {
        return !coupon.getBooleanValue("used") && millis(coupon.getString("end_at")) > System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- views

    /** the complete user, as the app keeps it after login */
    private JSONObject userView(JSONObject user) {
        JSONObject view = copy(user);
        view.put("avatar_url", url(user.getString("avatar_url")));
        view.put("avatar_thumb_url", url(user.getString("avatar_thumb_url")));
        view.put("school", find("schools", user.getIntValue("school_id")));
        view.put("has_hour", orderRows(user, 0, o -> o.getIntValue("status") == 3 || LIVE_STATUSES.contains(o.getIntValue("status")))
                .stream().mapToInt(o -> o.getIntValue("quantity")).sum());
        if (user.getBooleanValue("has_assign")) {
            view.put("teacher", teacherView(find("teachers", user.getIntValue("teacher_id"))));
            view.put("train_field", fieldView(find("train_fields", user.getIntValue("train_field_id"))));
        }
        JSONObject signUp = first(newestFirst(orderRows(user, 1, o -> o.getIntValue("status") != 7)));
        if (signUp != null) {
            view.put("signup", new JSONObject().fluentPut("id", signUp.getIntValue("id"))
                    .fluentPut("amount", signUp.getIntValue("amount")).fluentPut("status", signUp.getIntValue("status")));
        }
        return view;
    }

    /** what others see of a user */
    private JSONObject publicUser(JSONObject user) {
        if (user == null) return null;
        JSONObject view = new JSONObject();
        for (String key : new String[]{"id", "name", "nickname", "sex"}) view.put(key, user.get(key));
        view.put("avatar_url", url(user.getString("avatar_url")));
        view.put("avatar_thumb_url", url(user.getString("avatar_thumb_url")));
        return view;
    }

    /** with its fields, its comment count and its rating (the mean of its comments, if any) */
    private JSONObject teacherView(JSONObject teacher) {
        if (teacher == null) return null;
        JSONObject view = copy(teacher);
        view.put("avatar_url", url(teacher.getString("avatar_url")));
        view.put("avatar_thumb_url", url(teacher.getString("avatar_thumb_url")));
        view.put("train_fields", teacher.getJSONArray("train_field_ids").stream()
                .map(id -> fieldView(find("train_fields", (Integer) id))).collect(Collectors.toList()));
        List<JSONObject> comments = where("comments", c -> c.getIntValue("teacher_id") == teacher.getIntValue("id"));
        view.put("comment_count", comments.size());
        if (!comments.isEmpty()) {
            double mean = comments.stream().mapToInt(c -> c.getIntValue("rate")).average().getAsDouble();
            view.put("rate", Math.round(mean * 10) / 10f);
        }
        return view;
    }

    private List<JSONObject> teachersWhere(Predicate<JSONObject> which) {
        return where("teachers", which).stream().map(this::teacherView).collect(Collectors.toList());
    }

    private JSONObject fieldView(JSONObject field) {
        if (field == null) return null;
        return copy(field).fluentPut("teacher_num", where("teachers",
                t -> t.getJSONArray("train_field_ids").contains(field.getIntValue("id"))).size());
    }

    private List<JSONObject> fieldsWhere(Predicate<JSONObject> which) {
        return where("train_fields", which).stream().map(this::fieldView).collect(Collectors.toList());
    }

    private JSONObject productView(JSONObject product) {
        return copy(product).fluentPut("images", product.getJSONArray("images").stream()
                .map(key -> url((String) key)).collect(Collectors.toList()));
    }

    private JSONObject orderView(JSONObject order) {
        JSONObject view = copy(order);
        view.put("status_word", STATUS_WORDS[order.getIntValue("status")]);
        view.put("school", find("schools", order.getIntValue("school_id")));
        if (order.getIntValue("type") == 0) {
            view.put("teacher", teacherView(find("teachers", order.getIntValue("teacher_id"))));
            view.put("train_field", fieldView(find("train_fields", order.getIntValue("train_field_id"))));
        }
        return view;
    }

    private List<JSONObject> orderViews(JSONObject user, int type, Predicate<JSONObject> which) {
        return newestFirst(orderRows(user, type, which)).stream().map(this::orderView).collect(Collectors.toList());
    }

    private JSONObject commentView(JSONObject comment) {
        return copy(comment).fluentPut("user", publicUser(find("users", comment.getIntValue("user_id"))));
    }

    private JSONObject tweetView(JSONObject tweet, JSONObject viewer) {
        int id = tweet.getIntValue("id");
        JSONObject view = copy(tweet);
        view.put("user", publicUser(find("users", tweet.getIntValue("user_id"))));
        view.put("photos", tweet.getJSONArray("photos").stream().map(key -> url((String) key)).collect(Collectors.toList()));
        view.put("like_count", where("likes", l -> l.getIntValue("tweet_id") == id).size());
        view.put("has_like", viewer != null && !where("likes", l -> l.getIntValue("tweet_id") == id
                && l.getIntValue("user_id") == viewer.getIntValue("id")).isEmpty());
        view.put("comment_count", where("tweet_comments", c -> c.getIntValue("tweet_id") == id).size());
        return view;
    }

    private JSONObject tweetCommentView(JSONObject comment) {
        JSONObject view = commentView(comment);
        if (comment.getIntValue("reply_user_id") > 0) {
            view.put("reply_user", publicUser(find("users", comment.getIntValue("reply_user_id"))));
        }
        return view;
    }

    // ---------------------------------------------------------------- state helpers

    private List<JSONObject> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JSONObject find(String table, int id) {
        return first(where(table, row -> row.getIntValue("id") == id));
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> which) {
        return table(table).stream().filter(which).collect(Collectors.toList());
    }

    private static JSONObject first(List<JSONObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingInt((JSONObject row) -> row.getIntValue("id")).reversed());
        return rows;
    }

    private JSONObject insert(String table, JSONObject row) {
        row.put("id", table(table).stream().mapToInt(r -> r.getIntValue("id")).max().orElse(0) + 1);
        table(table).add(row);
        return row;
    }

    private void newOrder(JSONObject order) {
        order.put("created_at", time(System.currentTimeMillis()));
        insert("orders", order);
        order.put("order_no", format("yyyyMMddHHmmss").format(System.currentTimeMillis())
                + String.format("%04d", order.getIntValue("id")));
    }

    private List<JSONObject> myRows(String table, JSONObject user) {
        return where(table, row -> row.getIntValue("user_id") == user.getIntValue("id"));
    }

    private JSONObject myOrder(JSONObject user, int id) {
        JSONObject order = find("orders", id);
        return order != null && order.getIntValue("user_id") == user.getIntValue("id") ? order : null;
    }

    private List<JSONObject> orderRows(JSONObject user, int type, Predicate<JSONObject> which) {
        return where("orders", o -> o.getIntValue("user_id") == user.getIntValue("id")
                && o.getIntValue("type") == type && which.test(o));
    }

    private JSONObject pendingSignUp(JSONObject user) {
        return first(newestFirst(orderRows(user, 1, o -> o.getIntValue("status") == 1)));
    }

    /** "yyyy-MM-dd HH" of every hour held by a live booking of the teacher */
    private Set<String> heldHours(int teacherId) {
        Set<String> held = new HashSet<>();
        for (JSONObject order : where("orders", o -> o.getIntValue("type") == 0 && o.getIntValue("teacher_id") == teacherId
                && LIVE_STATUSES.contains(o.getIntValue("status")))) {
            for (int i = 0; i < order.getIntValue("quantity"); i++) {
                held.add(hourKey(millis(order.getString("book_time")) + i * 3600000L));
            }
        }
        return held;
    }

    private JSONObject userByMobile(String mobile) {
        return first(where("users", u -> u.getString("mobile").equals(mobile)));
    }

    private JSONObject currentUser(Request r) {
        Integer id = sessions.get(r.cookie("_session"));
        return id == null ? null : find("users", id);
    }

    /** a code is good once */
    private boolean checkSmsCode(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile)) && smsCodes.remove(mobile) != null;
    }

    private String url(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty() || keyOrUrl.startsWith("http")) return keyOrUrl == null ? "" : keyOrUrl;
        return baseUrl + "/files/" + keyOrUrl;
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static JSONObject copy(JSONObject row) {
        return (JSONObject) row.clone();
    }

    // ---------------------------------------------------------------- times

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(ZONE);
        return format;
    }

    /** e.g. 2016-03-02T09:00:00.000+0800 */
    private static String time(long millis) {
        return format(TIME_PATTERN).format(millis);
    }

    private static long millis(String time) {
        try {
            return format(TIME_PATTERN).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time " + time, e);
        }
    }

    private static String hourKey(long millis) {
        return format("yyyy-MM-dd HH").format(millis);
    }

    private static Calendar startOfToday() {
        Calendar day = Calendar.getInstance(ZONE);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    // ---------------------------------------------------------------- replies

    private static JSONObject envelope(String status, int code, String msg, Object data, int total) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        reply.put("total", total);
        return reply;
    }

    private static JSONObject ok(Object data) {
        return envelope("success", 200, "成功", data, data instanceof List ? ((List<?>) data).size() : 0);
    }

    private static JSONObject fail(int code, String msg) {
        return envelope("error", code, msg, null, 0);
    }

    /** one page ("page" from 1) of rows, with the count of all rows as total */
    private static JSONObject page(Request r, int size, List<JSONObject> rows) {
        int from = Math.max(0, (r.intParam("page", 1) - 1) * size);
        List<JSONObject> page = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
        return envelope("success", 200, "成功", page, rows.size());
    }

    private static JSONObject error(String message) {
        return new JSONObject().fluentPut("error", message);
    }

    private static StandInServer.Reply json(int status, Object body) {
        return new StandInServer.Reply(status, "application/json; charset=utf-8",
                JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- seed

    /**
     * Tables from /seed.json. A string value "now", "now-3d", "now+2h", "now-30m" becomes that
     * time (to the whole hour); "password" moves out of the user rows; "files" are drawn as
     * plain coloured PNGs and stored under their keys; "tweet_comments" go through the same path
     * as a posted comment, so they leave their messages.
     */
    private void seed() {
        JSONObject seed;
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            seed = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
        Pattern relative = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");
        long hourNow = System.currentTimeMillis() / 3600000L * 3600000L;
        userDefaults = seed.getJSONObject("user_defaults");
        for (String name : seed.keySet()) {
            if (!(seed.get(name) instanceof JSONArray) || name.equals("files") || name.equals("tweet_comments")) continue;
            for (Object item : seed.getJSONArray(name)) {
                JSONObject row = (JSONObject) item;
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    Matcher m = e.getValue() instanceof String ? relative.matcher((String) e.getValue()) : null;
                    if (m != null && m.matches()) {
                        long offset = m.group(1) == null ? 0 : Long.parseLong(m.group(1))
                                * ("d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L : 60000L);
                        e.setValue(time(hourNow + offset));
                    }
                }
                if (row.containsKey("password")) passwords.put(row.getIntValue("id"), (String) row.remove("password"));
                table(name).add(row);
            }
        }
        for (Object item : seed.getJSONArray("tweet_comments")) {
            JSONObject comment = (JSONObject) item;
            addTweetComment(find("tweets", comment.getIntValue("tweet_id")), find("users", comment.getIntValue("user_id")),
                    comment.getString("content"), comment.getIntValue("reply_user_id"));
        }
        for (Object item : seed.getJSONArray("files")) {
            JSONObject file = (JSONObject) item;
            BufferedImage image = new BufferedImage(file.getIntValue("width"), file.getIntValue("height"),
                    BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(file.getString("color"), 16)));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(file.getString("key"), png.toByteArray());
        }
    }
}
