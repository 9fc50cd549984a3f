// Stand-in server: messages, change password, the policy-holder registration and the marketer list.
package com.syvelio.standin;

class MessageService {

    static void register(final StandInServer s) {
    }
}
