/*
 * Serves as the base Activity for screens that a web page drives through the JS bridge: subclasses
 * must implement callActivity and can override the no-op or "0"-returning bridge hooks. A
 * two-level map keeps string values per namespace for the page to read and write. A successful
 * scan result is wrapped as a JSON string and posted back through JSCallApp. Coloured LemonBubble
 * messages are sized from the screen width in dp, which onCreate computes, so the show* methods
 * rely on onCreate having run. Denied storage or camera permission requests get an explanatory
 * dialog.
 */
package org.prineno.apps.dh.controller.commons;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import net.lemonsoft.lemonbubble.LemonBubble;
import net.lemonsoft.lemonbubble.LemonBubbleInfo;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLayoutStyle;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLocationStyle;

import org.prineno.apps.dh.js.JSCallApp;
import org.prineno.apps.dh.js.JSCallRequestBean;
import org.prineno.apps.dh.receiver.PrineNoHomeWatcherReceiver;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;
import org.json.JSONObject;

public abstract class BasePrinenoActivity extends Activity {

	public static final String KEY_CALL_ACTIVITY = "KEY_CALL_ACTIVITY";
	public static final String KEY_URL = "KEY_URL";
	/** 关闭 */
	public static final String VALUE_CLOSE = "VALUE_CLOSE";
	/** 后退 */
	public static final String VALUE_BACK = "VALUE_BACK";

	/**
	 * Maps a namespace to its own key/value map. Inner maps are created only on demand by
	 * setViewGlobalValue and are never removed, even when they become empty.
	 */
	private Map<String, Map<String, String>> nameSpaceMap = new HashMap<String, Map<String, String>>();

	private String returnKey;// 获取结果值
	private String bizId;
	private String bizType;
	
	private Uri mUri;
	/**
	 * onActivityResult treats only this request code as a scan result; any other code with
	 * RESULT_OK just shows a toast.
	 */
	protected final int ACTION_SCAN_BACK = 3; // 扫码返回的请求码
	
	/**
	 * Receives a raw Map from the bridge; each subclass decides how to act on it.
	 */
	public abstract void callActivity(Map bean);
	
	/**
	 * Bridge hooks such as this one do nothing by default, so a subclass overrides only the
	 * features it supports.
	 */
	public void openQRCodeScanner(final String backKey) {
	}
	/**
	 * The default answers "0"; subclasses can return another status string.
	 */
	public String callH5InitSuccess() {
        return "0";
    }
	
    public String callCheckWxAPPInstalled() {
        return "0";
    }
    
	public void callAliPay(final String backKey, final String payInfo) {
	}
	
	
	public void callDownLoadFile(final JSCallRequestBean bean) {
	}

	
    public void callWxPay(final String backKey, Map<String, String> payInfo) {
    }

    /**
     * 第三方授权接口
     * 
     * @param backKey
     * @param authorizationType
     */
    public void callThirdAuthorization(final String backKey, final String authorizationType) {
    }
    
    
	
	// 分享到微信朋友圈
	public void callShareWX_CIRCLE(final JSCallRequestBean bean) {
	}
	
	// 分享到微信好友
	public void callShareWX_CONTACTS(final JSCallRequestBean bean) {
	}
	
	// 分享到QQ
	public void callShareQQ(final JSCallRequestBean bean) {
	}
    

    /**
     * Returns true only for MEDIA_MOUNTED, so a read-only or absent card gives false.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Cancelled or failed results are ignored completely, whatever the request code.
		    if (Activity.RESULT_OK == resultCode) {
		        // Any other code shows its number, e.g. request code 5 gives the toast
		        // "serverOnClick5".
		        if (requestCode != ACTION_SCAN_BACK) {
		            Toast.makeText(this, "serverOnClick" + requestCode, Toast.LENGTH_SHORT).show();
		        } else if (data != null) {
		            // The scanner returns two extras: "key" names the slot to fill and "value" is
		            // the scan text.
		            String key = data.getExtras().getString("key");
		            String value = data.getExtras().getString("value");
		            // 结果值需转义后再写入JSON
		            String quotedValue = JSONObject.quote(String.valueOf(value));
		            Map map = new HashMap();
		            map.put("key", key);
		            // "-1" marks a failed scan, e.g. "-1" gives {"success":false,"result":"-1"}
		            // and "abc" gives {"success":true,"result":"abc"}; a missing value becomes the
		            // quoted text "null" through String.valueOf.
		            map.put("value", "-1".equals(value)
		                    ? "{\"success\":false,\"result\":" + quotedValue + "}"
		                    : "{\"success\":true,\"result\":" + quotedValue + "}");
		            // The scope is sent as this literal text, so the receiving side must resolve
		            // the placeholder itself.
		            map.put("scope", "view.$returnKey");
		            // The whole map is serialised once more, so the JSON result above travels as a
		            // string inside the outer JSON.
		            new JSCallApp().callPostGlobalValue(BasePrinenoActivity.this, PrineNoJsonUtil.object2Json(map));
		        }
		    }
	 }
	 
	/**
	 * 获取对应空间的值
	 * 
	 * @param key
	 * @param nameSpace
	 * @return
	 */
	public String getViewGlobalValue(String key, String nameSpace) {
		Map<String, String> map = null;
		// Because setViewGlobalValue never stores an empty value, a returned "" means the
		// namespace or key is absent.
		if (nameSpaceMap.containsKey(nameSpace)) {
			map = nameSpaceMap.get(nameSpace);
			if (map.containsKey(key)) {
				return map.get(key);
			} else {
				return "";
			}

		} else {
			return "";
		}
	}
	
	/**
	 * 设定namespace对应的数据
	 * 
	 * @param key
	 * @param value
	 * @param nameSpace
	 */
	public void setViewGlobalValue(String key, String value, String nameSpace) {
		// A null or empty value removes the key; a new namespace is created first.
		Map<String, String> map = new HashMap<String, String>();
		// The fresh map is registered only when the namespace is new; for an existing namespace it
		// is dropped and the stored map is changed in place.
		if (nameSpaceMap.containsKey(nameSpace)) {
			map = nameSpaceMap.get(nameSpace);
		} else {
			nameSpaceMap.put(nameSpace, map);
		}
		if (value != null && value.length() > 0) {
			map.put(key, value);
		} else {
			// Removing an absent key is harmless, but an empty value for a new namespace still
			// leaves an empty namespace map behind.
			map.remove(key);

		}
	}
	
	
	
	
    /**
     * 成功提示
     * 
     * @param message
     * @return void
     */
    public void showMsgSuccess(String message) {
        // Success message: green "right" bubble with the icon left of the title, centred on
        // screen, 60 high and screen-wide, shown for 2000 ms.
        LemonBubbleInfo bubbleInfo = LemonBubble.getRightBubbleInfo();
        bubbleInfo.setTitleColor(Color.rgb(18, 167, 89));
        bubbleInfo.setIconColor(Color.rgb(18, 167, 89));
        bubbleInfo.setTitleFontSize(16);
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_LEFT_TITLE_RIGHT);
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.CENTER);
        // viewWidth comes from onCreate and stays 0 if a bubble is shown earlier.
        bubbleInfo.setBubbleSize(viewWidth, 60);
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(message);
        LemonBubble.showBubbleInfo(this, bubbleInfo, 2000);
    }
    
    /**
     * 普通信息提示
     * 
     * @param message
     * @return void
     */
    public void showMsgInfo(String message) {
        // Info message: the same "right" bubble template in blue, with the icon above the title,
        // anchored at the top.
        LemonBubbleInfo bubbleInfo = LemonBubble.getRightBubbleInfo();
        bubbleInfo.setTitleColor(Color.rgb(64, 95, 237));// (0x40, 0x5f, 0xed)
        bubbleInfo.setIconColor(Color.rgb(64, 95, 237));
        bubbleInfo.setTitleFontSize(16);
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM);
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.TOP);// 设置气泡出现的位置  顶部
        bubbleInfo.setBubbleWidth(viewWidth);
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(message);
        LemonBubble.showBubbleInfo(this, bubbleInfo, 2000);
    }
    
    /**
     * 警告提示
     * 
     * @param message
     * @return void
     */
    public void showMsgWarning(String message) {
        // Warning message: built from the error template rather than the "right" one, in orange,
        // at the top.
        LemonBubbleInfo bubbleInfo = LemonBubble.getErrorBubbleInfo();
        bubbleInfo.setTitleColor(Color.rgb(230, 63, 0));// (0xe6, 0x3f, 0x00)
        bubbleInfo.setIconColor(Color.rgb(230, 63, 0));
        bubbleInfo.setTitleFontSize(16);
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM);
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.TOP);
        bubbleInfo.setBubbleWidth(viewWidth);
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(message);
        LemonBubble.showBubbleInfo(this, bubbleInfo, 2000);
    }
    
    /**
     * 错误信息提示
     * 
     * @param message
     * @return void
     */
    public void showMsgError(String message) {
        // Error message: differs from the warning only in its stronger red.
        LemonBubbleInfo bubbleInfo = LemonBubble.getErrorBubbleInfo();
        bubbleInfo.setTitleColor(Color.rgb(255, 45, 0));// (0xff, 0x2d, 0x00)
        bubbleInfo.setIconColor(Color.rgb(255, 45, 0));
        bubbleInfo.setTitleFontSize(16);
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM);
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.TOP);
        bubbleInfo.setBubbleWidth(viewWidth);
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(message);
        LemonBubble.showBubbleInfo(this, bubbleInfo, 2000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, notifying the shared home-watcher instance
        // through interrupted().
        PrineNoHomeWatcherReceiver.getInstance(this).interrupted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // WINDOW_SERVICE is the static Context constant reached through an instance reference.
        WindowManager wm = (WindowManager) this  
                .getSystemService(this.WINDOW_SERVICE);  
              
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm);  
        
        // Converts pixels to dp, truncating the result: 1080 px at density 3.0 gives 360, and at
        // 2.625 gives 411.43, which is cut to 411.
        viewWidth = (int) (dm.widthPixels / dm.density);  

    }
    
    private int viewWidth;

    /**
     * Camera shares the value 3 with ACTION_SCAN_BACK, but permission results and activity results
     * arrive through separate callbacks, so they are never compared against each other.
     */
    private final int CODE_FOR_READ_PERMISSION = 1; // 本地读写
    protected final int CODE_FOR_WRITE_PERMISSION = 2; // 本地读写
    protected final int CODE_FOR_CAMERA_PERMISSION = 3; // 相机
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    private final String TAG = this.getClass().getName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The base version only logs; BasePrinenoNavbarActivity adds showMessageBadgeNav to toggle a
     * real badge.
     */
    public void showMessageBadge(String message)   {
        Log.i(TAG, "showMessageBadge base: " + message);
    }
    
    
    /**
     * Only the first permission in each request is checked. The dialog appears only when the
     * request is denied and the system will no longer show a rationale. Both of its buttons just
     * dismiss it and do not open settings or request again. A cancelled request (empty arrays)
     * is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Each branch compares only permissions[0] with its expected permission, so a request
        // whose first permission differs is handled as a denial.
        if (requestCode == CODE_FOR_READ_PERMISSION) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意权限访问了
            } else {
                // A false rationale after a denial means the system will no longer prompt, so this
                // dialog is the only feedback the user gets.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 当勾选了dontAskAgin时候还是会走到这里面来，因此需要加个shouldShowRequestPermossionRationale返回值变成false
                    new AlertDialog.Builder(this)
                            .setMessage("需要赋予访问存储卡的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        }else if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意权限访问了
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 当勾选了dontAskAgin时候还是会走到这里面来，因此需要加个shouldShowRequestPermossionRationale返回值变成false
                    new AlertDialog.Builder(this)
                            .setMessage("需要赋予写入存储卡的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        }else if (requestCode == CODE_FOR_CAMERA_PERMISSION) {
            // Same pattern as the storage branches, for the camera permission.
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意权限访问了
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // 当勾选了dontAskAgin时候还是会走到这里面来，因此需要加个shouldShowRequestPermossionRationale返回值变成false
                    new AlertDialog.Builder(this)
                            .setMessage("需要赋予使用相机的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        }
    }
}
