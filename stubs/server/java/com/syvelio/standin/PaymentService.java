// Stand-in server: the payment server (billing: orders are registered and always reported unpaid), credit installments and settlement.
package com.syvelio.standin;

class PaymentService {

    static void register(final StandInServer s) {
    }
}
