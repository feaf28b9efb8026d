/*
 * Part of the backend stand-in (see Backend.java): the calls for balance, cards and withdrawals.
 */
class MoneyRoutes {

    static void register() {
    }
}
