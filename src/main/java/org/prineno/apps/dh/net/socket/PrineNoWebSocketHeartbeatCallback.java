/*
 * Receives heartbeat results: the interval, data payloads and kick notices.
 */
package org.prineno.apps.dh.net.socket;

public interface PrineNoWebSocketHeartbeatCallback {//WebSocket SEND/RESPONSE

    public void onHeartBeatInterval(long HeartBeatInterval);
    public void onGetData(String data);
    public void onGetKick(String data);


}
