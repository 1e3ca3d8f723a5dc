package org.prineno.apps.dh.core;

import java.util.HashMap;
import java.util.Map;

import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;

/**
 * Process-wide cache: the app scope of the page's global values (namespace, then key), the
 * session held in its "$session" namespace, and the state of a pay or login under way.
 */
public class PrineNoCache {

    /**
     * The instance is created when the class loads, so getInstance needs no lock.
     */
    private static PrineNoCache mPrineNoCache = new PrineNoCache();

    /** The key returned to the page for the pay or login under way. */
    public String backKey;
    /** The page activity that WeChat's results go to. */
    public BusinessActivity mBusinessActivity;

    /**
     * This map is guarded by this object's lock; every method that reads or changes it is
     * synchronized.
     */
    private Map<String, Map<String, String>> nameSpaceMap = new HashMap<String, Map<String, String>>();

    private PrineNoCache() {
    }

    public static PrineNoCache getInstance() {
        return mPrineNoCache;
    }

    /**
     * Returns "" for a missing namespace or key, as the view scope does.
     */
    public synchronized String getAppGlobalValue(String key, String nameSpace) {
        Map<String, String> map = nameSpaceMap.get(nameSpace);
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    /**
     * A null or empty value removes the key; the namespace stays once created.
     */
    public synchronized void setAppGlobalValue(String key, String value, String nameSpace) {
        // The namespace is created even when the call only removes a key, so it exists from the
        // first set on.
        if (!nameSpaceMap.containsKey(nameSpace)) {
            nameSpaceMap.put(nameSpace, new HashMap<String, String>());
        }
        if (value != null && value.length() > 0) {
            nameSpaceMap.get(nameSpace).put(key, value);
        } else {
            nameSpaceMap.get(nameSpace).remove(key);
        }
    }

    /**
     * The app scope's "$session" namespace as a JSON object; "{}" before anything is set there.
     */
    public synchronized String getApplicationSession() {
        Map<String, String> session = nameSpaceMap.get("$session");
        // Serializing under the lock makes the JSON a consistent snapshot of the session at that
        // moment.
        return PrineNoJsonUtil.object2Json(session == null ? new HashMap<String, String>() : session);
    }
}
