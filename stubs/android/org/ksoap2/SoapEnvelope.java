// Stand-in for the ksoap2 class SoapEnvelope: the SOAP version of an envelope (only SOAP 1.1 is
// written by the stand-in SoapSerializationEnvelope).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
