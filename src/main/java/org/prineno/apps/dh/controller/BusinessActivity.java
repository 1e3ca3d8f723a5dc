/*
 * The app's page screen and its start: onCreate registers the activity in PrineNoCache, sets up
 * the WeChat API, builds the navbar and the WebView, then loads the page, fetches the version data
 * that feeds the ads, and starts one WebSocket heartbeat for the whole process. JavaScript calls
 * come in through JSBridge, which runs each one on the main thread and hands its string back to
 * the page; many of them end in the callX overrides below. Pay and login results arrive later,
 * from SDK listeners, a background thread or another activity, and all are stored with
 * setViewGlobalValue under the page's backKey in the "$returnKey" namespace, where the page reads
 * them. The heartbeat belongs to whichever page set the static heartBeatActivity, and only that
 * page stops it.
 */
package org.prineno.apps.dh.controller;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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
import org.prineno.apps.dh.js.JSCallRequestBean;
import org.prineno.apps.dh.model.GatAppVersionModel;
import org.prineno.apps.dh.net.PrineNoHttpCallBack;
import org.prineno.apps.dh.net.socket.PrineNoWebSocket;
import org.prineno.apps.dh.net.socket.PrineNoWebSocketHeartbeatCallback;
import org.prineno.apps.dh.receiver.PrineNoHomeWatcherReceiver;
import org.prineno.apps.dh.utils.AndroidBug5497Workaround;
import org.prineno.apps.dh.utils.PrineNoCheckPermission;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;
import org.json.JSONObject;

/**
 * The page activity and the app's start: the navbar over a WebView that shows the H5 page, which
 * calls the app through the object registered as "JSCallApp".
 */
public class BusinessActivity extends BasePrinenoNavbarActivity {

    /**
     * Uses the runtime class name, so a subclass logs under its own name; the Start harness prints
     * only log lines whose tag begins with org.prineno, which this tag does.
     */
    private final String TAG = getClass().getName();

    /**
     * Target of the reflective calls in JSBridge.callApp: any public method of it that takes
     * (BasePrinenoActivity, String) and returns String can be called from the page by name.
     */
    private final JSCallApp mJSCallApp = new JSCallApp();

    /** The WeChat app id that the entry activities use too. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The QQ app id that callGetAppId reports. */
    private static final String QQ_APP_ID = "YOUR_QQ_APPID";

    /**
     * Set in initView, which must run before initData loads a URL into it and before callActivity
     * reads its history.
     */
    private WebView mWebView;

    /**
     * Created and registered in onCreate before the page loads, so every WeChat call the page
     * triggers (install check, pay, login, share) finds it ready.
     */
    private IWXAPI mWXApi;

    /** The page activity whose timer sends the WebSocket heartbeats: one timer per process. */
    private static BusinessActivity heartBeatActivity;

    /**
     * Bound to the main looper so the heartbeat runs on the main thread; onDestroy must remove the
     * runnable through this same handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to every heartbeat send; the two data callbacks post to the UI thread before touching
     * views, so they can be called from any thread.
     */
    private final PrineNoWebSocketHeartbeatCallback mHeartbeatCallback = new PrineNoWebSocketHeartbeatCallback() {
        @Override
        public void onHeartBeatInterval(long HeartBeatInterval) {
            // The interval is only logged here; mHeartBeat reads it from the socket instance
            // instead.
            Log.i(TAG, "onHeartBeatInterval: " + HeartBeatInterval);
        }

        @Override
        public void onGetData(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A pushed message appears as the navbar badge.
                    showMessageBadge(data);
                }
            });
        }

        @Override
        public void onGetKick(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Being kicked shows a warning with the text the socket delivered.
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
            // The delay is read again on every beat, so a changed mHeartBeatInterval takes effect
            // from the next one; the loop keeps re-posting itself until onDestroy of the owning
            // page removes it.
            mHandler.postDelayed(this, PrineNoWebSocket.getInstance().mHeartBeatInterval);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        AndroidBug5497Workaround.assistActivity(this, getWindow());
        // Registered first: PrinenoGlobalValueDao takes its context from this cache field when it
        // is created, so it must point at a live page before anything uses that scope.
        PrineNoCache.getInstance().mBusinessActivity = this;
        // Registered on the same getInstance(this) that onDestroy unregisters.
        PrineNoHomeWatcherReceiver.getInstance(this).registerHomeKeyReceiver();
        mWXApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        mWXApi.registerApp(WX_APP_ID);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        PrineNoHomeWatcherReceiver.getInstance(this).unregisterHomeKeyReceiver();
        // Only the page that owns the heartbeat stops it and clears the static, so a page that
        // reaches initData afterwards can start a new one; other pages leave it running when they
        // close.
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
        initNavigation(null);
        View.OnClickListener navbarListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done button closes the page; every other view, which here means the cancel
                // button, means back, which steps through the WebView history first.
                callActivity(Collections.singletonMap(KEY_CALL_ACTIVITY,
                        view.getId() == R.id.prineno_navbar_doneRelativeLayout ? VALUE_CLOSE : VALUE_BACK));
            }
        };
        showToolBarCancelButton(1, "", navbarListener);
        showToolBarDoneButton(1, "", navbarListener);
        findViewById(R.id.prineno_navbar_cancelLinearLayout).setOnTouchListener(getmOnTouchListener());
        findViewById(R.id.prineno_navbar_doneRelativeLayout).setOnTouchListener(getmOnTouchListener());
        mWebView = findViewById(R.id.business_webView);
        // Needed both for the page itself and for the JSCallApp object it calls.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The page calls window.JSCallApp.callApp, and the Start harness looks the object up by
        // the same name.
        mWebView.addJavascriptInterface(new JSBridge(), "JSCallApp");
    }

    /**
     * Loads the address given with KEY_URL, or the start page; asks for the version/config (its
     * ads go to PrinenoAdsTools) and starts the WebSocket heartbeat unless a page already did.
     */
    @Override
    protected void initData() {
        // New pages opened by callActivity carry KEY_URL; the launched page has none and loads
        // start_url, as does a new page opened without a URL.
        String url = getIntent().getStringExtra(KEY_URL);
        mWebView.loadUrl(url != null ? url : getString(R.string.start_url));
        new GatAppVersionModel().prinenoHttpGet(this, new PrineNoHttpCallBack() {
            @Override
            public void brioneOneHttponSuccess(String tag, Map<String, Object> data) {
                // The ads config is taken from the "KEY_MODEL_DATA" entry of the model's result
                // map.
                PrinenoAdsTools.getInstance().initAds(BusinessActivity.this, (Map) data.get("KEY_MODEL_DATA"));
            }

            @Override
            public void brioneOneHttponFailure(String tag, String message) {
                showMsgError(message);
            }
        });
        // The first page to reach this point owns the heartbeat; run() sends the first beat at
        // once and schedules the next.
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
            // A FutureTask carries the main thread's return value, or its exception, back to the
            // thread that called the bridge.
            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // callActivity is a method of this activity rather than of JSCallApp, so it is
                    // handled apart: the json becomes a HashMap and the page always gets
                    // {"result":"1"} once it has run.
                    if ("callActivity".equals(method)) {
                        callActivity(PrineNoJsonUtil.json2Object(json, HashMap.class));
                        return "{\"result\":\"1\"}";
                    }
                    // The name must match a public JSCallApp method exactly; an unknown name
                    // throws NoSuchMethodException inside the task, which reaches the catch below.
                    return (String) JSCallApp.class.getMethod(method, BasePrinenoActivity.class, String.class)
                            .invoke(mJSCallApp, BusinessActivity.this, json);
                }
            });
            // runOnUiThread runs the task at once when the caller is already on the main thread
            // and posts it otherwise; either way get() returns only after it has run.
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

    /**
     * Holds the two keys that both the WeChat pay and the login results start with.
     */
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

    @Override
    public String callCheckWxAPPInstalled() {
        // Answered as the string "1" or "0", which is what callApp hands back to the page.
        return mWXApi.isWXAppInstalled() ? "1" : "0";
    }

    /**
     * Sends WeChat a PayReq made from payInfo (its keys are PayReq's field names); WeChat answers
     * through WXPayEntryActivity.
     */
    @Override
    public void callWxPay(String backKey, Map<String, String> payInfo) {
        // Stored before sendReq because the answer reaches another activity, which finds the page
        // and its key only through these cache fields; a second pay or login started before the
        // answer overwrites both.
        PrineNoCache.getInstance().backKey = backKey;
        PrineNoCache.getInstance().mBusinessActivity = this;
        // payInfo is turned into a PayReq by a JSON round trip, so its keys must match PayReq's
        // field names; sendReq's boolean only says the request was handed over and is just logged.
        Log.i(TAG, "callWxPay: sendReq=" + mWXApi.sendReq(PrineNoJsonUtil.json2Object(PrineNoJsonUtil.object2Json(payInfo), PayReq.class)));
    }

    /**
     * Runs Alipay off the main thread and stores its result map for the page under backKey.
     */
    @Override
    public void callAliPay(final String backKey, final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes paying, so it runs on its own thread; the
                // map it returns is stored as is.
                final Map<String, String> result = new PayTask(BusinessActivity.this).payV2(payInfo, true);
                // Back on the main thread before storing, like every other result here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewGlobalValue(backKey, PrineNoJsonUtil.object2Json(result), "$returnKey");
                    }
                });
            }
        }).start();
    }

    /**
     * WX_APP asks WeChat, which answers through WXEntryActivity; QQ_APP logs in through QQ.
     */
    @Override
    public void callThirdAuthorization(final String backKey, String authorizationType) {
        // Set for both login types, though the QQ listener below also captures backKey directly.
        PrineNoCache.getInstance().backKey = backKey;
        PrineNoCache.getInstance().mBusinessActivity = this;
        if ("WX_APP".equals(authorizationType)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state field carries backKey along with the request.
            req.state = backKey;
            Log.i(TAG, "callThirdAuthorization: sendReq=" + mWXApi.sendReq(req));
            return;
        }
        // Any type other than "WX_APP" logs in through QQ; results are coded "0" for success with
        // the token and openid from the response, "-1" with the SDK's message on error and "-2" on
        // cancel, the last two with empty token and openId.
        Tencent.createInstance(QQ_APP_ID, this).login(this, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                thirdAuthorizationCallback(backKey, "0", "授权成功", json.optString("access_token"), json.optString("openid"));
            }

            @Override
            public void onError(UiError error) {
                thirdAuthorizationCallback(backKey, "-1", error.errorMessage, "", "");
            }

            @Override
            public void onCancel() {
                thirdAuthorizationCallback(backKey, "-2", "用户取消", "", "");
            }
        });
    }

    /**
     * Shares the page's URL, title and text as a web page card; scene chooses the chat or the
     * timeline, and the transaction string is made unique by the current time in milliseconds.
     */
    private void shareWX(JSCallRequestBean bean, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = bean.getShareUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = bean.getShareTitle();
        message.description = bean.getShareText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        Log.i(TAG, "shareWX: scene=" + scene + " sendReq=" + mWXApi.sendReq(req));
    }

    @Override
    public void callShareWX_CONTACTS(JSCallRequestBean bean) {
        shareWX(bean, SendMessageToWX.Req.WXSceneSession);
    }

    @Override
    public void callShareWX_CIRCLE(JSCallRequestBean bean) {
        shareWX(bean, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Override
    public void callShareQQ(JSCallRequestBean bean) {
        // The Bundle keys are the names the QQ share call reads; the outcome is only logged, and
        // the page gets no answer.
        Bundle params = new Bundle();
        params.putString("targetUrl", bean.getShareUrl());
        params.putString("title", bean.getShareTitle());
        params.putString("summary", bean.getShareText());
        Tencent.createInstance(QQ_APP_ID, this).shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Log.i(TAG, "callShareQQ: shared");
            }

            @Override
            public void onError(UiError error) {
                Log.e(TAG, "callShareQQ: " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "callShareQQ: cancelled");
            }
        });
    }

    /**
     * Hands the file to the system's download manager, into the public Downloads folder, once
     * the storage write permission is granted (else it is asked for).
     */
    @Override
    public void callDownLoadFile(JSCallRequestBean bean) {
        // checkPermission returns true when already granted; otherwise it asks for the permission
        // with the request code and nothing is queued, so the page has to call again after the
        // user grants it.
        if (PrineNoCheckPermission.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, CODE_FOR_WRITE_PERMISSION)) {
            Uri uri = Uri.parse(bean.getFileUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The saved name is the URL's last path segment: a fileUrl whose path ends in
            // /files/report.pdf is saved as report.pdf in Downloads.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        }
    }

    /**
     * Starts the scanner once the camera permission is granted (else it is asked for); its result
     * comes back to onActivityResult.
     */
    @Override
    public void openQRCodeScanner(String backKey) {
        // As with downloads, nothing starts until the permission is already granted.
        if (PrineNoCheckPermission.checkPermission(this, Manifest.permission.CAMERA, CODE_FOR_CAMERA_PERMISSION)) {
            // backKey travels as the "key" extra, which the scanner hands back unchanged so the
            // result can be stored under it; the request code is ACTION_SCAN_BACK.
            startActivityForResult(new Intent(this, QRCodeScannerActivity.class).putExtra("key", backKey), ACTION_SCAN_BACK);
        }
    }
}
