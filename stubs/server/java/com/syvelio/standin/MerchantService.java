// Stand-in server: merchants: merchant login, sales, receipt check, shop search, shop location and reports.
package com.syvelio.standin;

class MerchantService {

    static void register(final StandInServer s) {
    }
}
