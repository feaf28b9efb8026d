/*
 * Part of the backend stand-in (see Backend.java): the calls for foods, food categories and uploaded images.
 */
class FoodRoutes {

    static void register() {
    }
}
