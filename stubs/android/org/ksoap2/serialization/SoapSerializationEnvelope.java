// Stand-in for the ksoap2 class SoapSerializationEnvelope: writes a SoapObject as a SOAP 1.1
// request and reads the first element of the response Body back as a SoapObject.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * When set, properties are written in the method's namespace and without xsi types, as .NET
     * services expect.
     */
    public boolean dotNet;

    private SoapObject bodyOut;
    private SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /**
     * The first property of the response element (e.g. LoginResult inside LoginResponse): a
     * SoapPrimitive for text, a SoapObject for an element with children, or null.
     */
    public Object getResponse() {
        if (bodyIn == null || bodyIn.getPropertyCount() == 0)
            return null;
        // Only the first property is returned, even when the response element has several; ksoap2
        // returns a Vector of all of them in that case.
        return bodyIn.getProperty(0);
    }

    public String writeRequest() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Header /><v:Body>");
        String ns = escape(bodyOut.getNamespace() == null ? "" : bodyOut.getNamespace());
        if (dotNet) {
            sb.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(ns).append("\">");
            writeProperties(sb, bodyOut);
            sb.append("</").append(bodyOut.getName()).append('>');
        } else {
            sb.append("<n0:").append(bodyOut.getName()).append(" xmlns:n0=\"").append(ns).append("\">");
            writeProperties(sb, bodyOut);
            sb.append("</n0:").append(bodyOut.getName()).append('>');
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject so) {
        for (int i = 0; i < so.getPropertyCount(); i++) {
            PropertyInfo pi = new PropertyInfo();
            so.getPropertyInfo(i, pi);
            Object value = pi.getValue();
            sb.append('<').append(pi.getName());
            if (value == null) {
                sb.append(" i:nil=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                sb.append('>');
                writeProperties(sb, (SoapObject) value);
            } else {
                if (!dotNet)
                    sb.append(" i:type=\"d:").append(xsdType(pi.getType() != null ? pi.getType() : value.getClass())).append('"');
                sb.append('>').append(escape(value.toString()));
            }
            sb.append("</").append(pi.getName()).append('>');
        }
    }

    private static String xsdType(Object type) {
        if (type == Integer.class) return "int";
        if (type == Long.class) return "long";
        if (type == Boolean.class) return "boolean";
        if (type == Double.class) return "double";
        if (type == Float.class) return "float";
        return "string";
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads a SOAP response. A Fault in the Body is thrown as an IOException with its faultcode
     * and faultstring.
     */
    public void readResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        p.nextTag();
        if (ENV.equals(p.getNamespace()) && "Header".equals(p.getName())) {
            readValue(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (p.nextTag() != XmlPullParser.START_TAG)
            return;
        String ns = p.getNamespace();
        String name = p.getName();
        Object value = readValue(p);
        // A Fault is thrown here as a plain IOException while the response is read. In ksoap2 it
        // is parsed into a SoapFault, which is itself an IOException. That SoapFault is kept as
        // the body, and getResponse throws it.
        if (ENV.equals(ns) && "Fault".equals(name)) {
            SoapObject fault = value instanceof SoapObject ? (SoapObject) value : new SoapObject(ns, name);
            throw new IOException("SOAP fault " + child(fault, "faultcode") + ": " + child(fault, "faultstring"));
        }
        bodyIn = value instanceof SoapObject ? (SoapObject) value : new SoapObject(ns, name);
    }

    /**
     * Reads the element at the parser's start tag up to its end tag: a SoapObject if it has child
     * elements, null if xsi:nil, else a SoapPrimitive with its text.
     */
    private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace();
        String name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        SoapObject so = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = p.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (so == null)
                    so = new SoapObject(ns, name);
                PropertyInfo pi = new PropertyInfo();
                pi.setName(p.getName());
                pi.setValue(readValue(p));
                so.addProperty(pi);
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", p, null);
            }
        }
        if (so != null)
            return so;
        return nil ? null : new SoapPrimitive(text.toString());
    }

    private static Object child(SoapObject so, String name) {
        for (int i = 0; i < so.getPropertyCount(); i++) {
            PropertyInfo pi = new PropertyInfo();
            so.getPropertyInfo(i, pi);
            if (name.equals(pi.getName()))
                return pi.getValue();
        }
        return null;
    }
}
