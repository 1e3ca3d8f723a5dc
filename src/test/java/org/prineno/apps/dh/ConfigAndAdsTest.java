/*
 * Starts a JDK HttpServer on a free local port and points GatAppVersionModel's static url field at
 * it through reflection. The saved production value is put back after each test. The server
 * answers by path: /error with an error JSON, /notes with a version plus notes, /down with status
 * 503, and any other path with CONFIG. `request` sends a GET or POST with a callback that appends
 * "ok <version>" or "failed <message>" to outcomes, then waits for that entry. The remaining tests
 * check that the page activity loads its ads from the config and that PrinenoAdsTools rotates,
 * replaces and clears them.
 */
package org.prineno.apps.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.dh.ads.PrinenoAdsTools;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.model.GatAppVersionModel;
import org.prineno.apps.dh.net.PrineNoHttpCallBack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The version/config request against a server on this machine, and the ads it carries. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndAdsTest {

    /**
     * The ad image is a bare file name; the ad tools turn it into a full resized URL.
     */
    static final String CONFIG = "{\"version\":\"1.2\",\"ads\":[{\"image\":\"a.png\",\"url\":\"https://u\"}]}";

    HttpServer server;
    Field url;
    /**
     * The value url held before the test, restored in stop.
     */
    Object productionUrl;
    /**
     * Entries are appended in request order, so index n is the outcome of the n-th request since
     * the last clear.
     */
    final List<String> outcomes = new ArrayList<String>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; the actual port is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/error") ? "{\"error\":\"e\",\"message\":\"no such app\"}"
                    : path.equals("/notes") ? "{\"version\":\"1.3\",\"notes\":\"an error message is clearer\"}" : CONFIG).getBytes(StandardCharsets.UTF_8);
            // /down still sends the CONFIG body, so a failure there must come from the 503 status
            // alone.
            exchange.sendResponseHeaders(path.equals("/down") ? 503 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = GatAppVersionModel.class.getDeclaredField("url");
        url.setAccessible(true);
        productionUrl = url.get(null);
    }

    @After
    public void stop() throws Exception {
        // The field is static, so leaving the local URL in place would send later tests to a
        // stopped server.
        url.set(null, productionUrl);
        server.stop(0);
    }

    void request(String path, boolean post) throws Exception {
        url.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + path);
        PrineNoHttpCallBack callBack = new PrineNoHttpCallBack() {
            @Override
            public void brioneOneHttponSuccess(String tag, Map<String, Object> data) {
                // A successful response arrives parsed, as a map under KEY_MODEL_DATA.
                outcomes.add("ok " + ((Map) data.get("KEY_MODEL_DATA")).get("version"));
            }

            @Override
            public void brioneOneHttponFailure(String tag, String message) {
                outcomes.add("failed " + message);
            }
        };
        // The outcome count before the call lets await tell when this request's callback has run,
        // whichever thread it is posted to.
        int before = outcomes.size();
        if (post) {
            new GatAppVersionModel().prinenoHttpRequest(RuntimeEnvironment.getApplication(), callBack);
        } else {
            new GatAppVersionModel().prinenoHttpGet(RuntimeEnvironment.getApplication(), callBack);
        }
        PageTest.await(() -> outcomes.size() > before);
    }

    @Test
    public void getAndPostReachSuccessOrFailure() throws Exception {
        for (boolean post : new boolean[]{false, true}) {
            outcomes.clear();
            request("/config", post);
            request("/error", post);
            request("/down", post);
            request("/notes", post);
            assertEquals("ok 1.2", outcomes.get(0));
            // The error JSON's "message" becomes the failure message.
            assertEquals("failed no such app", outcomes.get(1));
            assertTrue(outcomes.get(2), outcomes.get(2).startsWith("failed "));
            // An extra "notes" field does not stop the version from being reported as success.
            assertEquals("ok 1.3", outcomes.get(3));
        }
    }

    @Test
    public void startLoadsTheConfigsAds() throws Exception {
        // The URL must be set before setup, because the activity requests the config while
        // starting.
        url.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class).setup();
        // Robolectric's screen is 470 pixels high: the smallest image.
        PageTest.await(() -> PrinenoAdsTools.getInstance().getRandomAds().getImage()
                .equals("https://cdn.adsource-two.example/cfc/ads/App/a.png?x-oss-process=image/resize,p_16"));
        // Only the image is rewritten; the ad's url passes through unchanged.
        assertEquals("https://u", PrinenoAdsTools.getInstance().getRandomAds().getUrl());
        controller.destroy();
    }

    /**
     * Builds a map shaped like the parsed response: an "ads" list of maps, each with only an
     * "image".
     */
    static Map<String, Object> config(String... images) {
        List<Map<String, String>> ads = new ArrayList<Map<String, String>>();
        for (String image : images) {
            Map<String, String> ad = new HashMap<String, String>();
            ad.put("image", image);
            ads.add(ad);
        }
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("ads", ads);
        return config;
    }

    @Test
    public void adsRotate() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PrinenoAdsTools ads = PrinenoAdsTools.getInstance();
        ads.initAds(activity, config("a", "b", "c"));
        // The first pick may land on any entry, so the loop draws until it reaches "c"; after that
        // the order is fixed.
        while (!ads.getRandomAds().getImage().contains("/c?")) {
            // the first call starts anywhere; walk to the last entry
        }
        // After the last entry the rotation wraps to the first.
        assertTrue(ads.getRandomAds().getImage().contains("/a?"));
        ads.getRandomAds();
        ads.getRandomAds();
        // Re-initialising replaces the list, so the next ad is "d" whatever position the old
        // rotation had reached.
        ads.initAds(activity, config("d"));
        assertTrue(ads.getRandomAds().getImage().contains("/d?"));
        ads.initAds(activity, config());
        assertFalse(ads.hasAds());
        // An empty list and a map without "ads" must both leave no ads.
        ads.initAds(activity, new HashMap());
        assertFalse(ads.hasAds());
    }
}
