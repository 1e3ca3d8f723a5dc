/*
 * Keeps one shared WebSocket connection and runs a two-step exchange over it. A handshake gets a
 * dynamic token and a heartbeat interval, and heartbeats are then sent with that token. Server
 * replies are sent on to the caller's callbacks. Both requests are Gson-serialized string maps
 * holding fixed protocol fields and the application session. sendHeartBeat falls back to
 * sendHandShake when it is told to break, when there is no open socket or when there is no token.
 * sendHandShake connects if needed and then calls itself to send on the new socket, and its token
 * callback calls sendHeartBeat again. mWebSocket, DynamicToken and mHeartBeatInterval carry state
 * between these calls.
 */
package org.prineno.apps.dh.net.socket;

import android.util.Log;

import com.google.gson.Gson;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.HashMap;
import java.util.Map;

import org.prineno.apps.dh.core.PrineNoCache;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;

public class PrineNoWebSocket {

    private final String TAG = getClass().getName();

    /**
     * Built once in the constructor: the base address plus the session's userId, when one is
     * present.
     */
    private String url;
    private Gson gson;
    /**
     * Assigned only in the connect callback in sendHandShake, so it stays null until the first
     * connection succeeds.
     */
    public WebSocket mWebSocket;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Request templates built once; the heartbeat map's Dynamic-Token entry is refreshed before
     * every send, while the handshake map always sends an empty token.
     */
    private HashMap<String, String> mHandshakeMap;
    private HashMap<String, String> mHeartBeatMap;

    /**
     * Null until a handshake reply carries a token; sendHeartBeat sends on the socket only while
     * this is non-null.
     */
    private String DynamicToken;
    /**
     * Starts at 5000 and is replaced by ten times the server's HeartBeatInterval after a
     * successful handshake.
     */
    public long mHeartBeatInterval;

    /**
     * Compared against the CallBack field of each reply to decide how it is routed.
     */
    public final String CALL_BACK_HANDSHAKE = "onHandShake";
    public final String CALL_BACK_HEARTBEAT = "onHeartBeat";
    public final String CALL_BACK_ONDATA = "onData";
    public final String CALL_BACK_ONKICK = "onKick";

    public final String STATUS_500 = "500";
    public final String STATUS_200 = "200";
    public final String STATUS_501 = "501";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static PrineNoWebSocket mPrineNoWebSocket;

    //单例创建需加锁
    public synchronized static PrineNoWebSocket getInstance() {
        if (mPrineNoWebSocket == null) {
            mPrineNoWebSocket = new PrineNoWebSocket();
        }
        return mPrineNoWebSocket;
    }

    /**
     * The session is read here only, so the User-Session values and the url do not follow a later
     * session change on this instance.
     */
    private PrineNoWebSocket() {
        mHeartBeatInterval = 5000;
        gson = new Gson();
        mWebSocket = null;
        DynamicToken = null;
        mAsyncHttpClient = AsyncHttpClient.getDefaultInstance();
        mHandshakeMap = new HashMap<>();
        // These keys are sent verbatim as JSON field names, so renaming any of them changes what
        // the server receives.
        mHandshakeMap.put("Client-Tpye", "app-client.android.websocket");
        mHandshakeMap.put("Protocol-Version", "BWSP/1.0");
        mHandshakeMap.put("Dynamic-Token", "");
        mHandshakeMap.put("Request-Type", "handshake");
        mHandshakeMap.put("User-Session", PrineNoCache.getInstance().getApplicationSession());
        mHandshakeMap.put("Data", "");

        mHeartBeatMap = new HashMap<>();
        mHeartBeatMap.put("Client-Tpye", "app-client.android.websocket");
        mHeartBeatMap.put("Protocol-Version", "BWSP/1.0");
        mHeartBeatMap.put("Dynamic-Token", DynamicToken);
        mHeartBeatMap.put("Request-Type", "heart-beat");
        mHeartBeatMap.put("User-Session", PrineNoCache.getInstance().getApplicationSession());
        mHeartBeatMap.put("Data", "");

        url = "wss://api.socket-service.example/sc/BrijWebSocketServer/";
        // The session string is parsed as JSON; for example, a session holding userId "42" makes
        // the url end in "42", while a missing userId leaves the base url and only logs an error.
        Map userInfor = PrineNoJsonUtil.json2Object(PrineNoCache.getInstance().getApplicationSession(), HashMap.class);
        if (userInfor == null || !userInfor.containsKey("userId")) {
            Log.e(TAG, "PrineNoWebSocket: userInfor in null or no key userId");
        } else {
            url += (String) userInfor.get("userId");
        }
    }

    /**
     * With isBreak false and an open socket, installs the handshake reply handler and sends;
     * otherwise opens a new connection and retries on it. A failed connection is only logged, so
     * the callback never fires.
     */
    public void sendHandShake(final boolean isBreak, final PrineNoWebSocketHandshakeCallback callback) {
        final String request = gson.toJson(mHandshakeMap);

        if (!isBreak) {
            if (mWebSocket != null && mWebSocket.isOpen()) {
                // This replaces any string handler set earlier, including the heartbeat one, so
                // replies go here until sendHeartBeat installs its own.
                mWebSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {

                        PrineNoWebsocketResponseJSON response = PrineNoJsonUtil.json2Object(
                                s, PrineNoWebsocketResponseJSON.class);

                        // Only status "200" with callback "onHandShake" is accepted; every other
                        // reply is logged and ignored.
                        if (STATUS_200.equals(response.getStatus()) && CALL_BACK_HANDSHAKE.equals(response.getCallBack())) {
                            // Data is itself a JSON string, so it is parsed a second time to reach
                            // DynamicToken and HeartBeatInterval.
                            Map dataMap = PrineNoJsonUtil.json2Object(response.getData(), HashMap.class);
                            DynamicToken = (String) dataMap.get("DynamicToken");

                            if (DynamicToken != null) {
                                // The interval arrives as a string and is scaled by ten, e.g.
                                // "500" becomes 5000. The interval is reported before the token
                                // callback, and neither fires when no token came back.
                                mHeartBeatInterval = Long.parseLong((String) dataMap.get("HeartBeatInterval")) * 10;
                                callback.onHeartBeatInterval(mHeartBeatInterval);
                                callback.onGetDynamicToken();
                            }
                            Log.i(TAG, "get a DynamicToken: " + (DynamicToken != null));
                        } else {
                            Log.e(TAG, "sendHandShake error," + s);
                        }
                    }
                });
                // The handler is installed before sending so that the reply cannot arrive without
                // one.
                mWebSocket.send(request);
                return;
            }
        }

        // The connect is asynchronous, so this method returns before the socket exists.
        mAsyncHttpClient.websocket(url, "protocol", new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, final WebSocket webSocket) {
                if (ex != null) {
                    Log.e(TAG, "sendHandShake.onCompleted: ", ex);
                    return;
                }
                mWebSocket = webSocket;
                // Passing false makes the retry take the send branch on the new socket instead of
                // connecting again.
                sendHandShake(false, callback);
            }
        });
    }

    public void sendHeartBeat(final boolean isBreak, final PrineNoWebSocketHeartbeatCallback callback) {

        // The template was built before any handshake, so the current token is copied in on each
        // call.
        mHeartBeatMap.put("Dynamic-Token", DynamicToken);
        final String request = gson.toJson(mHeartBeatMap);
        // Diagnostic logging only; it does not affect which branch runs.
        if (mWebSocket != null) {
            Log.i(TAG, "sendHeartBeat: 111111=>" + mWebSocket.getSocket().isOpen());
            Log.i(TAG, "sendHeartBeat: 222222=>" + mWebSocket.isOpen());
            Log.i(TAG, "sendHeartBeat: 333333=>" + mWebSocket.getServer().isRunning());
        }

        if (!isBreak) {
            if (mWebSocket != null && mWebSocket.isOpen() && DynamicToken != null) {
                // The ping, pong, close, end and raw-data handlers below only log.
                mWebSocket.setPongCallback(new WebSocket.PongCallback() {
                    @Override
                    public void onPongReceived(String s) {
                        Log.i(TAG, "PongCallback.onPongReceived: " + s);
                    }
                });

                mWebSocket.setPingCallback(new WebSocket.PingCallback() {
                    @Override
                    public void onPingReceived(String s) {
                        Log.i(TAG, "PingCallback.onPingReceived: " + s);
                    }
                });

                mWebSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        Log.e(TAG, "ClosedCallback.onCompleted: ", ex);
                    }
                });

                mWebSocket.setEndCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        Log.e(TAG, "EndCallback.onCompleted: ", ex);
                    }
                });

                mWebSocket.setDataCallback(new DataCallback() {
                    @Override
                    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
                        Log.i(TAG, "onDataAvailable: " + byteBufferList);
                    }
                });

                // Replaces the handshake handler. Heartbeat and onData replies both go to
                // onGetData, onKick goes to onGetKick, and anything else is logged.
                mWebSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        PrineNoWebsocketResponseJSON response = PrineNoJsonUtil.json2Object(
                                s, PrineNoWebsocketResponseJSON.class);
                        if (STATUS_200.equals(response.getStatus())) {
                            if (CALL_BACK_HEARTBEAT.equals(response.getCallBack())) {
                                Log.i(TAG, "get onHeartBeat = " + response.getData());
                                callback.onGetData(response.getData());
                            } else if (CALL_BACK_ONDATA.equals(response.getCallBack())) {
                                Log.i(TAG, "get onData = " + response.getData());
                                callback.onGetData(response.getData());
                            } else if (CALL_BACK_ONKICK.equals(response.getCallBack())) {
                                Log.i(TAG, "get onKick = " + response.getData());
                                callback.onGetKick(response.getData());
                            } else {
                                Log.e(TAG, "sendHeartBeat error," + s);
                            }
                        } else {
                            Log.e(TAG, "sendHeartBeat error," + s);
                        }
                    }
                });
                mWebSocket.send(request);
                return;
            }
        }

        // isBreak is passed through, so true forces a new connection. With false, a closed socket
        // also reconnects, and an open socket without a token is reused for the handshake.
        sendHandShake(isBreak, new PrineNoWebSocketHandshakeCallback() {
            @Override
            public void onGetDynamicToken() {
                // The token is non-null by now, so if the socket is still open this call sends the
                // heartbeat directly.
                sendHeartBeat(false, callback);
            }

            @Override
            public void onHeartBeatInterval(long interval) {
                callback.onHeartBeatInterval(interval);
            }
        });
    }
}
