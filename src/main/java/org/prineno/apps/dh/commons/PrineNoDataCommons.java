package org.prineno.apps.dh.commons;

/**
 * Values the app shares between its parts.
 */
public class PrineNoDataCommons {

    /** 推送注册的DeviceToken; empty until a push service registers the device. */
    public static String ANDROID_REGISTRATIONID = "";
}
