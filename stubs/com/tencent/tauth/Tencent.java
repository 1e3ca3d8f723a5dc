/*
 * Stand-in for the QQ open SDK, which no registry here serves: only what the app calls.
 * QQ's sign-in and share are not here, so it answers as a phone without QQ would: every login
 * and share ends in the listener's onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(notInstalled());
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notInstalled());
    }

    private UiError notInstalled() {
        return new UiError(-1, "QQ is not installed", "appId " + appId);
    }
}
