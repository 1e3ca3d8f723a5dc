/*
 * Uses PageTest's activity to drive the bridge's pay, third-party login, share, download and QR
 * scan calls. Calls that finish later are read back by key through `returned`. The other calls are
 * checked through toasts, log lines, permission requests, started activities and the shadow
 * DownloadManager. The scan test plays both the successful and the failing scanner. It hands each
 * scanner's result back to the page activity by hand.
 */
package org.prineno.apps.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.controller.QRCodeScannerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The page's pay, login, share, download and scan calls; the tests play Alipay, QQ and the camera. */
@RunWith(RobolectricTestRunner.class)
public class PayLoginShareTest extends PageTest {

    /**
     * A complete ALI_APP order; the test checks only that some resultStatus gets stored, not which
     * one.
     */
    static final String ALIPAY = "{\"payType\":\"ALI_APP\",\"ali_appId\":\"1\",\"ali_charset\":\"utf-8\",\"ali_method\":\"m\","
            + "\"ali_signType\":\"RSA2\",\"ali_version\":\"1.0\",\"ali_timestamp\":\"t\",\"ali_bizContent\":\"{}\",\"ali_notifyUrl\":\"n\",\"ali_sign\":\"s\"}";

    @Test
    public void aliPayLeavesItsResult() throws Exception {
        String key = key(call("callPostCallPay", ALIPAY));
        // The result arrives after the call returns, so the test polls while idling the main
        // looper.
        await(() -> returned(key).contains("\"resultStatus\":"));
    }

    @Test
    public void wrongPayOrLoginTypeToastsAndLeavesTheError() {
        String error = "{\"resultStatus\":\"error status\",\"resultInfo\":\"error info\"}";
        // An unknown payType stores the fixed error JSON under the new key at once and toasts the
        // rejected type.
        assertEquals(error, returned(key(call("callPostCallPay", "{\"payType\":\"CARD\"}"))));
        assertEquals("支付方式错误（type = CARD）", ShadowToast.getTextOfLatestToast());
        assertEquals(error, returned(key(call("callPostThirdAuthorization", "{\"thirdAuthorizationType\":\"MAIL\"}"))));
        assertEquals("登录方式错误（type = MAIL）", ShadowToast.getTextOfLatestToast());
        Set<String> keys = new HashSet<String>();
        // Twenty quick calls must give twenty distinct keys, or results would overwrite each
        // other.
        for (int i = 0; i < 20; i++) {
            keys.add(key(call("callPostCallPay", "{\"payType\":\"CARD\"}")));
        }
        assertEquals("each call its own key", 20, keys.size());
    }

    boolean logged(String message) {
        // Robolectric's log is searched under the activity's class name as the tag, matching by
        // message prefix.
        return ShadowLog.getLogsForTag(BusinessActivity.class.getName()).stream().anyMatch(item -> item.msg.startsWith(message));
    }

    @Test
    public void qqLoginAndTheShares() {
        String key = key(call("callPostThirdAuthorization", "{\"thirdAuthorizationType\":\"QQ_APP\"}"));
        // QQ is not installed here, so login stores resultStatus "-1".
        assertTrue(returned(key), returned(key).contains("\"resultStatus\":\"-1\""));
        String share = "\",\"shareUrl\":\"https://h5.test/a\",\"shareTitle\":\"t\",\"shareText\":\"x\"}";
        call("callPostShareContent", "{\"shareChannel\":\"QQ" + share);
        call("callPostShareContent", "{\"shareChannel\":\"WX_CONTACTS" + share);
        call("callPostShareContent", "{\"shareChannel\":\"WX_CIRCLE" + share);
        // WX_CONTACTS is expected to log scene=0 and WX_CIRCLE scene=1.
        assertTrue(logged("callShareQQ: QQ is not installed") && logged("shareWX: scene=0") && logged("shareWX: scene=1"));
        call("callPostShareContent", "{\"shareChannel\":\"MAIL" + share);
        assertEquals("分享方式错误（type = MAIL）", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageThenGoesToTheDownloadManager() {
        String file = "{\"fileUrl\":\"https://files.test/report.pdf\"}";
        call("callPostDownLoadFile", file);
        // Without storage permission the call requests it under code 2 and enqueues nothing.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("callPostDownLoadFile", file);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Once the permission is granted, the first enqueued request carries the file URL
        // unchanged.
        assertEquals("https://files.test/report.pdf", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void scanReturnsTheCodeToThePage() throws Exception {
        call("callPostQRCodeScanner", "{}");
        // The camera permission is requested under code 3, the same code the scanner is later
        // started with.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String key = key(call("callPostQRCodeScanner", "{}"));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, scan.requestCode);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan.intent).create().get();
        // The decoded text contains quotes, so the stored JSON must escape them.
        scanner.barcodeResult(new BarcodeResult(new Result("hello \"page\"", null, null, BarcodeFormat.QR_CODE), null));
        // The scanner's result code and intent are delivered to the page activity as its activity
        // result.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("{\"success\":true,\"result\":\"hello \\\"page\\\"\"}", returned(key));

        // No camera here: the scanner answers "-1".
        ActivityController<QRCodeScannerActivity> failing = Robolectric.buildActivity(QRCodeScannerActivity.class, scan.intent).setup();
        // setup runs the full lifecycle, and the scanner finishes on its own once it has no
        // camera.
        await(() -> failing.get().isFinishing());
        // Even the failure comes back as RESULT_OK; the stored JSON carries success false and
        // result "-1".
        assertEquals(Activity.RESULT_OK, shadowOf(failing.get()).getResultCode());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(failing.get()).getResultIntent());
        assertEquals("{\"success\":false,\"result\":\"-1\"}", returned(key));
    }
}
