/*
 * Stand-in for the QQ open SDK, which no registry here serves: only what the app calls.
 * Receives the outcome of a QQ login or share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
