/*
 * Part of the backend stand-in (see Backend.java): the calls for orders, waiters' orders and reservations.
 * Customers' and waiters' apps make these; the stand-in takes them from its seed (seed/order.json):
 * shop lists "orders" (customers' orders, flat records with their "dishes"), "waiter_orders" (with their
 * "waiter" and "detail") and "reservations".
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OrderRoutes {

    static void register() {
        // counts and sums of customers' orders and of waiters' orders
        Backend.route("/shopapi/order/overview", true, c ->
                Backend.ok("customers", overview(c.list("orders")), "shop", overview(c.list("waiter_orders"))));

        // customers' orders (waiter=0; waiters' orders are under waiterorder/), optionally by pay_state
        Backend.route("/shopapi/order/getorders", true, c -> {
            List<Object> items = new ArrayList<>();
            if (!"0".equals(c.p("waiter"))) return Backend.ok("items", items);
            for (Map<String, Object> o : c.list("orders")) {
                if (c.p("pay_state") != null && !c.p("pay_state").equals(o.get("pay_state"))) continue;
                items.add(Backend.map("truename", o.get("truename"), "username", o.get("username"), "order", o));
            }
            return Backend.ok("items", items);
        });

        Backend.route("/shopapi/order/getOrderDetailByID", true, c -> {
            Map<String, Object> o = c.find("orders", c.p("order_id"));
            return o == null ? Backend.fail("no such order") : Backend.ok("items", o.get("dishes"));
        });

        // only an unpaid order can be paid or deleted
        Backend.route("/shopapi/order/payOrder", true, c -> {
            Map<String, Object> o = c.find("orders", c.p("order_id"));
            if (o == null || !"0".equals(o.get("pay_state"))) return Backend.fail("no such unpaid order");
            o.put("pay_state", "1");
            return Backend.ok();
        });

        Backend.route("/shopapi/order/delOrder", true, c -> {
            Map<String, Object> o = c.find("orders", c.p("order_id"));
            if (o == null || !"0".equals(o.get("pay_state"))) return Backend.fail("no such unpaid order");
            c.list("orders").remove(o);
            return Backend.ok();
        });

        // "waiter" is [] when no waiter is known, as the app expects
        Backend.route("/shopapi/waiterorder/getWaiterOrders", true, c -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> o : c.list("waiter_orders")) {
                items.add(Backend.map("table_no", o.get("table_no"), "waiter", o.get("waiter"), "order",
                        Backend.map("id", o.get("id"), "created", o.get("created"), "amount", o.get("amount"), "remark", o.get("remark"))));
            }
            return Backend.ok("items", items);
        });

        Backend.route("/shopapi/waiterorder/getWaiterOrderDetails", true, c -> {
            Map<String, Object> o = c.find("waiter_orders", c.p("id"));
            return o == null ? Backend.fail("no such order") : Backend.ok("item", Backend.map("detail", o.get("detail")));
        });

        Backend.route("/shopapi/reserve/getReserve", true, c -> Backend.ok("items", c.list("reservations")));
    }

    static Map<String, Object> overview(List<Map<String, Object>> orders) {
        double sum = 0;
        for (Map<String, Object> o : orders) sum += Double.parseDouble(String.valueOf(o.get("amount")));
        return Backend.map("count", String.valueOf(orders.size()), "sum", Backend.money(sum));
    }
}
