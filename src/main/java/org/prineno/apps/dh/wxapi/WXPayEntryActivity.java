/*
 * Receives WeChat Pay results in an activity built on BasePrinenoActivity that shows its own
 * layout. The launching intent, and any later intent delivered to the running instance, goes to
 * the WeChat API, which calls onResp. Only pay-command responses are mapped to a code and message.
 * wxPayCallback forwards them with the cached backKey to the BusinessActivity in PrineNoCache and
 * then finishes. Other responses leave the activity open.
 */
package org.prineno.apps.dh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.prineno.apps.dh.R;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.controller.commons.BasePrinenoActivity;
import org.prineno.apps.dh.core.PrineNoCache;

public class WXPayEntryActivity extends BasePrinenoActivity implements IWXAPIEventHandler{
	
	private final String TAG = this.getClass().getName(); 

    private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        api.handleIntent(getIntent(), this);
	}

    private void wxPayCallback(String backKey,String errorCode, String message) {
        BusinessActivity mBusinessActivity = PrineNoCache.getInstance().mBusinessActivity;
        // If no BusinessActivity is cached, the pay result is dropped but the activity still
        // finishes.
        if(mBusinessActivity!=null){
        	mBusinessActivity.wxPayCallback(backKey,errorCode, message);
        }
        finish();
    }

	@Override
	public void callActivity(Map params) {
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one, then passes it to the
		// API so its result is handled too.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "onReq: "+req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "onResp: _wxapi_command_type=>"+resp.getType());
		
         // Responses to other commands are only logged.
         if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
             Log.i(TAG,"onPayFinish,errCode=" + resp.errCode);
             // Result 0 maps to success and -2 to user cancel; -1 and any other code to failure.
             if(resp.errCode == 0){
            	 wxPayCallback(PrineNoCache.getInstance().backKey, "0", "支付成功");
             }else if(-2 == resp.errCode){
            	 wxPayCallback(PrineNoCache.getInstance().backKey, "-2", "用户取消");
             }else{
            	 wxPayCallback(PrineNoCache.getInstance().backKey, "-1", "支付失败");
             }
         }
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		Log.i(TAG, "onPointerCaptureChanged: " + hasCapture);
	}
}
