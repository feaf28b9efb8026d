/*
 * Part of the backend stand-in (see Backend.java): the calls for foods, food categories and uploaded images.
 * A shop's foods are in its list "foods" (id, food_name, price, unit, intro, status "1" on sale / "0" off sale,
 * category_id, image = an uploaded file's name or absent), its categories in "food_cates" (id, category_name,
 * sort, is_deleted "0"/"1"). Uploads are kept in Backend.files under IMAGES + name and served there.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FoodRoutes {

    /** The path uploaded images are served at; a food's `image` is the full URL (host: any the stand-in answers) */
    static final String IMAGES = "/upload/images/shop/thumb/";
    static final String IMAGE_HOST = "http://api.merchant-service.example";

    static void register() {
        Backend.route("/shopapi/food/getFood", true, c -> Backend.ok("items", foods(c, null)));
        Backend.route("/shopapi/food/getFoodbyCate", true, c -> Backend.ok("items", foods(c, c.p("category_id"))));
        Backend.route("/shopapi/food/addFood", true, c -> {
            Map<String, Object> food = new LinkedHashMap<>();
            food.put("id", Backend.newId());
            String refused = saveFood(c, food);
            if (refused != null) return Backend.fail(refused);
            c.list("foods").add(food);
            return Backend.ok("id", food.get("id"));
        });
        Backend.route("/shopapi/food/updateFood/food_id/", true, c -> {
            Map<String, Object> food = c.find("foods", c.rest);
            if (food == null) return Backend.fail("菜品不存在");
            String refused = saveFood(c, food);
            return refused != null ? Backend.fail(refused) : Backend.ok();
        });
        Backend.route("/shopapi/food/delFood", true, c ->
                c.list("foods").remove(c.find("foods", c.p("food_id"))) ? Backend.ok() : Backend.fail("菜品不存在"));

        Backend.route("/shopapi/food/getFoodCate", true, c -> Backend.ok("cates", c.list("food_cates")));
        Backend.route("/shopapi/food/addFoodCate", true, c -> {
            Map<String, Object> cate = new LinkedHashMap<>();
            cate.put("id", Backend.newId());
            cate.put("is_deleted", "0");
            String refused = saveCate(c, cate);
            if (refused != null) return Backend.fail(refused);
            c.list("food_cates").add(cate);
            return Backend.ok("id", cate.get("id"));
        });
        Backend.route("/shopapi/food/updateFoodCate", true, c -> {
            Map<String, Object> cate = cate(c, c.p("id"));
            if (cate == null) return Backend.fail("类别不存在");
            String refused = saveCate(c, cate);
            return refused != null ? Backend.fail(refused) : Backend.ok();
        });
        Backend.route("/shopapi/food/delFoodCate", true, c -> {
            Map<String, Object> cate = cate(c, c.p("cate_id"));
            if (cate == null) return Backend.fail("类别不存在");
            for (Map<String, Object> f : c.list("foods")) {
                if (cate.get("id").equals(f.get("category_id"))) return Backend.fail("该类别下还有菜品，不能删除");
            }
            cate.put("is_deleted", "1");
            return Backend.ok();
        });

        // multipart/form-data with the file in field `img`; answers the stored file's name in `file`
        Backend.route("/shopapi/upload", true, c -> {
            byte[] img = c.files.get("img");
            if (img == null || img.length == 0) return Backend.fail("没有图片");
            boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            String name = Backend.newId() + (png ? ".png" : ".jpg");
            Backend.files.put(IMAGES + name, img);
            return Backend.ok("file", name);
        });
        Backend.route(IMAGES, false, c -> {
            byte[] img = Backend.files.get(IMAGES + c.rest);
            c.type = c.rest.endsWith(".png") ? "image/png" : "image/jpeg";
            return img;
        });
    }

    /** The shop's foods (of one category when given) as the screens read them */
    private static List<Map<String, Object>> foods(Backend.Call c, String categoryId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> f : c.list("foods")) {
            if (categoryId != null && !categoryId.equals(f.get("category_id"))) continue;
            Map<String, Object> item = new LinkedHashMap<>(f);
            Map<String, Object> cate = c.find("food_cates", String.valueOf(f.get("category_id")));
            item.put("category_name", cate == null ? "" : cate.get("category_name"));
            if (f.get("image") != null) item.put("image", IMAGE_HOST + IMAGES + f.get("image"));
            items.add(item);
        }
        return items;
    }

    /** Checks the foodmodel[...] params, then writes them into food; a refusal's message (food unchanged), or null */
    private static String saveFood(Backend.Call c, Map<String, Object> food) {
        String name = c.p("foodmodel[food_name]"), price = c.p("foodmodel[price]"), cateId = c.p("foodmodel[category_id]");
        if (blank(name) || blank(price) || blank(cateId)) return "信息不完整";
        try {
            price = Backend.money(Double.parseDouble(price));
        } catch (NumberFormatException e) {
            return "价格有误";
        }
        if (cate(c, cateId) == null) return "类别不存在";
        for (Map<String, Object> f : c.list("foods")) {
            if (name.equals(f.get("food_name")) && !f.get("id").equals(food.get("id"))) return "菜品已存在";
        }
        food.put("food_name", name);
        food.put("price", price);
        food.put("unit", c.p("foodmodel[unit]"));
        food.put("intro", c.p("foodmodel[introduction]") == null ? "" : c.p("foodmodel[introduction]"));
        food.put("status", "0".equals(c.p("foodmodel[status]")) ? "0" : "1");
        food.put("category_id", cateId);
        if (!blank(c.p("foodmodel[image]"))) food.put("image", c.p("foodmodel[image]"));
        return null;
    }

    /** A category that is not deleted, or null */
    private static Map<String, Object> cate(Backend.Call c, String id) {
        Map<String, Object> cate = c.find("food_cates", id);
        return cate == null || !"0".equals(cate.get("is_deleted")) ? null : cate;
    }

    private static String saveCate(Backend.Call c, Map<String, Object> cate) {
        String name = c.p("cate"), sort = c.p("sort");
        if (blank(name) || blank(sort)) return "信息不完整";
        for (Map<String, Object> o : c.list("food_cates")) {
            if (o != cate && "0".equals(o.get("is_deleted")) && name.equals(o.get("category_name"))) return "类别已存在";
        }
        cate.put("category_name", name);
        cate.put("sort", sort);
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
