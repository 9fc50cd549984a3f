// Stand-in server: health (cure) insurance: insured persons, their details, claim requests and the claim upload.
package com.syvelio.standin;

class CureService {

    static void register(final StandInServer s) {
    }
}
