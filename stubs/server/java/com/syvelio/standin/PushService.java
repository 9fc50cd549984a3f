// Stand-in server: the push service's click log.
package com.syvelio.standin;

class PushService {

    static void register(final StandInServer s) {
    }
}
