/*
 * Part of the backend stand-in (see Backend.java): the calls for passwords, SMS codes, update, about us and
 * the report and statistics worked out from the shop's orders.
 * The app-wide values (newest Android version, about-us texts) sit in shop 1's data (seed/setting.json),
 * as the stand-in serves one merchant.
 */
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class SettingRoutes {

    /** session key to {phone, code}; a code is sent to a phone under a session key */
    private static final Map<String, String[]> sessions = new HashMap<>();

    @SuppressWarnings("unchecked")
    static void register() {
        Backend.route("/appapi/user/getSessionKey", false, c -> {
            String key = Backend.newId() + "-" + new Random().nextInt(1000000);
            sessions.put(key, new String[2]);
            return Backend.ok("sessionKey", key);
        });

        Backend.route("/appapi/user/sendSMSCaptcha", false, c -> {
            String[] s = sessions.get(c.p("sessionKey"));
            if (s == null || c.p("phone") == null || c.p("phone").isEmpty()) return Backend.fail("bad session or phone");
            s[0] = c.p("phone");
            s[1] = String.format("%06d", new Random().nextInt(1000000));
            Backend.outbox.computeIfAbsent(s[0], k -> new ArrayList<>()).add("您的验证码是" + s[1]);
            return Backend.ok();
        });

        // the pay password: needs the code sent to the merchant's phone and the login password
        Backend.route("/appapi/UserCenter/updatePayPass", true, c -> {
            Map<String, Object> m = Backend.merchant(c.shopId);
            if (!codeOk(c, m) || !m.get("password").equals(c.p("password")) || empty(c.p("paypass"))) return Backend.fail("refused");
            m.put("paypass", c.p("paypass"));
            return Backend.ok();
        });

        // the login password: no token, the merchant is found by its phone
        Backend.route("/appapi/UserCenter/updatePass", false, c -> {
            for (Map<String, Object> m : Backend.merchants) {
                if (m.get("phone").equals(c.p("phone")) && codeOk(c, m) && !empty(c.p("pass"))) {
                    m.put("password", c.p("pass"));
                    return Backend.ok();
                }
            }
            return Backend.fail("refused");
        });

        Backend.route("/support/android", false, c -> {
            Map<String, Object> android = (Map<String, Object>) Backend.shop("1").get("android");
            return Backend.ok("ver", android.get("ver"), "download", android.get("download"));
        });

        Backend.route("/support/download/", false, c -> {
            c.type = "application/vnd.android.package-archive";
            return ("PK stand-in package " + c.rest).getBytes(StandardCharsets.UTF_8);
        });

        Backend.route("/support/version/shop", false, c -> {
            Map<String, Object> about = (Map<String, Object>) Backend.shop("1").get("about");
            return Backend.ok("ver", about.get("ver"), "phone", about.get("phone"), "web", about.get("web"));
        });

        // the takings of paid customers' orders and of waiters' orders, worked out on each call: this year's by
        // month, this month's by week (days 1-7 are week 1), this week's (from Monday) by day, today's by hour
        Backend.route("/shopapi/sum/report", true, c -> {
            List<Map<String, Object>> paid = new ArrayList<>(c.list("waiter_orders"));
            for (Map<String, Object> o : c.list("orders")) if ("1".equals(o.get("pay_state"))) paid.add(o);
            LocalDate today = LocalDate.now();
            LocalDate monday = today.with(DayOfWeek.MONDAY);
            List<Map<Integer, Double>> sums = List.of(new TreeMap<>(), new TreeMap<>(), new TreeMap<>(), new TreeMap<>());
            for (Map<String, Object> o : paid) {
                LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(String.valueOf(o.get("created")))), ZoneId.systemDefault());
                double amount = Double.parseDouble(String.valueOf(o.get("amount")));
                LocalDate d = t.toLocalDate();
                if (d.getYear() == today.getYear()) {
                    sums.get(0).merge(d.getMonthValue(), amount, Double::sum);
                    if (d.getMonth() == today.getMonth()) sums.get(1).merge((d.getDayOfMonth() - 1) / 7 + 1, amount, Double::sum);
                }
                if (!d.isBefore(monday) && d.isBefore(monday.plusDays(7))) sums.get(2).merge(d.getDayOfWeek().getValue(), amount, Double::sum);
                if (d.equals(today)) sums.get(3).merge(t.getHour(), amount, Double::sum);
            }
            String[] keys = {"year", "month", "week", "day"}, names = {"%s月", "第%s周", "周%s", "%s时"};
            Map<String, Object> reports = new LinkedHashMap<>();
            for (int k = 0; k < 4; k++) {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, Double> e : sums.get(k).entrySet()) {
                    Object n = k == 2 ? "一二三四五六日".charAt(e.getKey() - 1) : e.getKey();
                    list.add(Map.of("name", String.format(names[k], n), "amount", Backend.money(e.getValue())));
                }
                reports.put(keys[k], Map.of("list", list));
            }
            return Backend.ok("reports", reports);
        });

        Backend.route("/shopapi/shop/statistics", true, c ->
                Backend.ok("orders", String.valueOf(c.list("orders").size()), "waiter_orders", String.valueOf(c.list("waiter_orders").size())));
    }

    /** The session's code was sent to this merchant's phone and matches captcha; a code serves once. */
    private static boolean codeOk(Backend.Call c, Map<String, Object> m) {
        String[] s = sessions.get(c.p("sessionKey"));
        if (s == null || s[1] == null || !s[1].equals(c.p("captcha")) || !s[0].equals(m.get("phone")) || !s[0].equals(c.p("phone"))) return false;
        sessions.remove(c.p("sessionKey"));
        return true;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
