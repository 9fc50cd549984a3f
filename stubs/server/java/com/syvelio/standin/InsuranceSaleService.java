// Stand-in server: travel insurance and the car-body price inquiry.
package com.syvelio.standin;

class InsuranceSaleService {

    static void register(final StandInServer s) {
    }
}
