/*
 * Starts an AndroidAsync WebSocket server on a free port for paths under /ws/ with the "protocol"
 * subprotocol. It points the PrineNoWebSocket singleton's private url there and clears mWebSocket,
 * so each test connects again. The server records every JSON message it receives and answers only
 * the handshake, with token T1 and an interval. It keeps the latest socket in `client`, so a test
 * can push replies whose CallBack names the handler to run. One test goes through the page
 * activity's lifecycle; the other calls sendHeartBeat directly.
 */
package org.prineno.apps.dh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.dh.controller.BusinessActivity;
import org.prineno.apps.dh.net.socket.PrineNoWebSocket;
import org.prineno.apps.dh.net.socket.PrineNoWebSocketHeartbeatCallback;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The WebSocket heartbeat against a server on this machine that speaks its protocol. */
@RunWith(RobolectricTestRunner.class)
public class PrineNoWebSocketTest {

    final AsyncHttpServer server = new AsyncHttpServer();
    /**
     * Messages are added on the server's thread while the test reads them, hence the concurrent
     * list and the volatile client.
     */
    final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
    volatile WebSocket client;

    /**
     * Builds a reply in the server's format: a Status, the CallBack name, and Data as a string.
     */
    static String reply(String status, String callBack, String data) {
        Map<String, String> reply = new HashMap<String, String>();
        reply.put("Status", status);
        reply.put("CallBack", callBack);
        reply.put("Data", data);
        return PrineNoJsonUtil.object2Json(reply);
    }

    @Before
    public void serve() throws Exception {
        server.websocket("/ws/.*", "protocol", (webSocket, request) -> {
            client = webSocket;
            webSocket.setStringCallback(s -> {
                Map<String, String> message = PrineNoJsonUtil.json2Object(s, HashMap.class);
                received.add(message);
                // Heartbeats are only recorded; the handshake is the only request the server
                // answers.
                if ("handshake".equals(message.get("Request-Type"))) {
                    webSocket.send(reply("200", "onHandShake", "{\"DynamicToken\":\"T1\",\"HeartBeatInterval\":\"30\"}"));
                }
            });
        });
        int port = server.listen(AsyncServer.getDefault(), 0).getLocalPort();
        Field url = PrineNoWebSocket.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(PrineNoWebSocket.getInstance(), "ws://127.0.0.1:" + port + "/ws/");
        // Clearing the cached socket makes the singleton connect to this test's server instead of
        // reusing an earlier connection.
        PrineNoWebSocket.getInstance().mWebSocket = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pageActivityKeepsTheHeartbeatAndShowsPushes() throws Exception {
        ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class).setup();
        PageTest.await(() -> received.size() >= 2);
        // The first message goes out before any handshake reply, so its token is empty; the second
        // carries T1.
        assertEquals("", received.get(0).get("Dynamic-Token"));
        assertEquals("heart-beat", received.get(1).get("Request-Type"));
        assertEquals("T1", received.get(1).get("Dynamic-Token"));
        // The handshake sent "30"; the singleton must hold 300 as its interval.
        assertEquals(300, PrineNoWebSocket.getInstance().mHeartBeatInterval);

        View icon = controller.get().findViewById(R.id.prineno_navbar_doneImageView);
        View badge = ((android.view.ViewGroup) icon.getParent()).getChildAt(1);
        // An onData push of "5" must make the done icon's badge visible.
        client.send(reply("200", "onData", "5"));
        PageTest.await(() -> badge.getVisibility() == View.VISIBLE);
        // An onKick push shows its text as a bubble in the activity's content.
        client.send(reply("200", "onKick", "signed in elsewhere"));
        PageTest.await(() -> PageTest.texts(controller.get().findViewById(android.R.id.content),
                new ArrayList<String>()).contains("signed in elsewhere"));

        // Advancing the main looper's clock by 5 s must lead to at least one more message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        PageTest.await(() -> received.size() >= 3);
        // After destroy, advancing the clock another 5 s must send nothing, so the message count
        // stays where it was.
        controller.destroy();
        Thread.sleep(500);
        int sent = received.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Thread.sleep(500);
        assertEquals(sent, received.size());
    }

    @Test
    public void repliesReachTheirCallbacks() throws Exception {
        List<String> got = new CopyOnWriteArrayList<String>();
        PrineNoWebSocket.getInstance().sendHeartBeat(false, new PrineNoWebSocketHeartbeatCallback() {
            @Override
            public void onHeartBeatInterval(long HeartBeatInterval) {
                got.add("interval " + HeartBeatInterval);
            }

            @Override
            public void onGetData(String data) {
                got.add("data " + data);
            }

            @Override
            public void onGetKick(String data) {
                got.add("kick " + data);
            }
        });
        // Waiting for the handshake and the first heartbeat makes sure `client` is set before
        // pushing.
        PageTest.await(() -> received.size() >= 2);
        // A reply with Status 500 reaches no callback, so "refused" must not appear.
        client.send(reply("500", "onData", "refused"));
        // An onHeartBeat reply is delivered through onGetData.
        client.send(reply("200", "onHeartBeat", "beat"));
        client.send(reply("200", "onKick", "bye"));
        PageTest.await(() -> got.size() >= 3);
        assertEquals(Arrays.asList("interval 300", "data beat", "kick bye"), got);
    }
}
