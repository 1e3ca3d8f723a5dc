package org.prineno.apps.dh.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.prineno.apps.dh.R;
import org.prineno.apps.dh.controller.commons.BasePrinenoActivity;
import org.prineno.apps.dh.controller.commons.BasePrinenoNavbarActivity;
import org.prineno.apps.dh.core.PrineNoCache;
import org.prineno.apps.dh.js.JSCallApp;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;

/**
 * The page activity and the app's start: the navbar over a WebView that shows the H5 page, which
 * calls the app through the object registered as "JSCallApp".
 */
public class BusinessActivity extends BasePrinenoNavbarActivity {

    private final String TAG = getClass().getName();

    private final JSCallApp mJSCallApp = new JSCallApp();

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        PrineNoCache.getInstance().mBusinessActivity = this;
        initView();
        initData();
    }

    @Override
    protected void initView() {
        initNavgation(null);
        mWebView = findViewById(R.id.business_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JSBridge(), "JSCallApp");
    }

    /**
     * Loads the address given with KEY_URL, or the start page.
     */
    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(KEY_URL);
        mWebView.loadUrl(url != null ? url : getString(R.string.start_url));
    }

    /**
     * The page's calls: window.JSCallApp.callApp(methodName, json) runs that method of JSCallApp
     * (or callActivity with the json as a map) on the main thread and answers its string.
     */
    public class JSBridge {
        @JavascriptInterface
        public String callApp(final String method, final String json) {
            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    if ("callActivity".equals(method)) {
                        callActivity(PrineNoJsonUtil.json2Object(json, HashMap.class));
                        return "{\"result\":\"1\"}";
                    }
                    return (String) JSCallApp.class.getMethod(method, BasePrinenoActivity.class, String.class)
                            .invoke(mJSCallApp, BusinessActivity.this, json);
                }
            });
            runOnUiThread(task);
            try {
                return task.get();
            } catch (Exception e) {
                Log.e(TAG, "callApp: " + method, e);
                return null;
            }
        }
    }

    /**
     * KEY_CALL_ACTIVITY: VALUE_CLOSE closes this page, VALUE_BACK goes back in the page's history
     * (or closes the page at its start); anything else opens a new page at KEY_URL.
     */
    @Override
    public void callActivity(Map bean) {
        Object action = bean.get(KEY_CALL_ACTIVITY);
        if (VALUE_CLOSE.equals(action)) {
            finish();
        } else if (VALUE_BACK.equals(action)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            startActivity(new Intent(this, BusinessActivity.class).putExtra(KEY_URL, (String) bean.get(KEY_URL)));
        }
    }

    private Map<String, String> result(String errorCode, String message) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", errorCode);
        result.put("resultInfo", message);
        return result;
    }

    /**
     * WeChat's pay result, stored for the page under backKey in the "$returnKey" namespace.
     */
    public void wxPayCallback(String backKey, String errorCode, String message) {
        setViewGlobalValue(backKey, PrineNoJsonUtil.object2Json(result(errorCode, message)), "$returnKey");
    }

    /**
     * A third-party login result, stored for the page as wxPayCallback does, with token and openId.
     */
    public void thirdAuthorizationCallback(String backKey, String errorCode, String message, String token, String openId) {
        Map<String, String> result = result(errorCode, message);
        result.put("token", token);
        result.put("openId", openId);
        setViewGlobalValue(backKey, PrineNoJsonUtil.object2Json(result), "$returnKey");
    }
}
