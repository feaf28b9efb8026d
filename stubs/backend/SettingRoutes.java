/*
 * Part of the backend stand-in (see Backend.java): the calls for passwords, SMS codes, update and about us.
 */
class SettingRoutes {

    static void register() {
    }
}
