/*
 * Base for request models: a subclass passes its url to the constructor, calls baseHttpGet or
 * baseHttpPost from its prinenoHttpGet or prinenoHttpRequest, and turns the raw status, headers
 * and body it gets in prinenoOnSuccess or prinenoOnFailure into PrineNoHttpCallBack calls.
 */
package org.prineno.apps.dh.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Base of the HTTP models: sends the request to the model's url with android-async-http and
 * hands the response to prinenoOnSuccess or prinenoOnFailure on the calling thread.
 */
public abstract class PrineNoBaseAsyncHttpClient {

    private String url;

    /**
     * One handler per model instance, shared by its GET and POST calls.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            prinenoOnSuccess(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            prinenoOnFailure(statusCode, headers, responseBody, error);
        }
    };

    public PrineNoBaseAsyncHttpClient(String url) {
        this.url = url;
    }

    protected void baseHttpGet(Context context) {
        // A new AsyncHttpClient for each request, tied to the given context.
        new AsyncHttpClient().get(context, url, responseHandler);
    }

    protected void baseHttpPost(Context context) {
        // Null params send a POST without request parameters.
        new AsyncHttpClient().post(context, url, null, responseHandler);
    }

    public abstract void prinenoHttpRequest(Context context, PrineNoHttpCallBack callBack);

    public abstract void prinenoHttpGet(Context context, PrineNoHttpCallBack callBack);

    public abstract void prinenoOnSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void prinenoOnFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
