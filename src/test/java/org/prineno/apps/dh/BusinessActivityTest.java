/*
 * Exercises the page activity that PageTest starts before each test and destroys after it. Most
 * tests reach the activity the way the web page does: `call` sends a method name and JSON to the
 * JSCallApp bridge. Calls that finish later answer with a key. `returned` then reads the stored
 * result from the view.$returnKey scope. WeChat results are delivered by building the SDK entry
 * activities and handing them a response. PrineNoCache's backKey ties that response to the pending
 * call.
 */
package org.prineno.apps.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.core.PrineNoCache;
import org.prineno.apps.dh.db.dao.PrinenoGlobalValueDao;
import org.prineno.apps.dh.receiver.PrineNoHomeWatcherReceiver;
import org.prineno.apps.dh.wxapi.WXEntryActivity;
import org.prineno.apps.dh.wxapi.WXPayEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest extends PageTest {

    @Test
    public void startShowsNavbarAndStartPageWithBridge() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prineno_navbar).getVisibility());
        // The shadow web view records the last loadUrl, so the first page must be the start_url
        // resource.
        assertEquals(activity.getString(R.string.start_url), webView.getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(R.id.business_webView)).getSettings().getJavaScriptEnabled());
        // `call` looks the bridge up under this same name, so every other test depends on it being
        // registered.
        assertNotNull(webView.getJavascriptInterface("JSCallApp"));
        // The singleton cache must point at this activity instance once setup has run.
        assertEquals(activity, PrineNoCache.getInstance().mBusinessActivity);
    }

    @Test
    public void globalValuesInEachScope() {
        // Every scope prefix (view., app., db.) must store and read back through the same two
        // bridge methods.
        for (String scope : new String[]{"view.NS", "app.NS", "db.NS"}) {
            assertEquals("{\"result\":\"1\"}", call("callPostGlobalValue", "{\"scope\":\"" + scope + "\",\"key\":\"k\",\"value\":\"v-" + scope + "\"}"));
            assertEquals("v-" + scope, call("callGetGlobalValue", "{\"scope\":\"" + scope + "\",\"key\":\"k\"}"));
            // An unknown key reads as an empty string, not null or an error.
            assertEquals("", call("callGetGlobalValue", "{\"scope\":\"" + scope + "\",\"key\":\"missing\"}"));
        }
        // A post without a "value" field leaves nothing readable, so the read that follows gives
        // "" for the new scope.
        call("callPostGlobalValue", "{\"scope\":\"view.NEW\",\"key\":\"k\"}");
        assertEquals("", call("callGetGlobalValue", "{\"scope\":\"view.NEW\",\"key\":\"k\"}"));
        // The db scope also persists through the DAO, under the key "scope.key", for example
        // "db.NS.k".
        assertEquals("v-db.NS", new PrinenoGlobalValueDao().getDbGlobalValue("db.NS.k"));
        // Posting an empty value overwrites the stored db entry rather than leaving "v-db.NS" in
        // place.
        call("callPostGlobalValue", "{\"scope\":\"db.NS\",\"key\":\"k\",\"value\":\"\"}");
        assertEquals("", new PrinenoGlobalValueDao().getDbGlobalValue("db.NS.k"));
    }

    @Test
    public void weChatPayAndLoginResultsReachThePage() {
        // Each row pairs a WeChat errCode with the resultInfo text expected for it: 0 success, -1
        // failure, -2 user cancelled.
        String[][] pay = {{"0", "支付成功"}, {"-1", "支付失败"}, {"-2", "用户取消"}};
        for (String[] outcome : pay) {
            // A pay call answers at once with {"result":"N"}; `key` keeps only N.
            String key = key(call("callPostCallPay", "{\"payType\":\"WX_APP\",\"wx_prepayid\":\"wx1\"}"));
            // The cache's backKey must hold the pending call's key, because the entry activity is
            // built separately and its result ends up under that key.
            assertEquals(key, PrineNoCache.getInstance().backKey);
            PayResp resp = new PayResp();
            resp.errCode = Integer.parseInt(outcome[0]);
            // create() alone is enough here; onResp is then called directly with the response, as
            // the SDK would call it.
            Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
            // For example, errCode -1 must be stored as {"resultStatus":"-1","resultInfo":"支付失败"}
            // under the pay call's key.
            assertEquals("{\"resultStatus\":\"" + outcome[0] + "\",\"resultInfo\":\"" + outcome[1] + "\"}", returned(key));
        }
        // Login follows the same key and backKey path as pay.
        String key = key(call("callPostThirdAuthorization", "{\"thirdAuthorizationType\":\"WX_APP\"}"));
        assertEquals(key, PrineNoCache.getInstance().backKey);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "CODE";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(auth);
        // The authorization code comes back to the page as "token"; the stored JSON is the
        // assertion message, so it shows on failure.
        assertTrue(returned(key), returned(key).contains("\"resultStatus\":\"0\"") && returned(key).contains("\"token\":\"CODE\""));
    }

    /**
     * These calls return their answer directly instead of a key.
     */
    @Test
    public void answersAtOnce() {
        assertTrue(call("callGetDeviceInfor", "{}").startsWith("{\"appVersion\":\"1.1.20210810\",\"mobileInfor\":\"[品牌:"));
        assertTrue(call("callGetAppId", "{}").contains("\"QQ_APPID\":\"YOUR_QQ_APPID\""));
        assertEquals("0", call("callGetSupportFingerprint", "{}"));
        // Nothing is installed in the test package manager, so WeChat is reported as not installed
        // with "0".
        assertEquals("0", call("callGetAPPInstalled", "{\"type\":\"WX\"}"));
        assertEquals("", call("callGetDeviceToken", "{}"));
        // The two handlers answer in different shapes: a bare "0" and a result JSON.
        assertEquals("0", call("callPostH5InitSuccessHandle", "{}"));
        assertEquals("{\"result\":\"1\"}", call("callPostLoginSuccessHandle", "{}"));
    }

    @Test
    public void callActivityOpensGoesBackAndCloses() {
        // OPEN starts another page activity and passes the URL in its KEY_URL extra.
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"OPEN\",\"KEY_URL\":\"https://h5.test/next\"}");
        assertEquals("https://h5.test/next", shadowOf(activity).getNextStartedActivity().getStringExtra(BusinessActivity.KEY_URL));
        // With web history available, BACK goes back in the web view and keeps the activity open.
        webView.setCanGoBack(true);
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"VALUE_BACK\"}");
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(!activity.isFinishing());
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"VALUE_CLOSE\"}");
        assertTrue(activity.isFinishing());
        // A restarted activity has a fresh web view with no history, so BACK then finishes the
        // activity.
        stop();
        start();
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"VALUE_BACK\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navbarButtonsHighlightGoBackAndClose() {
        View cancel = activity.findViewById(R.id.prineno_navbar_cancelLinearLayout);
        View done = activity.findViewById(R.id.prineno_navbar_doneRelativeLayout);
        // The cancel button gets a known background here, so the test can check that the exact
        // same Drawable object is put back.
        Drawable cancelBackground = new ColorDrawable(Color.BLACK);
        cancel.setBackground(cancelBackground);
        for (View button : new View[]{cancel, done}) {
            Drawable own = button.getBackground();
            // ACTION_DOWN swaps in a colorMainHover colour; ACTION_CANCEL must restore the
            // button's own background.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertEquals(activity.getColor(R.color.colorMainHover), ((ColorDrawable) button.getBackground()).getColor());
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            assertEquals(own, button.getBackground());
        }
        webView.setCanGoBack(true);
        // Cancel behaves like BACK (goes back in history) and done behaves like CLOSE (finishes).
        cancel.performClick();
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(!activity.isFinishing());
        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgeShowsOnTheDoneIcon() {
        View icon = activity.findViewById(R.id.prineno_navbar_doneImageView);
        // The badge is the second child of the done icon's parent.
        View badge = ((ViewGroup) icon.getParent()).getChildAt(1);
        activity.showMessageBadge("3");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A count of "0" hides the badge as INVISIBLE, so it keeps its layout space, rather than
        // GONE.
        activity.showMessageBadge("0");
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void bubblesAndPermissionDialogs() {
        activity.showMsgSuccess("saved");
        activity.showMsgInfo("note");
        activity.showMsgWarning("careful");
        activity.showMsgError("failed");
        // The bubbles are added to the content view, so their texts are found by walking that
        // tree.
        assertTrue(texts(activity.findViewById(android.R.id.content), new ArrayList<String>())
                .containsAll(Arrays.asList("saved", "note", "careful", "failed")));
        // Request code 2 with empty results shows no dialog.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // A denied camera request under code 3, the code the scan call uses, must show a dialog.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeKeyStartsTheCountdownAndSetsTheBadge() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.adw.launcher";
        launcher.activityInfo.name = "Launcher";
        // Both the home intent and the badge-counter action are made to resolve to one launcher
        // package, so the badge broadcast has a target.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home, launcher);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.counter.SEND"), launcher);
        // The badge count is read from the app-scope global "MessageBadge" in the "$session"
        // namespace.
        PrineNoCache.getInstance().setAppGlobalValue("MessageBadge", "3", "$session");
        // The home press reaches the receiver as ACTION_CLOSE_SYSTEM_DIALOGS with reason
        // "homekey".
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // The test's own home-key broadcast is recorded first, so the badge intent is expected at
        // index 1.
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().get(1);
        assertEquals(3, badge.getIntExtra("COUNT", 0));
        // The receiver's countdown thread is private, so it is read through reflection.
        Field thread = PrineNoHomeWatcherReceiver.class.getDeclaredField("mThread");
        thread.setAccessible(true);
        Thread countdown = (Thread) thread.get(PrineNoHomeWatcherReceiver.getInstance(activity));
        assertTrue(countdown.isAlive());
        // Pausing and resuming, that is returning to the app, must end the countdown. After a join
        // of up to 5 s, the receiver must have cleared mThread to null.
        controller.pause().resume();
        countdown.join(5000);
        assertNull(thread.get(PrineNoHomeWatcherReceiver.getInstance(activity)));
    }
}
