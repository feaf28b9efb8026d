/*
 * Part of the backend stand-in (see Backend.java): sign-in, the home screen's chart page, and the
 * stand-in-only paths that tests and runs use to reset the store, add records that other parties
 * make, read a shop's data back and read the SMS sent to a phone.
 */
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CoreRoutes {

    @SuppressWarnings("unchecked")
    static void register() {
        Backend.route("/shopapi/user/getToken", false, c -> {
            for (Map<String, Object> m : Backend.merchants) {
                if (m.get("username").equals(c.p("username")) && m.get("password").equals(c.p("password"))) {
                    String token = UUID.randomUUID().toString();
                    Backend.tokens.put(token, String.valueOf(m.get("shop_id")));
                    return Backend.ok("token", token, "shop_id", String.valueOf(m.get("shop_id")), "shop_name", m.get("shop_name"));
                }
            }
            return Backend.fail("wrong username or password");
        });

        Backend.route("/shopapi/chart", true, c -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body style=\"height:")
                    .append(c.p("height")).append("\"><table>");
            for (String[] kind : new String[][]{{"orders", "顾客订单"}, {"waiter_orders", "服务员订单"}}) {
                Map<String, Object> overview = OrderRoutes.overview(c.list(kind[0]));
                html.append("<tr><td>").append(kind[1]).append("</td><td id=\"").append(kind[0]).append("_count\">")
                        .append(overview.get("count")).append("</td><td id=\"").append(kind[0]).append("_sum\">")
                        .append(overview.get("sum")).append("</td></tr>");
            }
            return html.append("</table></body></html>").toString();
        });

        Backend.route("/_stub/reset", false, c -> {
            Backend.reset();
            return Backend.ok();
        });

        // POST a JSON object or array: appended to list `list` of shop `shop_id`; records without an id get one
        Backend.route("/_stub/add", false, c -> {
            Object parsed = Json.parse(new String(c.body, StandardCharsets.UTF_8));
            List<Object> records = parsed instanceof List ? (List<Object>) parsed : List.of(parsed);
            c.shop = Backend.shop(c.p("shop_id"));
            for (Object r : records) {
                ((Map<String, Object>) r).putIfAbsent("id", Backend.newId());
                c.list(c.p("list")).add((Map<String, Object>) r);
            }
            return Backend.ok("items", records);
        });

        // GET: the whole data of shop `shop_id` and its merchant; POST a JSON object: merged into the shop's data
        Backend.route("/_stub/shop", false, c -> {
            Map<String, Object> shop = Backend.shop(c.p("shop_id"));
            if (c.body.length > 0) Backend.merge(shop, (Map<String, Object>) Json.parse(new String(c.body, StandardCharsets.UTF_8)));
            return Backend.ok("shop", shop, "merchant", Backend.merchant(c.p("shop_id")));
        });

        Backend.route("/_stub/sms", false, c ->
                Backend.ok("messages", Backend.outbox.getOrDefault(c.p("phone"), new ArrayList<String>())));
    }
}
