/*
 * Answers calls from the H5 page. Each public method takes the hosting activity and a JSON request
 * string, and returns a string: a "1"/"0" flag, a small JSON object built by hand, or a key.
 * Requests are parsed into JSCallRequestBean through PrineNoJsonUtil, and work that needs the UI
 * or an SDK is handed to BasePrinenoActivity. Actions that finish later (authorization, payment,
 * scanning) return a key from getNewTime at once. For an unknown type, an error result is stored
 * in the activity's view scope "$returnKey" under that key, and the page can read it back through
 * callGetGlobalValue. Global values live in three stores, chosen by the scope prefix view, app or
 * db.
 */
package org.prineno.apps.dh.js;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.prineno.apps.dh.BuildConfig;
import org.prineno.apps.dh.commons.PrineNoDataCommons;
import org.prineno.apps.dh.controller.commons.BasePrinenoActivity;
import org.prineno.apps.dh.core.PrineNoCache;
import org.prineno.apps.dh.db.dao.PrinenoGlobalValueDao;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;

public class JSCallApp {

    private final String TAG = getClass().getName();

    /**
     * 获取推送注册的DeviceToken
     */
    public String callGetDeviceToken(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callGetDeviceToken: " + json);

        // Ignores the request JSON and returns the registration value kept in PrineNoDataCommons
        // unchanged.
        String deviceToken = PrineNoDataCommons.ANDROID_REGISTRATIONID;
        Log.i(TAG, "callGetDeviceToken: " + PrineNoDataCommons.ANDROID_REGISTRATIONID);
        return deviceToken;
    }

    /**
     * 获取APP中配置的APPID
     */
    public String callGetAppId(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callGetAppId: " + json);

        // Ignores the request and returns a fixed JSON object with the three id fields.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"WX_APPID\":").append("\"").append("YOUR_WX_APPID").append("\"");
        sb.append(",");
        sb.append("\"QQ_APPID\":").append("\"").append("YOUR_QQ_APPID").append("\"");
        sb.append(",");
        sb.append("\"ALI_APPID\":").append("\"").append("YOUR_ALI_APPID").append("\"");
        sb.append("}");
        return sb.toString();
    }

    public String callGetDeviceInfor(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callGetDeviceInfor: " + json);

        // These fallbacks stay in the reply if reading build data throws, so the reply always has
        // both fields.
        String mobileInfor = "UnknowMobileInfor";
        String appVersion = "UnknowAppVersion";

        try{
            StringBuffer sb = new StringBuffer();
            String mode = android.os.Build.MODEL;
            int sdkNo = android.os.Build.VERSION.SDK_INT;
            String release = android.os.Build.VERSION.RELEASE;
            String device = android.os.Build.DEVICE;//设备参数
            String brand = android.os.Build.BRAND;  //品牌
            String board = android.os.Build.BOARD;
            String product = android.os.Build.PRODUCT; //产品信息
            String display = android.os.Build.DISPLAY; //设备显示信息
            // Gives, for example, "[品牌:X];[产品型号:Y];[设备显示信息:Z];[SDK:33];[RELEASE:13];". Only these
            // five values are used.
            sb.append("[品牌:").append(brand).append("];");
            sb.append("[产品型号:").append(product).append("];");
            sb.append("[设备显示信息:").append(display).append("];");
            sb.append("[SDK:").append(sdkNo).append("];");
            sb.append("[RELEASE:").append(release).append("];");
            mobileInfor = sb.toString();

            StringBuffer appVersionBuffer = new StringBuffer();
            appVersionBuffer.append(BuildConfig.VERSION_NAME).append(".").append(BuildConfig.VERSION_CODE);
            appVersion = appVersionBuffer.toString();
        }catch(Exception e){
            Log.e(TAG, "callGetDeviceAppVersion: ", e);
        }

        // Wraps both values as {"appVersion":"...","mobileInfor":"..."}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"appVersion\":").append("\"").append(appVersion).append("\"");
        sb.append(",");
        sb.append("\"mobileInfor\":").append("\"").append(mobileInfor).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 检查手机是否安装微信APP
     */
    public String callGetAPPInstalled(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callGetAPPInstalled: " + json);
        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        String type = requestBean.getType();
        // Only type "WX" is checked, by the activity. Any other type answers "0", the same reply
        // as not installed.
        if("WX".equals(type)){
            return activity.callCheckWxAPPInstalled();
        }else{
            return "0";
        }
    }

    /**
     * 检查手机指纹是否可用
     */
    public String callGetSupportFingerprint(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callGetSupportFingerprint: " + json);
        boolean isSupport = false;
        // The fingerprint manager is queried only from API 23 (M); older devices answer "0". Only
        // the presence of the hardware is tested, not whether a fingerprint is enrolled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);
            isSupport = manager.isHardwareDetected();
        }else{
            isSupport = false;
        }
        if(isSupport){
            return "1";
        }else{
            return "0";
        }
    }

    /**
     * 页面H5初始化成功
     */
    public String callPostH5InitSuccessHandle(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callPostH5InitSuccessHandle: " + json);
        // Tells the activity the page is ready; the reply is always "0".
        activity.callH5InitSuccess();
        return "0";
    }

    /**
     * H5登录成功处理
     */
    public String callPostLoginSuccessHandle(BasePrinenoActivity activity, String json) {
        Log.i(TAG, "callPostLoginSuccessHandle: " + json);
        //TODO callPostLoginSuccess 未实现
        return "{\"result\":\"1\"}";
    }

    /**
     * 第三方授权
     */
    public String callPostThirdAuthorization(BasePrinenoActivity activity, String json) {
        // The key is made first so that the started flow and the error path both use the key
        // returned below.
        String timekey = getNewTime();
        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        String thirdAuthorizationType = requestBean.getThirdAuthorizationType();

        // "QQ_APP" and "WX_APP" go to the same activity call, which gets the type and the key.
        if("QQ_APP".equals(thirdAuthorizationType)){
            activity.callThirdAuthorization(timekey, thirdAuthorizationType);
        }else if("WX_APP".equals(thirdAuthorizationType)){
            activity.callThirdAuthorization(timekey, thirdAuthorizationType);
        }else{
            Toast.makeText(activity, "登录方式错误（type = " + thirdAuthorizationType + "）", Toast.LENGTH_LONG).show();
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append("{");
            resultBuilder.append("\"resultStatus\":").append("\"").append("error status").append("\"");
            resultBuilder.append(",");
            resultBuilder.append("\"resultInfo\":").append("\"").append("error info").append("\"");
            resultBuilder.append("}");
            // For an unknown type, the error JSON is stored under the key in view scope
            // "$returnKey". A later callGetGlobalValue with scope "view.$returnKey" and this key
            // returns it.
            activity.setViewGlobalValue(timekey, resultBuilder.toString(), "$returnKey");
        }

        // The key is returned on every branch, including the error branch.
        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append("\"result\":").append("\"").append(timekey).append("\"");
        result.append("}");
        return result.toString();
    }

    /**
     * 调起支付
     */
    public String callPostCallPay(BasePrinenoActivity activity, String json) {
        String timekey = getNewTime();

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        String payType = requestBean.getPayType();

        // Builds a query string app_id=…&charset=…&…&notify_url=…&sign=…, with each value
        // URL-encoded as UTF-8.
        if("ALI_APP".equals(payType)){
            try {
                StringBuffer payInfo = new StringBuffer();
                payInfo.append("app_id=").append(URLEncoder.encode(requestBean.getAli_appId(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("charset=").append(URLEncoder.encode(requestBean.getAli_charset(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("method=").append(URLEncoder.encode(requestBean.getAli_method(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("sign_type=").append(URLEncoder.encode(requestBean.getAli_signType(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("version=").append(URLEncoder.encode(requestBean.getAli_version(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("timestamp=").append(URLEncoder.encode(requestBean.getAli_timestamp(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("biz_content=").append(URLEncoder.encode(requestBean.getAli_bizContent(), "UTF-8"));
                payInfo.append("&");
                payInfo.append("notify_url=").append(URLEncoder.encode(requestBean.getAli_notifyUrl(), "UTF-8"));
                payInfo.append("&");
                // The sign value is appended as it is, without URL encoding.
                payInfo.append("sign=").append(requestBean.getAli_sign());
                activity.callAliPay(timekey, payInfo.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if("WX_APP".equals(payType)){
            // Copies the seven request fields into the map names the activity's payment call
            // reads, for example wx_package becomes "packageValue".
            Map<String, String> payInfo = new HashMap<String, String>();

            payInfo.put("appId", requestBean.getWx_appId());
            payInfo.put("nonceStr", requestBean.getWx_noncestr());
            payInfo.put("packageValue", requestBean.getWx_package());
            payInfo.put("partnerId", requestBean.getWx_partnerid());
            payInfo.put("sign", requestBean.getWx_sign());
            payInfo.put("timeStamp", requestBean.getWx_timestamp());
            payInfo.put("prepayId", requestBean.getWx_prepayid());
            activity.callWxPay(timekey, payInfo);
        }else{
            Toast.makeText(activity, "支付方式错误（type = " + requestBean.getPayType() + "）", Toast.LENGTH_LONG).show();
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append("{");
            resultBuilder.append("\"resultStatus\":").append("\"").append("error status").append("\"");
            resultBuilder.append(",");
            resultBuilder.append("\"resultInfo\":").append("\"").append("error info").append("\"");
            resultBuilder.append("}");
            activity.setViewGlobalValue(timekey, resultBuilder.toString(), "$returnKey");
        }

        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append("\"result\":").append("\"").append(timekey).append("\"");
        result.append("}");
        return result.toString();
    }

    /**
     * APP全局变量获取
     */
    public String callGetGlobalValue(BasePrinenoActivity activity, String json){
        Log.i(TAG, "callGetGlobalValue: " + json);
        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        String result = null;
        String scopestr = requestBean.getScope();
        // A scope such as "view.$returnKey" splits into store "view" and sub-scope "$returnKey".
        String[] scopestrarr = scopestr.split("\\.");

        // Any other number of parts, or an unknown store name, leaves the result null.
        if(scopestrarr.length == 2 ){
            if("view".equals(scopestrarr[0])){ //View域的， 保存在推到出来的activity实例中
                result = activity.getViewGlobalValue(requestBean.getKey(), scopestrarr[1]);
            }else if("app".equals(scopestrarr[0])){ //APP域的，保存在缓存中
                result = PrineNoCache.getInstance().getAppGlobalValue(requestBean.getKey(), scopestrarr[1]);
            }else if("db".equals(scopestrarr[0])){ //DB域的，保存在数据库中
                PrinenoGlobalValueDao dao = new PrinenoGlobalValueDao();
                // The db row key is the whole scope plus the key, so scope "db.user" with key
                // "token" reads "db.user.token".
                result = dao.getDbGlobalValue(scopestr + "." + requestBean.getKey());
            }
        }

        Log.i(TAG, "callGetGlobalValue: result = " + result);
        return result;
    }

    /**
     * APP全局变量设置
     */
    public String callPostGlobalValue(BasePrinenoActivity activity, String json){
        Log.i(TAG, "callPostGlobalValue: " + json);
        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        String scopestr = requestBean.getScope();
        // Splits the scope the same way as callGetGlobalValue, so a value written here is read
        // back with the same scope and key.
        String[] scopestrarr = scopestr.split("\\.");

        if(scopestrarr.length == 2 ){
            if( "view".equals(scopestrarr[0])){ //View域的， 保存在推到出来的activity实例中
                activity.setViewGlobalValue(requestBean.getKey(), requestBean.getValue(), scopestrarr[1]);
            }else if("app".equals(scopestrarr[0])){ //APP域的，保存在缓存中
                PrineNoCache.getInstance().setAppGlobalValue(requestBean.getKey(), requestBean.getValue(), scopestrarr[1]);
            }else if("db".equals(scopestrarr[0])){ //DB域的，保存在数据库中
                PrinenoGlobalValueDao dao = new PrinenoGlobalValueDao();
                dao.saveDbGlobalValue(scopestr + "." + requestBean.getKey(), requestBean.getValue());
            }
        }
        // Replies "1" even when the scope matched no store and nothing was saved.
        return "{\"result\":\"1\"}";
    }

    /**
     * 扫码
     */
    public String callPostQRCodeScanner(BasePrinenoActivity activity, String json){
        Log.i(TAG, "callPostQRCodeScanner: " + json);
        String timekey = getNewTime();
        // The activity gets the key so the scan result can be tied to the returned key.
        activity.openQRCodeScanner(timekey);
        return "{\"result\":\"" + timekey + "\"}";
    }

    /**
     * 扫码完成返回处理
     */
    private String onQRCodeScannerBack(BasePrinenoActivity activity, String json, String key){
        Log.i(TAG, "onQRCodeScannerBack: " + json);
        // Empties the value under the key in view scope "$returnKey" by building a request for
        // callPostGlobalValue, rather than calling the activity directly.
        Map<String, String> values = new HashMap<String, String>();
        values.put("key", key);
        values.put("value", "");
        values.put("scope", "view.$returnKey");
        callPostGlobalValue(activity, PrineNoJsonUtil.object2Json(values));
        return "{\"result\":\"1\"}";
    }

    /**
     * 分享
     */
    public String callPostShareContent(BasePrinenoActivity activity, String json){
        JSCallRequestBean jsCallRequestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        // Three channels are handled, each by its own activity method. Any other channel only
        // shows a toast, and the reply is "1" in every case.
        if("QQ".equals(jsCallRequestBean.getShareChannel())) {
            activity.callShareQQ(jsCallRequestBean);
        }else if("WX_CONTACTS".equals(jsCallRequestBean.getShareChannel())){
            activity.callShareWX_CONTACTS(jsCallRequestBean);
        }else if("WX_CIRCLE".equals(jsCallRequestBean.getShareChannel())) {
            activity.callShareWX_CIRCLE(jsCallRequestBean);
        }else{
            Toast.makeText(activity, "分享方式错误（type = " + jsCallRequestBean.getShareChannel() + "）", Toast.LENGTH_LONG).show();
        }
        return "{\"result\":\"1\"}";
    }

    /**
     * 下载文件
     */
    public String callPostDownLoadFile(BasePrinenoActivity activity, String json){
        JSCallRequestBean jsCallRequestBean = PrineNoJsonUtil.json2Object(json, JSCallRequestBean.class);
        // Passes the whole parsed request to the activity and replies "1".
        activity.callDownLoadFile(jsCallRequestBean);
        return "{\"result\":\"1\"}";
    }

    /**
     * time holds the string of the last key issued; lastTime holds its numeric value and starts at
     * 0.
     */
    private String time;
    private long lastTime;
    /** The current time in ms, one more than the last key if that is not later, so each key is new. */
    private synchronized String getNewTime() {
        // If the clock reads 1000 and the last key was 1000, the new key is 1001. If the clock
        // reads 1005, the new key is 1005.
        lastTime = Math.max((new Date()).getTime(), lastTime + 1);
        time = String.valueOf(lastTime);
        return time;
    }

    private String getCurrentTime() {
        // Returns the last key made by getNewTime, or null before the first one.
        return time;
    }

}
