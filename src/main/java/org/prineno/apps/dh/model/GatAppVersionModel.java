/*
 * Fetches the app version configuration from a fixed address through the base async HTTP client
 * and passes the parsed result to a PrineNoHttpCallBack. Each request method stores its callback
 * in a field and then starts a POST or a GET. The base client's success and failure hooks later
 * read that field, so the callback must be set before a response arrives, and a newer request
 * replaces the callback of an older one.
 */
package org.prineno.apps.dh.model;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.prineno.apps.dh.net.PrineNoBaseAsyncHttpClient;
import org.prineno.apps.dh.net.PrineNoHttpCallBack;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;

public class GatAppVersionModel extends PrineNoBaseAsyncHttpClient {

    private final String TAG = getClass().getName();

    private static String url = "https://cdn.app-host.example/cfc/app-conf/version/dh-version.json";

    private PrineNoHttpCallBack callBack;

    public GatAppVersionModel() {
        // The constructor passes the fixed address to the base client.
        super(url);
    }


    @Override
    public void prinenoHttpRequest(Context context, PrineNoHttpCallBack callBack) {
        this.callBack = callBack;
        super.baseHttpPost(context);
    }

    @Override
    public void prinenoHttpGet(Context context, PrineNoHttpCallBack callBack) {
        this.callBack = callBack;
        super.baseHttpGet(context);
    }

    @Override
    public void prinenoOnSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String resultStr = new String(responseBody);
        Map<String, Object> result = PrineNoJsonUtil.json2Object(resultStr, HashMap.class);
        // A reply holding both "message" and "error" keys is reported as a failure with that
        // message. Any other reply, even one that parsed to null, is passed on under
        // "KEY_MODEL_DATA".
        if (result != null && result.containsKey("message") && result.containsKey("error")) {
            String message = (String) result.get("message");
            callBack.brioneOneHttponFailure(TAG, message);
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("KEY_MODEL_DATA", result);
        callBack.brioneOneHttponSuccess(TAG, data);
    }

    @Override
    public void prinenoOnFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e(TAG, "statusCode=" + statusCode);
        Log.e(TAG, "error=" + error.getMessage());

        // Status 0 means no HTTP response arrived, so it is reported as a timeout.
        if (statusCode == 0) {
            callBack.brioneOneHttponFailure(TAG, "请求超时...");
        } else {
            callBack.brioneOneHttponFailure(TAG, error.getMessage());
        }
    }
}
