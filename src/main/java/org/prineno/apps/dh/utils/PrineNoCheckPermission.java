/*
 * Checks one runtime permission and, if it is not granted, asks the system for it with the given
 * request code.
 */
package org.prineno.apps.dh.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PrineNoCheckPermission {
	public static boolean checkPermission(Activity activity, String permission,int requestCode) {
		if(ContextCompat.checkSelfPermission(activity, permission)!= PackageManager.PERMISSION_GRANTED){
		    ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
		    // False means the request was only started; the answer arrives later in the activity's
		    // permission-result callback.
		    return false;
		}else{  
		    return true;
		}
	}
}
