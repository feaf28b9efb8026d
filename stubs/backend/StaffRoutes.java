/*
 * Part of the backend stand-in (see Backend.java): the calls for waiters and tables.
 */
class StaffRoutes {

    static void register() {
    }
}
