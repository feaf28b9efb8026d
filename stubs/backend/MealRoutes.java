/*
 * Part of the backend stand-in (see Backend.java): the calls for set meals and service items.
 * A shop's set meals are in its list "smart_meals" (id, name, number, enabled "1"/"0", items: a list of
 * dishes id, food_id, food_name, qty, price, the name and price taken from the shop's "foods"); its service
 * items in "service_items" (id, service_name, created, is_global "1" = made by the platform, which the
 * shop can neither change nor delete; those come from the seed).
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MealRoutes {

    private static final Pattern ITEM_KEY = Pattern.compile("smartItems\\[(\\w+)\\]\\[(\\d*)\\]");

    static void register() {
        Backend.route("/shopapi/smart/get", true, c -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> m : c.list("smart_meals")) {
                Map<String, Object> group = new LinkedHashMap<>(m);
                group.remove("items");
                items.add(Map.of("group", group, "items", m.getOrDefault("items", new ArrayList<Object>())));
            }
            return Backend.ok("items", items);
        });
        Backend.route("/shopapi/smart/add", true, c -> {
            Map<String, Object> meal = new LinkedHashMap<>();
            meal.put("id", Backend.newId());
            meal.put("items", new ArrayList<Object>());
            String refused = saveMeal(c, meal);
            if (refused != null) return Backend.fail(refused);
            c.list("smart_meals").add(meal);
            return Backend.ok("id", meal.get("id"));
        });
        Backend.route("/shopapi/smart/update/id/", true, c -> {
            Map<String, Object> meal = c.find("smart_meals", c.rest);
            if (meal == null) return Backend.fail("智能点餐组不存在");
            String refused = saveMeal(c, meal);
            return refused != null ? Backend.fail(refused) : Backend.ok();
        });
        Backend.route("/shopapi/smart/delete", true, c ->
                c.list("smart_meals").remove(c.find("smart_meals", c.p("id"))) ? Backend.ok() : Backend.fail("智能点餐组不存在"));

        Backend.route("/shopapi/serviceItem/get", true, c -> Backend.ok("items", c.list("service_items")));
        Backend.route("/shopapi/serviceItem/add", true, c -> {
            String name = c.p("servicemodel[service_name]");
            if (name == null || name.trim().isEmpty()) return Backend.fail("服务名称不能为空");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Backend.newId());
            item.put("service_name", name);
            item.put("created", Backend.now());
            item.put("is_global", "0");
            c.list("service_items").add(item);
            return Backend.ok("id", item.get("id"));
        });
        Backend.route("/shopapi/serviceItem/update/id/", true, c -> {
            Map<String, Object> item = ownService(c, c.rest);
            String name = c.p("servicemodel[service_name]");
            if (item == null) return Backend.fail("服务项目不存在或为通用服务项目");
            if (name == null || name.trim().isEmpty()) return Backend.fail("服务名称不能为空");
            item.put("service_name", name);
            return Backend.ok();
        });
        Backend.route("/shopapi/serviceItem/delete", true, c -> {
            Map<String, Object> item = ownService(c, c.p("id"));
            if (item == null) return Backend.fail("服务项目不存在或为通用服务项目");
            c.list("service_items").remove(item);
            return Backend.ok();
        });
    }

    /** A service item of the shop's own (not global), or null */
    private static Map<String, Object> ownService(Backend.Call c, String id) {
        Map<String, Object> item = c.find("service_items", id);
        return item == null || "1".equals(item.get("is_global")) ? null : item;
    }

    /**
     * Applies smartGroup[...] and the dish rows smartItems[field][k] (rows paired by their index k; keys
     * without an index are paired by their order) to the meal. A row with id "0" adds a dish, one with
     * delete "1" removes dish id, any other changes dish id's food and quantity. Returns a refusal or null.
     */
    @SuppressWarnings("unchecked")
    private static String saveMeal(Backend.Call c, Map<String, Object> meal) {
        String name = c.p("smartGroup[name]"), number = c.p("smartGroup[number]"), enabled = c.p("smartGroup[enabled]");
        if (name == null || name.trim().isEmpty() || number == null || number.trim().isEmpty()) return "信息不完整";
        Map<Integer, Map<String, String>> rows = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : c.params.entrySet()) {
            Matcher m = ITEM_KEY.matcher(e.getKey());
            if (!m.matches()) continue;
            for (int k = 0; k < e.getValue().size(); k++) {
                int row = m.group(2).isEmpty() ? k : Integer.parseInt(m.group(2));
                rows.computeIfAbsent(row, x -> new LinkedHashMap<>()).put(m.group(1), e.getValue().get(k));
            }
        }
        List<Map<String, Object>> dishes = new ArrayList<>();
        for (Map<String, Object> d : (List<Map<String, Object>>) meal.get("items")) dishes.add(new LinkedHashMap<>(d));
        for (Map<String, String> row : rows.values()) {
            String id = row.getOrDefault("id", "0");
            Map<String, Object> dish = null;
            if (!id.equals("0")) {
                for (Map<String, Object> d : dishes) if (id.equals(d.get("id"))) dish = d;
                if (dish == null) return "菜品不存在";
                if ("1".equals(row.get("delete"))) {
                    dishes.remove(dish);
                    continue;
                }
            }
            Map<String, Object> food = c.find("foods", row.get("food_id"));
            String qty = row.get("qty");
            if (food == null && dish == null) return "菜品不存在";
            if (qty == null || !qty.matches("[1-9]\\d*")) return "数量不正确";
            if (dish == null) {
                dish = new LinkedHashMap<>();
                dish.put("id", Backend.newId());
                dishes.add(dish);
            }
            if (food != null) {
                dish.put("food_id", food.get("id"));
                dish.put("food_name", food.get("food_name"));
                dish.put("price", food.get("price"));
            }
            dish.put("qty", qty);
        }
        if (dishes.isEmpty()) return "请添加菜品";
        meal.put("name", name);
        meal.put("number", number);
        meal.put("enabled", "0".equals(enabled) ? "0" : "1");
        meal.put("items", dishes);
        return null;
    }
}
