package org.prineno.apps.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.core.PrineNoCache;
import org.prineno.apps.dh.db.dao.PrinenoGlobalValueDao;
import org.prineno.apps.dh.wxapi.WXEntryActivity;
import org.prineno.apps.dh.wxapi.WXPayEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {

    BusinessActivity activity;
    ShadowWebView webView;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.business_webView));
    }

    String call(String method, String json) {
        return ((BusinessActivity.JSBridge) webView.getJavascriptInterface("JSCallApp")).callApp(method, json);
    }

    @Test
    public void startShowsNavbarAndStartPageWithBridge() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prineno_navbar).getVisibility());
        assertEquals(activity.getString(R.string.start_url), webView.getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(R.id.business_webView)).getSettings().getJavaScriptEnabled());
        assertNotNull(webView.getJavascriptInterface("JSCallApp"));
        assertEquals(activity, PrineNoCache.getInstance().mBusinessActivity);
    }

    @Test
    public void globalValuesInEachScope() {
        for (String scope : new String[]{"view.NS", "app.NS", "db.NS"}) {
            assertEquals("{\"result\":\"1\"}", call("callPostGlobalValue", "{\"scope\":\"" + scope + "\",\"key\":\"k\",\"value\":\"v-" + scope + "\"}"));
            assertEquals("v-" + scope, call("callGetGlobalValue", "{\"scope\":\"" + scope + "\",\"key\":\"k\"}"));
            assertEquals("", call("callGetGlobalValue", "{\"scope\":\"" + scope + "\",\"key\":\"missing\"}"));
        }
        assertEquals("v-db.NS", new PrinenoGlobalValueDao().getDbGlobalValue("db.NS.k"));
        call("callPostGlobalValue", "{\"scope\":\"db.NS\",\"key\":\"k\",\"value\":\"\"}");
        assertEquals("", new PrinenoGlobalValueDao().getDbGlobalValue("db.NS.k"));
    }

    @Test
    public void weChatResultsReachThePage() {
        String[][] pay = {{"0", "支付成功"}, {"-1", "支付失败"}, {"-2", "用户取消"}};
        for (String[] outcome : pay) {
            PrineNoCache.getInstance().backKey = "pay" + outcome[0];
            PayResp resp = new PayResp();
            resp.errCode = Integer.parseInt(outcome[0]);
            Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
            assertEquals("{\"resultStatus\":\"" + outcome[0] + "\",\"resultInfo\":\"" + outcome[1] + "\"}",
                    call("callGetGlobalValue", "{\"scope\":\"view.$returnKey\",\"key\":\"pay" + outcome[0] + "\"}"));
        }
        PrineNoCache.getInstance().backKey = "login";
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "CODE";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(auth);
        String result = call("callGetGlobalValue", "{\"scope\":\"view.$returnKey\",\"key\":\"login\"}");
        assertTrue(result, result.contains("\"resultStatus\":\"0\"") && result.contains("\"token\":\"CODE\""));
    }

    @Test
    public void answersAtOnce() {
        assertTrue(call("callGetDeviceInfor", "{}").startsWith("{\"appVersion\":\"1.1.20210810\",\"mobileInfor\":\"[品牌:"));
        assertTrue(call("callGetAppId", "{}").contains("\"QQ_APPID\":\"YOUR_QQ_APPID\""));
        assertEquals("0", call("callGetSupportFingerprint", "{}"));
        assertEquals("", call("callGetDeviceToken", "{}"));
        assertEquals("0", call("callPostH5InitSuccessHandle", "{}"));
        assertEquals("{\"result\":\"1\"}", call("callPostLoginSuccessHandle", "{}"));
    }

    @Test
    public void callActivityOpensGoesBackAndCloses() {
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"OPEN\",\"KEY_URL\":\"https://h5.test/next\"}");
        assertEquals("https://h5.test/next", shadowOf(activity).getNextStartedActivity().getStringExtra(BusinessActivity.KEY_URL));
        webView.setCanGoBack(true);
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"VALUE_BACK\"}");
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(!activity.isFinishing());
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"VALUE_CLOSE\"}");
        assertTrue(activity.isFinishing());
        start();
        call("callActivity", "{\"KEY_CALL_ACTIVITY\":\"VALUE_BACK\"}");
        assertTrue(activity.isFinishing());
    }
}
