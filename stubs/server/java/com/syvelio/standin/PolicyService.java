// Stand-in server: policy details, losses, attachments, transactions and insurance installments.
package com.syvelio.standin;

class PolicyService {

    static void register(final StandInServer s) {
    }
}
