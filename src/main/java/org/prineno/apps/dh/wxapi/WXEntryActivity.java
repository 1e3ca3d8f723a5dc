/*
 * Receives WeChat login results. On creation it registers with the WeChat API and hands the
 * launching intent to it, which calls back onResp. An authorization response is mapped to a code,
 * a message and, on success, the auth code. That result goes with the cached backKey to the
 * BusinessActivity held in PrineNoCache, and the activity then closes.
 */
package org.prineno.apps.dh.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.core.PrineNoCache;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private final String TAG = this.getClass().getName(); 
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id is used to create the API object and to register it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        // Reads the extras WeChat placed in the intent and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Responses of other types skip the mapping and only close the activity.
        if( resp instanceof SendAuth.Resp ) {
            SendAuth.Resp r = (SendAuth.Resp)resp;
            
            int errCode = r.errCode; // 发送结果
            String code = r.code;
            // Any other error code reaches the page as a failure.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // Denial and the default case both report "-1" and differ only in the message;
                    // the auth code is passed only on ERR_OK.
                    wxLoginCallback(PrineNoCache.getInstance().backKey, "-1", "用户拒绝", "");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    wxLoginCallback(PrineNoCache.getInstance().backKey, "-2", "用户取消", "");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    wxLoginCallback(PrineNoCache.getInstance().backKey, "0", "授权成功", code);
                    break;
                default:
                    wxLoginCallback(PrineNoCache.getInstance().backKey, "-1", "授权失败", "");
                    break;
            }
            
            Log.i(TAG, "onResp: "+code);
        }        
        
 		// Runs for every response type, including ones that are not login results.
 		finish();
	}
    
    private void wxLoginCallback(String backKey,String errorCode, String message, String token) {
        BusinessActivity mBusinessActivity = PrineNoCache.getInstance().mBusinessActivity;
        // If no BusinessActivity is cached, the result is dropped.
        if(mBusinessActivity!=null){
        	mBusinessActivity.thirdAuthorizationCallback(backKey, errorCode, message, token, "");
        }
        finish();
    }
}
