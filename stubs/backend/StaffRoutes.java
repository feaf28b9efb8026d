/*
 * Part of the backend stand-in (see Backend.java): the calls for waiters and tables.
 * Waiters are kept in the shop's list "waiters" (id, name = job number, username, password, truename),
 * tables in "tables" (id, table_no, table_position, seating, waiter_id, is_using); a table's "waiter" is
 * the name of its waiter, looked up when the list is read.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StaffRoutes {

    static final String[] WAITER_KEYS = {"name", "username", "password", "truename"};
    static final String[] TABLE_KEYS = {"table_no", "table_position", "seating"};

    static void register() {
        Backend.route("/shopapi/waiter/getWaiter", true, c -> Backend.ok("waiters", c.list("waiters")));

        Backend.route("/shopapi/waiter/addWaiter", true, c -> {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("id", Backend.newId());
            String refused = fillWaiter(c, w);
            if (refused != null) return Backend.fail(refused);
            c.list("waiters").add(w);
            return Backend.ok("id", w.get("id"));
        });

        Backend.route("/shopapi/waiter/updateWaiter", true, c -> {
            Map<String, Object> w = c.find("waiters", c.p("waiter_id"));
            if (w == null) return Backend.fail("no such waiter");
            Map<String, Object> changed = new LinkedHashMap<>(w);
            String refused = fillWaiter(c, changed);
            if (refused != null) return Backend.fail(refused);
            w.putAll(changed);
            return Backend.ok();
        });

        Backend.route("/shopapi/waiter/delWaiter", true, c -> {
            Map<String, Object> w = c.find("waiters", c.p("waiter_id"));
            if (w == null) return Backend.fail("no such waiter");
            c.list("waiters").remove(w);
            return Backend.ok();
        });

        Backend.route("/shopapi/table/getTable", true, c -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> t : c.list("tables")) {
                Map<String, Object> item = new LinkedHashMap<>(t);
                item.remove("id");
                item.put("table_id", t.get("id"));
                Map<String, Object> w = c.find("waiters", String.valueOf(t.get("waiter_id")));
                item.put("waiter", w == null ? "" : w.get("name"));
                items.add(item);
            }
            return Backend.ok("items", items);
        });

        Backend.route("/shopapi/table/addTable", true, c -> {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", Backend.newId());
            t.put("is_using", "0");
            String refused = fillTable(c, t);
            if (refused != null) return Backend.fail(refused);
            c.list("tables").add(t);
            return Backend.ok("id", t.get("id"));
        });

        Backend.route("/shopapi/table/update/id", true, c -> {
            Map<String, Object> t = c.find("tables", c.p("table_id"));
            if (t == null) return Backend.fail("no such table");
            Map<String, Object> changed = new LinkedHashMap<>(t);
            String refused = fillTable(c, changed);
            if (refused != null) return Backend.fail(refused);
            t.putAll(changed);
            return Backend.ok();
        });

        Backend.route("/shopapi/table/delTable", true, c -> {
            Map<String, Object> t = c.find("tables", c.p("table_id"));
            if (t == null) return Backend.fail("no such table");
            c.list("tables").remove(t);
            return Backend.ok();
        });
    }

    /** Copies the waitermodel[...] fields into w; a refusal text when one is blank or the username is taken. */
    static String fillWaiter(Backend.Call c, Map<String, Object> w) {
        for (String k : WAITER_KEYS) {
            String v = c.p("waitermodel[" + k + "]");
            if (v == null || v.trim().isEmpty()) return "missing " + k;
            w.put(k, v.trim());
        }
        for (Map<String, Object> other : c.list("waiters")) {
            if (other.get("username").equals(w.get("username")) && !other.get("id").equals(w.get("id"))) {
                return "username taken";
            }
        }
        return null;
    }

    /** Copies the tablemodel[...] fields into t; a refusal text when one is blank or the waiter is unknown. */
    static String fillTable(Backend.Call c, Map<String, Object> t) {
        for (String k : TABLE_KEYS) {
            String v = c.p("tablemodel[" + k + "]");
            if (v == null || v.trim().isEmpty()) return "missing " + k;
            t.put(k, v.trim());
        }
        String waiterId = c.p("tablemodel[waiter_id]");
        if (c.find("waiters", waiterId) == null) return "no such waiter";
        t.put("waiter_id", waiterId);
        return null;
    }
}
