// Stand-in server: credit cards: points, unpaid installments, in-store purchase and card purchases.
package com.syvelio.standin;

class CardService {

    static void register(final StandInServer s) {
    }
}
