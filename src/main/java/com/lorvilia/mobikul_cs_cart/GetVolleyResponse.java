/*
 * Sends Volley requests for the app, adding the saved language and currency codes to the URL and a
 * Basic authorization header taken from AppCredential.TOKEN. GET and DELETE go out as string
 * requests, and their errors replace the hosting activity's layout with an error screen without
 * calling the callback. POST and PUT go out as JSON-object requests, and their errors still reach
 * callback.onSuccess as a JSON string {"error":1,"message":...}. Callers tell the two cases apart
 * by the "error" key. Results arrive asynchronously on the shared singleton queue.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVolleyResponse {
    /**
     * Value stored under "error" in the JSON passed back for failed POST/PUT requests.
     */
    static int VOLLEY_ERROR = 1;
    Context mCtx;
    ProgressDialog progress;
    RequestQueue queue;
    String URL;
    /**
     * Preferences that supply storeCode and currencyCode for every request URL.
     */
    private final SharedPreferences configShared;

    public interface VolleyCallback {
        void onSuccess(String response);
    }
    public GetVolleyResponse(Context context) {
        this.mCtx = context;
        configShared = mCtx.getSharedPreferences("configurationPreference", Context.MODE_PRIVATE);
        new AppCredential(context);
    }

    /**
     * Returns "" in every case; the real result comes later through callback. A method other than
     * the four handled is not queued at all.
     */
    public String getResponse(int method, String url, JSONObject jsonValue, final VolleyCallback callback) {
        // 30000 ms per attempt.
        int socketTimeout = 30000;//30 seconds - change to what you want
        queue = MySingleton.getInstance(mCtx).getRequestQueue();
        // Parameters start the query string when url has none, else they are appended with "&".
        // With no saved prefs, "x?a=1" becomes "x?a=1&lang_code=en&currency_code=USD" and "x"
        // becomes "x?lang_code=en&currency_code=USD". URL is an instance field, so a later call
        // overwrites what earlier callbacks log.
        URL = url + (url.contains("?") ? "&" : "?") + "lang_code=" + configShared.getString("storeCode", "en") + "&currency_code=" + configShared.getString("currencyCode","USD");
        switch (method) {
            case StringRequest.Method.GET:
            case StringRequest.Method.DELETE:
                    StringRequest strreq = new StringRequest(method, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("URL->", "" + URL);
                            callback.onSuccess(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            Log.d("URL=->",""+URL);
                            // The callback is not called here; the user sees the error layout
                            // instead.
                            onVolleyError(error);
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json");
                            params.put("Authorization", "Basic " + AppCredential.TOKEN);
                            return params;
                        }
                    };
                // One retry is allowed. With the default backoff multiplier of 1, the retry's
                // timeout grows to 30000 + 30000 × 1 = 60000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strreq.setRetryPolicy(policy);
                // Caching is off, so every call goes to the network.
                strreq.setShouldCache(false);
                MySingleton.getInstance(mCtx).addToRequestQueue(strreq);
                break;

            case JsonObjectRequest.Method.POST:
            case JsonObjectRequest.Method.PUT:
                // jsonValue is sent as the request body.
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, URL, jsonValue, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("URL->", "" + URL);
                        // The parsed object is turned back into a string so both request kinds
                        // share one callback type.
                        callback.onSuccess("" + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("URL->",""+URL);
                        error.printStackTrace();
                        JSONObject errorPost = new JSONObject();
                        try {
                            errorPost.put("error", VOLLEY_ERROR);
                            errorPost.put("message", "" + onVolleyErrorForPost(error));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callback.onSuccess(errorPost.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Only the authorization header is set; the JSON request supplies its own
                        // body content type.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "Basic " + AppCredential.TOKEN);
                        return params;
                    }
                };
                RetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsObjRequest.setRetryPolicy(policy1);
                jsObjRequest.setShouldCache(false);
                MySingleton.getInstance(mCtx).addToRequestQueue(jsObjRequest);
                break;
        }
        return "";
    }

    public void onVolleyError(VolleyError error) {
        // The context must be an Activity, or this cast throws.
        Activity activityObj = (Activity) mCtx;
        // The error layout is set first, and the branches then only change its image. Auth,
        // server, parse and unrecognized errors show the maintenance image. Connection errors set
        // the same layout again, and timeouts keep the layout's own image.
        activityObj.setContentView(R.layout.connection_not_available);
        if (error instanceof AuthFailureError || error instanceof ServerError || error instanceof ParseError) {
            activityObj.findViewById(R.id.imageView).setBackgroundResource(R.drawable.img_maintenance);
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            activityObj.setContentView(R.layout.connection_not_available);
        } else if (error instanceof TimeoutError) {

        }else{
            activityObj.findViewById(R.id.imageView).setBackgroundResource(R.drawable.img_maintenance);
        }
    }

    public String onVolleyErrorForPost(VolleyError error) {
        String msg;
        // Auth, server and parse errors map to the maintenance text and connection errors to the
        // no-connection text; timeouts and any other error use the error's own toString().
        if (error instanceof AuthFailureError || error instanceof ServerError || error instanceof ParseError) {
            msg = getString(R.string.under_maintenance);
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            msg = getString(R.string.no_connection);
        } else if (error instanceof TimeoutError) {
            msg = "" + error;
        } else {
            msg = "" + error;
        }
        return msg;
    }

    private String getString(int id) {
        // Resolves a string resource through the stored context.
        return mCtx.getResources().getString(id);
    }
}
