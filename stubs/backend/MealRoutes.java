/*
 * Part of the backend stand-in (see Backend.java): the calls for set meals and service items.
 */
class MealRoutes {

    static void register() {
    }
}
