/*
 * Part of the backend stand-in (see Backend.java): the calls for the shop profile and shop photos.
 * A shop's profile is its map "profile" (the getShopInfo fields, "class" = a shop type id, poster = an uploaded
 * file's name); its photos are the list "show_images" (id, file = an uploaded file's name, sort). The platform's
 * shop types and categories are the lists "classes" (id, name) and "cates" (id, cate_name) of the entry "platform"
 * of "shops". Image URLs point where FoodRoutes serves uploads.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopRoutes {

    static void register() {
        Backend.route("/shopapi/shop/getclasses", false, c -> Backend.ok("cates", platform("classes")));
        Backend.route("/shopapi/shop/getcates", false, c -> Backend.ok("cates", platform("cates")));

        Backend.route("/shopapi/shop/getShopInfo", true, c -> {
            Map<String, Object> shop = profile(c);
            List<String> cateNames = new ArrayList<>();
            for (String id : String.valueOf(shop.get("global_cate_id")).split(",")) {
                String name = name(platform("cates"), id.trim(), "cate_name");
                if (name != null) cateNames.add(name);
            }
            String className = name(platform("classes"), String.valueOf(shop.get("class")), "name");
            return Backend.ok("shop", shop, "image", shop.get("poster") == null ? "" : url(shop.get("poster")),
                    "cate_name", String.join(",", cateNames), "class_name", className == null ? "" : className);
        });

        // the keys as the app sends them: shopmodel[...], the licence as shopmodel[business_liscense]
        Backend.route("/shopapi/shop/updateShop", true, c -> {
            Map<String, Object> shop = profile(c);
            for (String key : c.params.keySet()) {
                if (!key.startsWith("shopmodel[") || !key.endsWith("]")) continue;
                String field = key.substring(10, key.length() - 1);
                shop.put(field.equals("business_liscense") ? "business_license" : field, c.p(key));
            }
            return Backend.ok();
        });

        Backend.route("/shopapi/show/images", true, c -> {
            List<Map<String, Object>> images = new ArrayList<>();
            for (Map<String, Object> m : c.list("show_images")) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("id", m.get("id"));
                image.put("image", url(m.get("file")));
                images.add(image);
            }
            return Backend.ok("images", images);
        });
        Backend.route("/shopapi/show/add", true, c -> {
            if (c.p("file") == null || c.p("file").isEmpty()) return Backend.fail("没有图片");
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("id", Backend.newId());
            image.put("file", c.p("file"));
            image.put("sort", c.p("sort"));
            c.list("show_images").add(image);
            return Backend.ok("id", image.get("id"));
        });
        Backend.route("/shopapi/show/delete", true, c ->
                c.list("show_images").remove(c.find("show_images", c.p("id"))) ? Backend.ok() : Backend.fail("图片不存在"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> profile(Backend.Call c) {
        return (Map<String, Object>) c.shop.computeIfAbsent("profile", k -> new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> platform(String key) {
        return (List<Map<String, Object>>) Backend.shop("platform").computeIfAbsent(key, k -> new ArrayList<Object>());
    }

    private static String name(List<Map<String, Object>> list, String id, String field) {
        for (Map<String, Object> m : list) if (String.valueOf(m.get("id")).equals(id)) return String.valueOf(m.get(field));
        return null;
    }

    private static String url(Object file) {
        return FoodRoutes.IMAGE_HOST + FoodRoutes.IMAGES + file;
    }
}
