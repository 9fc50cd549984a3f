/*
 * Sends HTTP GET and POST requests and returns a ticket that getResponse trades for the raw
 * response text or rethrows the stored exception. Each invoke method builds the URL or body, puts
 * a ResponseHolder under a random UUID in the static responsePool and runs a MethodCallerPostAsync
 * or MethodCallerGetAsync task, which fills the holder via readPost or readGet and then releases
 * its semaphore. invokeMethodPostWithJsonBody and invokeMethodGet always run on AsyncTask's thread
 * pool, while invokeMethodPost runs on the calling thread unless forceAsync is set. All state is
 * static and shared by every caller.
 */
package leo.utils.webservice;

import android.os.AsyncTask;

import com.syvelio.mobileapp.constants.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

public class WebserviceCallerRest {

    /**
     * One pool for the whole process; tickets from any method can be redeemed by getResponse.
     */
    private static HashMap<String, ResponseHolder> responsePool = new HashMap<>();

    /**
     * Delegates with forceAsync false, so the request runs on the calling thread.
     */
    public static String invokeMethodPost(String url, Object... nameAndValue) throws IOException, XmlPullParserException, DatatypeConfigurationException {

        return WebserviceCallerRest.invokeMethodPost(false, url, nameAndValue);
    }

        public static String invokeMethodPost(boolean forceAsync, String url, Object... nameAndValue) throws IOException, XmlPullParserException, DatatypeConfigurationException {
        /**
         * @params : NamePoperty1,ValueProperty1,NamePoperty2,ValueProperty2,...
         */

        String ticket = UUID.randomUUID().toString();

        ResponseHolder holder = new ResponseHolder();

        String params = "";
        MethodCallerPostAsync caller;


        // With an even count the pairs become a query string, e.g. ("a", 1, "b", 2) posts to
        // url?a=1&b=2 with no body; with an odd count the first element becomes the body, the rest
        // are ignored and the URL stays as given.
        if (nameAndValue.length % 2 == 0) {
            for (int i = 0; i < nameAndValue.length; i += 2) {
                // Names and values go in as their toString text.
                params += "&" + nameAndValue[i].toString() + "=" + nameAndValue[i + 1].toString();
            }

            if (!params.equals("")) {
                // Drops the leading '&' added by the first pair.
                params = params.substring(1);
                url += "?" + params;
            }


            caller = new MethodCallerPostAsync(url, null, holder);
        } else
            caller = new MethodCallerPostAsync(url, nameAndValue[0].toString(), holder);

        responsePool.put(ticket, holder);

        // Without forceAsync the task body runs here, so the answer is already stored when the
        // ticket returns and getResponse does not wait.
        if (forceAsync)
            caller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            caller.doInBackground(null);

        return ticket;

    }

    /**
     * Always asynchronous; the body is sent with content-type application/json.
     */
    public static String invokeMethodPostWithJsonBody(String url, String body) throws IOException, XmlPullParserException, DatatypeConfigurationException {

        String ticket = UUID.randomUUID().toString();

        ResponseHolder holder = new ResponseHolder();

        MethodCallerPostAsync caller = new MethodCallerPostAsync(url, body, holder, true);

        responsePool.put(ticket, holder);

        caller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return ticket;

    }

    /**
     * Same pairing as the POST query string, but with no check on the count, so an odd count runs
     * past the array.
     */
    public static String invokeMethodGet(String url, Object... nameAndValue) throws IOException, XmlPullParserException, DatatypeConfigurationException {
        /**
         * @params : NamePoperty1,ValueProperty1,NamePoperty2,ValueProperty2,...
         */

        String ticket = UUID.randomUUID().toString();

        ResponseHolder holder = new ResponseHolder();

        String params = "";


        for (int i = 0; i < nameAndValue.length; i += 2) {
            params += "&" + nameAndValue[i].toString() + "=" + nameAndValue[i + 1].toString();
        }

        if (!params.equals("")) {
            params = params.substring(1);
            url += "?" + params;
        }


        MethodCallerGetAsync caller = new MethodCallerGetAsync(url, holder);

        responsePool.put(ticket, holder);

        caller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return ticket;

    }

    /**
     * Returns null when nothing is ready within time milliseconds, leaving the ticket in the pool
     * for another try; otherwise removes the ticket and returns the text or throws the stored
     * exception.
     */
    public static String getResponse(String ticket, Long time) throws Exception {

        if (!responsePool.containsKey(ticket)) throw new TicketIsNotValidException();

        ResponseHolder holder = responsePool.get(ticket);

        String s = null;

        if (holder.getIsReady().tryAcquire(time, TimeUnit.MILLISECONDS)) {

            if (holder.getResponse() != null && holder.getResponse() instanceof Exception) {
                responsePool.remove(ticket);
                throw (Exception) holder.getResponse();
            } else {
                responsePool.remove(ticket);
                s = holder.getResponse().toString();
            }

        }

        return s;
    }

    /**
     * POST with no body; redirects are not followed, so a redirect answer is read as it is.
     */
    private static String readPost(String stringUrl) throws IOException {

        URL url = new URL(stringUrl);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        StringBuffer stringBuffer = new StringBuffer();

        uc.setRequestMethod("POST");
        uc.setDoInput(true);
        uc.setInstanceFollowRedirects(false);
        uc.connect();

        String line = null;

        try {

            // HttpURLConnection's getInputStream throws for error statuses (400 and up), which
            // goes to the catch below.
            BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, so line breaks in the answer are lost.
                stringBuffer.append(line);
            }
            br.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            uc.disconnect();
        }

        return stringBuffer.toString();

    }

    private static String readPost(String stringUrl, String body) throws IOException {
        return readPost(stringUrl, body, null);
    }

    /**
     * Headers are set first because request properties can no longer change once getOutputStream
     * has connected.
     */
    private static String readPost(String stringUrl, String body, HashMap<String,String> header) throws IOException {

        URL url = new URL(stringUrl);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        StringBuffer stringBuffer = new StringBuffer();

        if (header != null){
            for (String k : header.keySet())
                uc.setRequestProperty(k,header.get(k));
        }

        uc.setRequestMethod("POST");
        uc.setDoInput(true);
        uc.setInstanceFollowRedirects(false);
        uc.setDoOutput(true);
        // Sent as UTF-8 bytes; getOutputStream already connects, so the later connect call has no
        // further effect.
        uc.getOutputStream().write(body.getBytes("UTF8"));
        uc.connect();

        String line = null;

        // Errors while reading the response, an error status among them, are printed and thrown,
        // so the caller gets the exception and not an empty or partial answer.
        try {

            BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }
            br.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            uc.disconnect();
        }

        return stringBuffer.toString();

    }


    private static String readGet(String stringUrl) throws IOException {

        // Only spaces are escaped, e.g. "a b" becomes "a%20b"; other characters pass unchanged.
        String u = stringUrl.replaceAll(" ", "%20");

        Long startTime = System.currentTimeMillis();

        String result = "";

        // openStream issues a plain GET and follows the platform's default redirect handling.
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL(u).openStream()));

        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                // Unlike readPost, each line keeps a trailing "\n".
                result += inputLine + "\n";
            }
        } finally {
            in.close();
        }

        if(Constants.General.DEBUG_ENABLED)
            System.out.println(u + "[" + (System.currentTimeMillis() - startTime) + "]");

        // Encodes with the platform default charset and decodes as UTF-8, which returns the same
        // text when the default is UTF-8.
        return new String(result.getBytes(), "UTF-8");

    }

    /**
     * URL-encodes as UTF-8 and turns the '+' used for spaces into %20, e.g. "a b" becomes "a%20b".
     */
    public static String correctPersianChar(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8").replaceAll("\\+", "%20");
    }


    private static class MethodCallerPostAsync extends AsyncTask {

        boolean isJsonBody = false;

        String url;
        ResponseHolder holder;
        String body;

        public MethodCallerPostAsync(String url, String body, ResponseHolder holder) {
            this.url = url;
            this.holder = holder;
            this.body = body;
        }

        public MethodCallerPostAsync(String url, String body, ResponseHolder holder, boolean isJsonBody) {
            this.url = url;
            this.holder = holder;
            this.body = body;
            this.isJsonBody = isJsonBody;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            if(Constants.General.DEBUG_ENABLED)
                System.out.println(url + (body != null ? "\n" + body : ""));

            Long startTime = System.currentTimeMillis();
            try {
                // No body means a bare POST; otherwise the body is sent with a JSON content type
                // or with none set.
                if (body == null)
                    holder.setResponse(readPost(url));
                else if (isJsonBody){
                    HashMap<String,String> header = new HashMap<>();
                    header.put("content-type","application/json");
                    holder.setResponse(readPost(url, body, header));
                }
                else
                    holder.setResponse(readPost(url, body));
            } catch (Exception e) {
                e.printStackTrace();
                holder.setResponse(e);
            } finally {
                // Released in finally so a waiting getResponse wakes even after an exception.
                holder.getIsReady().release();
            }

            if(Constants.General.DEBUG_ENABLED)
                System.out.println(url + "[" + (System.currentTimeMillis() - startTime) + "]" + "\n" + holder.getResponse());

            return null;
        }
    }

    /**
     * Worker for invokeMethodGet; stores the text from readGet or the exception raised.
     */
    private static class MethodCallerGetAsync extends AsyncTask{

        String url;
        ResponseHolder holder;

        public MethodCallerGetAsync(String url, ResponseHolder holder) {
            this.url = url;
            this.holder = holder;

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                holder.setResponse(readGet(url));
            } catch (Exception e) {
                e.printStackTrace();
                holder.setResponse(e);
            } finally {
                holder.getIsReady().release();
            }

            return null;

        }
    }


    private static class ResponseHolder {

        /**
         * Holds the response text or the exception; getResponse tells them apart with instanceof.
         */
        Object response;
        Semaphore isReady;

        public ResponseHolder() {
            // Taking the only permit at once leaves the semaphore closed until the worker releases
            // it.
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

    /**
     * Thrown by getResponse for a ticket that was never issued or was already collected.
     */
    public static class TicketIsNotValidException extends Exception {
    }

}
