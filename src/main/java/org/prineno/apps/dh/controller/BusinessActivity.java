package org.prineno.apps.dh.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.prineno.apps.dh.R;
import org.prineno.apps.dh.ads.PrinenoAdsTools;
import org.prineno.apps.dh.controller.commons.BasePrinenoActivity;
import org.prineno.apps.dh.controller.commons.BasePrinenoNavbarActivity;
import org.prineno.apps.dh.core.PrineNoCache;
import org.prineno.apps.dh.js.JSCallApp;
import org.prineno.apps.dh.model.GatAppVersionModel;
import org.prineno.apps.dh.net.PrineNoHttpCallBack;
import org.prineno.apps.dh.net.socket.PrineNoWebSocket;
import org.prineno.apps.dh.net.socket.PrineNoWebSocketHeartbeatCallback;
import org.prineno.apps.dh.receiver.PrineNoHomeWatcherReceiver;
import org.prineno.apps.dh.utils.AndroidBug5497Workaround;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;

/**
 * The page activity and the app's start: the navbar over a WebView that shows the H5 page, which
 * calls the app through the object registered as "JSCallApp".
 */
public class BusinessActivity extends BasePrinenoNavbarActivity {

    private final String TAG = getClass().getName();

    private final JSCallApp mJSCallApp = new JSCallApp();

    private WebView mWebView;

    /** The page activity whose timer sends the WebSocket heartbeats: one timer per process. */
    private static BusinessActivity heartBeatActivity;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final PrineNoWebSocketHeartbeatCallback mHeartbeatCallback = new PrineNoWebSocketHeartbeatCallback() {
        @Override
        public void onHeartBeatInterval(long HeartBeatInterval) {
            Log.i(TAG, "onHeartBeatInterval: " + HeartBeatInterval);
        }

        @Override
        public void onGetData(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageBadge(data);
                }
            });
        }

        @Override
        public void onGetKick(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMsgWarning(data);
                }
            });
        }
    };

    /** Sends a heartbeat, then again after the interval that the handshake gave. */
    private final Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            PrineNoWebSocket.getInstance().sendHeartBeat(false, mHeartbeatCallback);
            mHandler.postDelayed(this, PrineNoWebSocket.getInstance().mHeartBeatInterval);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        AndroidBug5497Workaround.assistActivity(this, getWindow());
        PrineNoCache.getInstance().mBusinessActivity = this;
        PrineNoHomeWatcherReceiver.getInstance(this).registerHomeKeyReceiver();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        PrineNoHomeWatcherReceiver.getInstance(this).unregisterHomeKeyReceiver();
        if (heartBeatActivity == this) {
            mHandler.removeCallbacks(mHeartBeat);
            heartBeatActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void showMessageBadge(String message) {
        showMessageBadgeNav(message);
    }

    @Override
    protected void initView() {
        initNavgation(null);
        View.OnClickListener navbarListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity(Collections.singletonMap(KEY_CALL_ACTIVITY,
                        view.getId() == R.id.prineno_navbar_doneRelativeLayout ? VALUE_CLOSE : VALUE_BACK));
            }
        };
        showToolBarCancelButton(1, "", navbarListener);
        showToolBarDoneButton(1, "", navbarListener);
        findViewById(R.id.prineno_navbar_cancelLinearLayout).setOnTouchListener(getmOnTouchListener());
        findViewById(R.id.prineno_navbar_doneRelativeLayout).setOnTouchListener(getmOnTouchListener());
        mWebView = findViewById(R.id.business_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JSBridge(), "JSCallApp");
    }

    /**
     * Loads the address given with KEY_URL, or the start page; asks for the version/config (its
     * ads go to PrinenoAdsTools) and starts the WebSocket heartbeat unless a page already did.
     */
    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(KEY_URL);
        mWebView.loadUrl(url != null ? url : getString(R.string.start_url));
        new GatAppVersionModel().prinenoHttpGet(this, new PrineNoHttpCallBack() {
            @Override
            public void brioneOneHttponSuccess(String tag, Map<String, Object> data) {
                PrinenoAdsTools.getInstance().initAds(BusinessActivity.this, (Map) data.get("KEY_MODEL_DATA"));
            }

            @Override
            public void brioneOneHttponFailure(String tag, String message) {
                showMsgError(message);
            }
        });
        if (heartBeatActivity == null) {
            heartBeatActivity = this;
            mHeartBeat.run();
        }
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
