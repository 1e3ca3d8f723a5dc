package org.prineno.apps.dh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The page activity started as the launcher starts it, and the page's calls to its bridge. */
public abstract class PageTest {

    /**
     * start() sets these fresh before each test.
     */
    ActivityController<BusinessActivity> controller;
    BusinessActivity activity;
    ShadowWebView webView;

    @Before
    public void start() {
        // setup() runs create, start and resume, the same sequence as a launch.
        controller = Robolectric.buildActivity(BusinessActivity.class).setup();
        activity = controller.get();
        webView = shadowOf((WebView) activity.findViewById(R.id.business_webView));
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /** Runs what the main thread has queued until the condition holds, for at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Work from other threads is posted to the main looper, so each pass idles it and then
        // sleeps 20 ms; after 10 s the test fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text views in the activity's content: the bubbles' titles among them. */
    static List<String> texts(View view, List<String> found) {
        // Depth-first, so texts are added in view order into the same list that is returned.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Calls the bridge directly on the test thread, without running any JavaScript.
     */
    String call(String method, String json) {
        return ((BusinessActivity.JSBridge) webView.getJavascriptInterface("JSCallApp")).callApp(method, json);
    }

    /** The key that a pay, login or scan call answers with. */
    String key(String answer) {
        // Turns {"result":"N"} into N; any other answer is returned unchanged.
        return answer.replaceAll("\\{\"result\":\"(\\d+)\"\\}", "$1");
    }

    /**
     * Asynchronous results are left in the view scope "$returnKey" under the key of their call.
     */
    String returned(String key) {
        return call("callGetGlobalValue", "{\"scope\":\"view.$returnKey\",\"key\":\"" + key + "\"}");
    }
}
