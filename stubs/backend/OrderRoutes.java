/*
 * Part of the backend stand-in (see Backend.java): the calls for orders, waiters' orders and reservations.
 */
class OrderRoutes {

    static void register() {
    }
}
