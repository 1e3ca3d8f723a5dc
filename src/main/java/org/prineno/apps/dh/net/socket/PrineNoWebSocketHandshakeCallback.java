package org.prineno.apps.dh.net.socket;

/**
 * Receives the handshake result from PrineNoWebSocket.
 */
public interface PrineNoWebSocketHandshakeCallback {//WebSocket HandShake

    public void onGetDynamicToken();
    public void onHeartBeatInterval(long HeartBeatInterval);
}
