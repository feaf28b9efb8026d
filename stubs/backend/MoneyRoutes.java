/*
 * Part of the backend stand-in (see Backend.java): the calls for balance, cards and withdrawals.
 * A shop's "sum" (its whole income) and its completed withdrawals come from the seed; bank cards
 * ("banks"), Alipay accounts ("alipays") and pending withdrawals are what the app sends.
 * Withdrawals ("withdraws"): state "0" pending, "1" completed; apply_time is the pay-out time.
 */
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MoneyRoutes {

    static void register() {
        Backend.route("/shopapi/sum/view", true, c -> {
            double[] s = sums(c);
            return Backend.ok("return", Map.of("sum", Backend.money(Double.parseDouble(String.valueOf(c.shop.getOrDefault("sum", "0")))),
                    "foraudit", Backend.money(s[0]), "applied", Backend.money(s[1])));
        });

        Backend.route("/shopapi/card", true, c -> Backend.ok("cards", Map.of("bank", c.list("banks"), "alipay", c.list("alipays"))));

        Backend.route("/shopapi/card/del", true, c -> {
            List<Map<String, Object>> cards = c.list("alipay".equals(c.p("style")) ? "alipays" : "banks");
            return cards.removeIf(m -> String.valueOf(m.get("id")).equals(c.p("id"))) ? Backend.ok() : Backend.fail("no such card");
        });

        for (String[] style : new String[][]{{"bank", "banks", "bankID", "bank", "bank_name", "bank_phone"},
                {"alipay", "alipays", "alipay", "alipay_name", "alipay_phone"}}) {
            Backend.route("/shopapi/card/add/style/" + style[0], true, c -> {
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("id", Backend.newId());
                for (int k = 2; k < style.length; k++) {
                    String v = c.p("cardmodel[" + style[k] + "]");
                    if (v == null || v.isEmpty()) return Backend.fail(style[k] + " missing");
                    card.put(style[k], v);
                }
                c.list(style[1]).add(card);
                return Backend.ok("id", card.get("id"));
            });
        }

        // the app sends token, amount, style and card_id in the query (or the form) and paypass in the form
        Backend.route("/shopapi/sum/withdraw", true, c -> {
            if (!String.valueOf(Backend.merchant(c.shopId).get("paypass")).equals(c.p("paypass"))) return Backend.fail("wrong pay password");
            return apply(c);
        });

        // with an amount (ApplyWithDrawAty's submit: amount, style, card_id) it applies for a withdrawal; else it lists them
        Backend.route("/shopapi/sum/checkwithdraw", true, c -> c.p("amount") == null ? Backend.ok("widthdraws", c.list("withdraws")) : apply(c));

        Backend.route("/shopapi/sum/cancelwithdraw", true, c -> {
            Map<String, Object> w = c.find("withdraws", c.p("id"));
            if (w == null || !"0".equals(w.get("state"))) return Backend.fail("only a pending withdrawal can be cancelled");
            c.list("withdraws").remove(w);
            return Backend.ok();
        });
    }

    /** a pending withdrawal of amount to the shop's card card_id of style bank or alipay */
    private static Map<String, Object> apply(Backend.Call c) {
        boolean bank = "bank".equals(c.p("style"));
        Map<String, Object> card = c.find(bank ? "banks" : "alipays", c.p("card_id"));
        if (card == null || !(bank || "alipay".equals(c.p("style")))) return Backend.fail("no such card");
        double amount;
        try {
            amount = Double.parseDouble(c.p("amount"));
        } catch (RuntimeException e) {
            return Backend.fail("bad amount");
        }
        double[] s = sums(c);
        double available = Double.parseDouble(String.valueOf(c.shop.getOrDefault("sum", "0"))) - s[0] - s[1];
        if (amount <= 0 || amount > available + 0.001) return Backend.fail("amount exceeds the balance");
        Map<String, Object> to = new LinkedHashMap<>(card);
        to.remove("id");
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", Backend.newId());
        w.put("amount", Backend.money(amount));
        w.put("state", "0");
        w.put("style", c.p("style"));
        w.put("created", Backend.now());
        w.put("apply_time", "0");
        w.put("trade_no", "");
        w.put("to", to);
        c.list("withdraws").add(w);
        return Backend.ok("id", w.get("id"));
    }

    /** {pending, completed} withdrawal totals */
    private static double[] sums(Backend.Call c) {
        double[] s = new double[2];
        for (Map<String, Object> w : c.list("withdraws")) {
            s["1".equals(w.get("state")) ? 1 : 0] += Double.parseDouble(String.valueOf(w.get("amount")));
        }
        return s;
    }
}
