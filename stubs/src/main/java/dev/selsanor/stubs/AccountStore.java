// Stand-in for the own server's account state (host 203.0.113.10): registered users, login tokens,
// QR-login sessions and payment orders, kept in memory. StandInServer answers /api/*.ashx from it.
package dev.selsanor.stubs;

import dev.selsanor.stubs.StandInServer.Json;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

final class AccountStore {
    static final long QR_TTL_MS = 120_000;      // a QR session expires 2 minutes after it was made
    static final int QR_MAX_POLLS = 60;          // ... or after 60 polls, whichever comes first
    static final BigDecimal PRICE_PER_DAY = new BigDecimal("0.50");

    private static final class User { String phone, salt, hash, expire = ""; }
    private static final class QrSession { long created = System.currentTimeMillis(); int polls; String phone; }
    private static final class Order { String id, phone; int days; boolean paid; }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> phone
    private final Map<String, QrSession> qr = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    String lastQrSession, lastOrderId;

    synchronized String register(String phone, String pwd) {
        String bad = checkInput(phone, pwd);
        if (bad != null) return Json.fail(bad);
        if (users.containsKey(phone)) return Json.fail("该手机号已注册，请直接登录");
        User u = new User();
        u.phone = phone; u.salt = newId(8); u.hash = hash(u.salt, pwd);
        users.put(phone, u);
        return loggedIn(u, "注册成功");
    }

    synchronized String login(String phone, String pwd) {
        String bad = checkInput(phone, pwd);
        if (bad != null) return Json.fail(bad);
        User u = users.get(phone);
        if (u == null) return Json.fail("该手机号未注册");
        if (!u.hash.equals(hash(u.salt, pwd))) return Json.fail("密码错误");
        return loggedIn(u, "登录成功");
    }

    synchronized String me(String token) {
        User u = byToken(token);
        if (u == null) return Json.fail("登录已失效，请重新登录");
        return Json.obj("ok", true, "phone", u.phone, "level", level(u), "expire", u.expire);
    }

    /** Card redeem: this stand-in holds no cards, so every code is refused. */
    synchronized String redeem(String token, String code) {
        return Json.fail(byToken(token) == null ? "请先登录" : "卡密无效或已被使用");
    }

    synchronized String qrNew() {
        String session = newId(16);
        qr.put(session, new QrSession());
        lastQrSession = session;
        return Json.obj("ok", true, "session", session, "url", "http://203.0.113.10/qr?s=" + session);
    }

    synchronized String qrPoll(String session) {
        QrSession s = qr.get(session);
        if (s == null || expired(s)) {
            qr.remove(session);
            return Json.obj("ok", false, "status", "expired", "msg", "二维码已过期，请刷新");
        }
        s.polls++;
        if (s.phone == null) return Json.obj("ok", true, "status", "wait");
        qr.remove(session);
        User u = users.get(s.phone);
        String token = newToken(u);
        return Json.obj("ok", true, "status", "ok", "token", token, "phone", u.phone, "level", level(u), "expire", u.expire);
    }

    /** Test-only: the phone side confirms the QR session for a registered user. */
    synchronized boolean confirmQr(String session, String phone) {
        QrSession s = qr.get(session);
        if (s == null || expired(s) || !users.containsKey(phone)) return false;
        s.phone = phone;
        return true;
    }

    synchronized String payCreate(String token, String daysText) {
        User u = byToken(token);
        if (u == null) return Json.fail("请先登录");
        int days;
        try { days = Integer.parseInt(daysText.trim()); } catch (RuntimeException e) { days = 0; }
        if (days < 1 || days > 3650) return Json.fail("开通天数无效");
        Order o = new Order();
        o.id = "SO" + System.currentTimeMillis() + newId(3); o.phone = u.phone; o.days = days;
        orders.put(o.id, o);
        lastOrderId = o.id;
        String amount = PRICE_PER_DAY.multiply(BigDecimal.valueOf(days)).setScale(2).toPlainString();
        return Json.obj("ok", true, "orderId", o.id, "amount", amount, "days", days,
                "qr", "http://203.0.113.10/pay?order=" + o.id + "&amount=" + amount);
    }

    synchronized String payStatus(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return Json.obj("ok", false, "status", "unknown", "msg", "订单不存在");
        if (!o.paid) return Json.obj("ok", true, "status", "unpaid", "orderId", o.id);
        User u = users.get(o.phone);
        return Json.obj("ok", true, "status", "paid", "orderId", o.id, "level", level(u), "expire", u.expire);
    }

    /** Test-only: marks an order paid and extends its user's membership by the order's days. */
    synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        User u = users.get(o.phone);
        u.expire = ("vip".equals(level(u)) ? LocalDate.parse(u.expire) : LocalDate.now()).plusDays(o.days).toString();
        return true;
    }

    private String loggedIn(User u, String msg) {
        return Json.obj("ok", true, "msg", msg, "token", newToken(u), "phone", u.phone, "level", level(u), "expire", u.expire);
    }

    /** "vip" while the paid time has not run out, else "normal". */
    private static String level(User u) {
        return !u.expire.isEmpty() && !LocalDate.parse(u.expire).isBefore(LocalDate.now()) ? "vip" : "normal";
    }

    private static String checkInput(String phone, String pwd) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) return "手机号必须是 11 位数字（1 开头）";
        if (pwd == null || pwd.length() < 6) return "密码至少 6 位";
        return null;
    }

    private boolean expired(QrSession s) {
        return s.polls >= QR_MAX_POLLS || System.currentTimeMillis() - s.created > QR_TTL_MS;
    }

    private User byToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    private String newToken(User u) { String t = newId(16); tokens.put(t, u.phone); return t; }

    private String newId(int bytes) { byte[] b = new byte[bytes]; random.nextBytes(b); return HexFormat.of().formatHex(b); }

    static String hash(String salt, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
