package org.prineno.apps.dh.net;

import java.util.Map;

/**
 * Receives the outcome of a model's request; tag is the model's class name.
 */
public interface PrineNoHttpCallBack {

    /**
     * data is keyed by entry names such as "KEY_MODEL_DATA".
     */
    public void brioneOneHttponSuccess(String tag, Map<String, Object> data);
    /**
     * message is shown to the user as is by BusinessActivity.
     */
    public void brioneOneHttponFailure(String tag, String message);
}
