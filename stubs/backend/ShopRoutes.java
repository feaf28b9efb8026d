/*
 * Part of the backend stand-in (see Backend.java): the calls for the shop profile and shop photos.
 */
class ShopRoutes {

    static void register() {
    }
}
