/*
 * Sends REST calls through Volley and reports each answer as a local broadcast tagged with the
 * caller's requestId. invoke joins the base url with urlParam and picks a builder by MethodType.
 * The get, post, put and delete builders each queue a StringRequest with the given headers, a JSON
 * body where one applies, a 30 s timeout and no retries, on a queue shared per application
 * context. Volley's callbacks pass the answer to sendBroadcastMessage, which sends
 * REST_WEBSERVICE_RESPONSE with the UTF-8 text or REST_WEBSERVICE_ERROR with a JSON summary. IMAGE
 * bypasses Volley: an AsyncTask fetches and decodes the bitmap, then broadcasts the value
 * SafeBox.put returns for it.
 */
package leo.utils.webservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvelio.mobileapp.constants.Constants;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import leo.utils.G;
import leo.utils.SafeBox;

import org.json.JSONException;
import org.json.JSONObject;

public class RestWebserviceCaller {


  /**
   * The value is in milliseconds. Because it is used with zero retries, a request fails once after
   * 30 s without a reply.
   */
  private static final Integer TIME_OUT = 30000;

  public RestWebserviceCaller(final String url) {

    this.url = url;
  }

  /**
   * One queue per application Context, created on first use and shared by every caller.
   */
  static Map<Context, RequestQueue> QueueCache = new HashMap<Context, RequestQueue>();
  /**
   * Base prefix for every verb except IMAGE. invoke joins the two with no separator, so "api" and
   * "/users" give "api/users", but "api" and "users" give "apiusers".
   */
  String url;

  /**
   * Returns at once, and the result arrives later as a broadcast. A null type or context throws.
   * When DEBUG_ENABLED is set, the url and body are printed to standard output.
   */
  public void invoke(final String urlParam,
                     final String bodyParam,
                     final Map<String, String> headersParam,
                     final MethodType type,
                     final String requestId,
                     final Context context) {

    if (Constants.General.DEBUG_ENABLED)
      System.out.println("[>] INVOKE : " + urlParam + " / " + bodyParam);

    switch (type) {

      case POST:
        post(url + urlParam, bodyParam, headersParam, requestId, getQueue(context));
        break;

      case PUT:
        put(url + urlParam, bodyParam, headersParam, requestId, getQueue(context));
        break;

      case GET:
        get(url + urlParam, headersParam, requestId, getQueue(context));
        break;

      case DELETE:
        delete(url + urlParam, bodyParam, headersParam, requestId, getQueue(context));
        break;

      case IMAGE:
        // Here urlParam is used as a full URL, without the base.
        image(urlParam, headersParam, requestId, getQueue(context));
        break;

      default:
        break;
    }
  }

  /**
   * Keyed by the application context, so every Activity or Service of the app maps to one queue.
   * The method is synchronized on the class, so concurrent callers can't corrupt the HashMap or
   * create two queues.
   */
  private static synchronized RequestQueue getQueue(final Context context) {

    final Context application = context.getApplicationContext();
    if ( !QueueCache.containsKey(application) ) {
      QueueCache.put(application, Volley.newRequestQueue(application));
    }

    return QueueCache.get(application);
  }

  private void image(final String url,
                     final Map<String, String> headersParam,
                     final String requestId,
                     final RequestQueue queue) {

    // Each image gets a new AsyncTask. THREAD_POOL_EXECUTOR lets several downloads run at once
    // instead of one by one on the default serial executor.
    final ImageLoader imageLoader = new ImageLoader(url, requestId);
    imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void get(final String url,
                   final Map<String, String> headersParam,
                   final String requestId,
                   final RequestQueue queue) {

    final StringRequest getRequest = new StringRequest(Request.Method.GET, url,
      new Response.Listener<String>() {

        @Override
        public void onResponse(final String response) {

          // Volley calls these listeners on the main thread, and both only forward to
          // sendBroadcastMessage with the matching ResponseType.
          sendBroadcastMessage(requestId, response, ResponseType.SUCCESS);
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {

          sendBroadcastMessage(requestId, error, ResponseType.ERROR);
        }
      }
    ) {

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a fresh copy of headersParam on each call; null headers give an empty map, so no
        // extra headers are sent.
        final Map<String, String> headers = new HashMap<String, String>();

        if (headersParam != null) {

          for (final String key : headersParam.keySet())
            headers.put(key, headersParam.get(key));
        }

        return headers;
      }
    };

    // Sets a 30000 ms timeout with 0 retries; the 1.0 backoff multiplier has no effect without
    // retries.
    getRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
    queue.add(getRequest);
  }

  private void delete(final String url,
                      final String body,
                      final Map<String, String> headersParam,
                      final String requestId,
                      final RequestQueue queue) {

    // Unlike get, DELETE carries the JSON body and content type, the same way post does.
    final StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, url,
      new Response.Listener<String>() {

        @Override
        public void onResponse(final String response) {

          sendBroadcastMessage(requestId, response, ResponseType.SUCCESS);
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {

          sendBroadcastMessage(requestId, error, ResponseType.ERROR);
        }
      }
    ) {

      @Override
      public String getBodyContentType() {

        return "application/json; charset=utf-8";
      }

      @Override
      public byte[] getBody() throws AuthFailureError {

        byte[] bs = null;
        try {
          if (body != null) {
            bs = body.getBytes("utf-8");
          }
        } catch (final UnsupportedEncodingException uee) {
          uee.printStackTrace();
        }

        return bs;
      }

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<String, String>();

        if (headersParam != null) {

          for (final String key : headersParam.keySet())
            headers.put(key, headersParam.get(key));
        }

        return headers;
      }
    };

    deleteRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
    queue.add(deleteRequest);
  }

  private void post(final String url,
                    final String body,
                    final Map<String, String> headersParam,
                    final String requestId,
                    final RequestQueue queue) {

    final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
      new Response.Listener<String>() {

        @Override
        public void onResponse(final String response) {

          sendBroadcastMessage(requestId, response, ResponseType.SUCCESS);
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {

          sendBroadcastMessage(requestId, error, ResponseType.ERROR);
        }
      }
    ) {

      @Override
      public String getBodyContentType() {

        return "application/json; charset=utf-8";
      }

      @Override
      public byte[] getBody() throws AuthFailureError {

        // A null body gives null bytes, and Volley then sends no body. UTF-8 is always supported,
        // so the catch is not expected to run.
        byte[] bs = null;
        try {
          if (body != null) {
            bs = body.getBytes("utf-8");
          }
        } catch (final UnsupportedEncodingException uee) {
          uee.printStackTrace();
        }

        return bs;
      }

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<String, String>();

        if (headersParam != null) {

          for (final String key : headersParam.keySet())
            headers.put(key, headersParam.get(key));
        }

        return headers;
      }
    };

    postRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
    queue.add(postRequest);
  }

  private void put(final String url,
                   final String body,
                   final Map<String, String> headersParam,
                   final String requestId,
                   final RequestQueue queue) {

    // Builds the same request as post, with PUT as the method.
    final StringRequest putRequest = new StringRequest(
      Request.Method.PUT, url,
      new Response.Listener<String>() {

        @Override
        public void onResponse(final String response) {

          sendBroadcastMessage(requestId, response, ResponseType.SUCCESS);
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {

          sendBroadcastMessage(requestId, error, ResponseType.ERROR);
        }
      }
    ) {

      @Override
      public String getBodyContentType() {

        return "application/json; charset=utf-8";
      }

      @Override
      public byte[] getBody() throws AuthFailureError {

        byte[] bs = null;
        try {
          if (body != null) {
            bs = body.getBytes("utf-8");
          }
        } catch (final UnsupportedEncodingException uee) {
          uee.printStackTrace();
        }

        return bs;
      }

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<String, String>();

        if (headersParam != null) {

          for (final String key : headersParam.keySet())
            headers.put(key, headersParam.get(key));
        }

        return headers;
      }
    };

    putRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
    queue.add(putRequest);
  }

  /**
   * response must be a String for SUCCESS and a VolleyError for ERROR. Broadcasts always go
   * through G.gContext, not the caller's context.
   */
  private static void sendBroadcastMessage(final String requestId,
                                           final Object response,
                                           final ResponseType responseType) {
    Intent intent;

    switch (responseType) {
      case SUCCESS:
        intent = new Intent(RestWebserviceCaller.ResultKey.REST_WEBSERVICE_RESPONSE);
        final String originalString;

        // StringRequest decodes with the charset from the Content-Type header and falls back to
        // ISO-8859-1. Re-encoding as ISO-8859-1 therefore recovers the raw bytes, which are then
        // read as UTF-8: bytes C3 A9 first arrive as two chars and end as one "é". The round trip
        // keeps the text only when every char lies within ISO-8859-1.
        try {
          if (Constants.General.DEBUG_ENABLED)
            System.out.println("[i] OK : " + requestId + " / " + new String(((String) response).getBytes("ISO-8859-1"), "UTF-8"));
          originalString = (String) response;
          final byte[] bytes = originalString.getBytes("ISO-8859-1");
          final String convertedString = new String(bytes, "UTF-8");

          intent.putExtra(ResultKey.REQUEST_ID, requestId);
          intent.putExtra(ResultKey.RESULT, convertedString);

        } catch (final UnsupportedEncodingException e) {
          e.printStackTrace();
          intent.putExtra(ResultKey.RESULT, (String) response);
        }

        LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);

        break;

      case ERROR:
        try {

          final VolleyError verror = (VolleyError) response;
          final NetworkResponse networkResponse = verror.networkResponse;
          final JSONObject result = new JSONObject();

          // networkResponse is null when no reply came, for example on a timeout or with no
          // connection, and the error then carries just "{}".
          if (networkResponse != null && networkResponse.data != null) {

            try {

              // A 404 with body {"a":1} gives {"errorCode":404,"message":{"a":1}}. A body that
              // isn't a JSON object goes in as plain text, for example
              // {"errorCode":500,"message":"oops"}.
              result.put("errorCode", networkResponse.statusCode);

              try {

                result.put("message", new JSONObject(new String(networkResponse.data)));
              } catch (final JSONException e) {
                result.put("message", new String(networkResponse.data));
              }

            } catch (final Exception e) {
              e.printStackTrace();
            }
            if (Constants.General.DEBUG_ENABLED)
              System.out.println("[!] ERROR : " + requestId + " / " + new String(networkResponse.data));
          }

          intent = new Intent(RestWebserviceCaller.ResultKey.REST_WEBSERVICE_ERROR);
          intent.putExtra(ResultKey.REQUEST_ID, requestId);
          intent.putExtra(ResultKey.RESULT, result.toString());
          LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);

        } catch (final Exception e) {

          // Reached when response isn't a VolleyError, as with the "" that ImageLoader sends on
          // failure. This broadcast has REQUEST_ID but no RESULT.
          e.printStackTrace();
          intent = new Intent(RestWebserviceCaller.ResultKey.REST_WEBSERVICE_ERROR);
          intent.putExtra(ResultKey.REQUEST_ID, requestId);
          LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Action names and extra keys shared with the receivers. RESULT holds the response text or the
   * error JSON, and REQUEST_ID holds the caller's id.
   */
  public static class ResultKey {

    public static final String REST_WEBSERVICE_RESPONSE = "restWebserviceResponse";
    public static final String REST_WEBSERVICE_ERROR = "restWebserviceError";
    public static final String REQUEST_ID = "requestId";
    public static final String RESULT = "result";
    public static final String RESPONSE = "Response";
  }

  public static enum MethodType {
    POST,
    GET,
    UPDATE,
    DELETE,
    PUT,
    IMAGE
  }

  public static enum ResponseType {
    SUCCESS,
    ERROR
  }

  /**
   * Downloads one image on a background thread. It has no onPostExecute, so its only output is the
   * broadcast.
   */
  private static class ImageLoader extends AsyncTask {

    public ImageLoader(final String url, final String requestId) {

      this.url = url;
      this.requestId = requestId;
    }

    String url, requestId;

    @Override
    protected Object doInBackground(final Object[] objects) {

      final Bitmap image;
      try {
        // A failure to open or read throws and ends in an ERROR broadcast. Data that decodeStream
        // can't decode gives a null bitmap, which still goes to SafeBox.put.
        final URL imageUrl = new URL(url);
        final InputStream in = imageUrl.openConnection().getInputStream();
        try {
          image = BitmapFactory.decodeStream(in);
        } finally {
          in.close();
        }
        // The value SafeBox.put returns becomes the RESULT and must be a String; otherwise the
        // SUCCESS branch's cast throws and the catch below sends ERROR instead.
        sendBroadcastMessage(requestId, SafeBox.put(image), ResponseType.SUCCESS);
      } catch (final Exception e) {
        e.printStackTrace();
        sendBroadcastMessage(requestId, "", ResponseType.ERROR);

      }

      return null;
    }
  }
}
