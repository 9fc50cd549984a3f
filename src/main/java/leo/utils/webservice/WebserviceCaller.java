/*
 * Runs SOAP calls on a background thread and hands back a ticket that the caller later trades for
 * the parsed answer. invokeMethod builds the request from name/value pairs, files a ResponseHolder
 * under a random UUID in responsePool and starts MethodCallerAsync, which makes the HTTP call,
 * stores the result or exception, then releases the holder's semaphore. getResponse waits up to a
 * given number of milliseconds on that semaphore, drops the ticket, and either rethrows the stored
 * exception or turns the SOAP result into a tree of Container and Item objects.
 */
package leo.utils.webservice;

import android.os.AsyncTask;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceCaller {

    private String url;
    private String namespace;
    private String action;
    private boolean isDotNet;

    /**
     * Maps each outstanding ticket to its holder; an entry lives from invokeMethod until
     * getResponse collects a ready result.
     */
    private HashMap<String, ResponseHolder> responsePool = new HashMap<>();

    public WebserviceCaller(String url, String namespace, String action, boolean isDotNet) {
        this.url = url;
        this.namespace = namespace;
        this.action = action;
        this.isDotNet = isDotNet;
    }

    /**
     * Arguments alternate name and value, so ("id", 5, "q", "x") adds two properties; with an odd
     * count the last name has no value and the loop reads past the array, and a null value fails
     * at getClass.
     */
    public String invokeMethod(String methodeName, Object... nameAndValue) throws IOException, XmlPullParserException, DatatypeConfigurationException {
        /**
         * @params : NamePoperty1,ValueProperty1,NamePoperty2,ValueProperty2,...
         */

        String ticket = UUID.randomUUID().toString();

        ResponseHolder holder = new ResponseHolder();

        SoapObject request = new SoapObject(namespace, methodeName);
        for (int i = 0; i < nameAndValue.length; i += 2) {
            PropertyInfo pi = new PropertyInfo();
            pi.setName(nameAndValue[i].toString());
            pi.setValue(nameAndValue[i + 1]);
            // The property type is the value's runtime class, e.g. Integer for 5.
            pi.setType(nameAndValue[i + 1].getClass());
            request.addProperty(pi);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // ksoap2's dotNet flag changes how the envelope is serialized for .NET services.
        if (isDotNet)
            envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(url);

        // The SOAP action is action followed directly by the method name, with no separator added.
        MethodCallerAsync caller = new MethodCallerAsync(this, holder, httpTransport, envelope, action + methodeName);
        // The holder is registered before the task starts, so the ticket is valid as soon as it is
        // returned.
        responsePool.put(ticket, holder);

        // The static AsyncTask.execute uses AsyncTask's default serial executor, so calls from
        // every instance run one at a time.
        AsyncTask.execute(caller);
        return ticket;
    }

    /**
     * Returns null when the answer is not ready within time milliseconds; the ticket then stays in
     * the pool, so the call can be repeated. An unknown or already collected ticket throws
     * TicketIsNotValidException.
     */
    public Container getResponse(String ticket, Long time) throws Exception {

        if (!responsePool.containsKey(ticket)) throw new TicketIsNotValidException();

        ResponseHolder holder = responsePool.get(ticket);

        Container container = null;

        // Succeeds only after the worker's release, since each holder starts with its only permit
        // taken.
        if (holder.getIsReady().tryAcquire(time, TimeUnit.MILLISECONDS)) {

            if (holder.getResponse() != null && holder.getResponse() instanceof Exception)
            {
                responsePool.remove(ticket);
                throw (Exception)holder.getResponse();
            } else {
                responsePool.remove(ticket);
                // A SoapObject becomes a nested Container; anything else is treated as a
                // SoapPrimitive and wrapped as one item named "result", which holds null if the
                // response was null.
                container = (holder.getResponse() instanceof SoapObject) ?
                        parsSoapObject((SoapObject) holder.getResponse()) :
                        parsSoapObject((SoapPrimitive) holder.getResponse());
            }

        }

        return container;
    }

    /**
     * Wraps a primitive under the name "result", so callers read it with get("result") or get(0).
     */
    public static Container parsSoapObject(SoapPrimitive soap) {
        Container c = new Container();
        c.add(new Item("result", soap));
        return c;
    }

    /**
     * Walks the properties in order, turning child SoapObjects into nested Containers and keeping
     * other values as they are; a null input gives null.
     */
    public static Container parsSoapObject(SoapObject soap) {
        Container c = new Container();
        if (null == soap)
            c = null;
        else
            for (int i = 0; i < soap.getPropertyCount(); i++) {
                PropertyInfo pi = new PropertyInfo();
                soap.getPropertyInfo(i, pi);
                if (soap.getProperty(i) instanceof SoapObject)
                    c.add(new Item(pi.getName(), parsSoapObject((SoapObject) soap.getProperty(i))));
                else
                    c.add(new Item(pi.getName(), soap.getProperty(i)));
            }
        return c;
    }

    private static Object getSOAPDateString(Date itemValue) {
        String format = "yyyy-MM-dd'T'hh:mm:ss'Z'"; //ISO Format
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(itemValue);
    }

    public static class Item {

        private String name;
        private Object value;

        public Item(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Unchecked cast to whatever type the caller expects; a wrong type fails later, where the
         * value is used.
         */
        public <T> T get() {
            return (value == null) ? null : ((T) value);
        }

        public <T> List<T> getList() {
            return (value == null) ? null : ((List<T>) value);
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * Keeps items in arrival order; names may repeat, and lookups by name return the first match.
     */
    public static class Container {
        List<Item> values = new ArrayList<>();

        public void add(Item item) {
            this.values.add(item);
        }

        public int getCount() {
            return values.size();
        }

        /**
         * An index past the end gives null, while a negative index throws from the list.
         */
        public Object get(int index) {

            return (index > values.size() - 1) ? null : values.get(index).get();
        }

        public String getString(int index) {

            return (index > values.size() - 1) ? null : ((values.get(index).get() == null) ? null : values.get(index).get().toString());
        }

        /**
         * Stops at the first item with a matching name; gives null if there is none or its value
         * is null.
         */
        public Object get(String name) {
            Object o = null;
            for (Item i : values) {
                if (i.getName().equals(name)) {
                    if (i.getValue() != null)
                        o = i.get();
                    break;
                }
            }
            return o;
        }

        /**
         * The matched value must be a Container, as produced from a nested SoapObject, or the cast
         * throws.
         */
        public Container getContainer(String name) {
            Container container = null;
            for (Item i : values) {
                if (i.getName().equals(name)) {
                    if (i.getValue() != null)
                        container = (Container) i.get();
                    break;
                }
            }
            return container;
        }

        public Container getContainer(int index) {
            return (index > values.size() - 1) ? null : (values.get(index) != null ? (Container) values.get(index).get() : null);
        }

        public String getString(String name) {
            String s = null;
            for (Item i : values) {
                if (i.getName().equals(name)) {
                    if (i.getValue() != null)
                        s = i.get().toString();
                    break;
                }
            }
            return s;
        }
    }

    public class TicketIsNotValidException extends Exception {}

    /**
     * Worker run on the executor; it owns no state beyond the holder it fills.
     */
    private static class MethodCallerAsync implements Runnable {

        WebserviceCaller wsc;
        ResponseHolder holder;
        HttpTransportSE httpTransport;
        SoapSerializationEnvelope envelope;
        String action;

        public MethodCallerAsync(WebserviceCaller wsc, ResponseHolder holder, HttpTransportSE httpTransport, SoapSerializationEnvelope envelope, String action) {
            this.wsc = wsc;
            this.holder = holder;
            this.httpTransport = httpTransport;
            this.envelope = envelope;
            this.action = action;
        }

        @Override
        public void run() {
            try {
                httpTransport.call(action, envelope);
                holder.setResponse(envelope.getResponse());
            } catch (Exception e) {
                holder.setResponse(e);
            } finally {
                // Released in finally so a waiting getResponse wakes on failure as well as on
                // success.
                holder.getIsReady().release();
            }
        }
    }

    private class ResponseHolder {

        Object response;
        Semaphore isReady;

        public ResponseHolder() {
            // Taking the only permit at once leaves none free, making the semaphore a one-shot
            // signal that the worker opens with release.
            isReady = new Semaphore(1);
            try {
                isReady.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public Semaphore getIsReady() {
            return isReady;
        }

        public Object getResponse() {
            return response;
        }

        public void setResponse(Object response) {
            this.response = response;
        }
    }

}
