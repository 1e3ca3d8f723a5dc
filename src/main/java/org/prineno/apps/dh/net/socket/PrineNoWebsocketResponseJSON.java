/*
 * Holds one server reply as three strings: callback name, status and data. PrineNoWebSocket reads
 * these through the getters to route each reply.
 */
package org.prineno.apps.dh.net.socket;

public class PrineNoWebsocketResponseJSON {
    private String CallBack;
    private String Status;
    /**
     * For handshake replies this holds a nested JSON string carrying DynamicToken and
     * HeartBeatInterval.
     */
    private String Data;

    public String getCallBack() {
        return CallBack;
    }

    public void setCallBack(String callBack) {
        CallBack = callBack;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    /**
     * A non-static inner class, so creating one requires an enclosing PrineNoWebsocketResponseJSON
     * instance.
     */
    public class DataEntry {
        private String DynamicToken;
        private String HeartBeatInterval;

        public String getDynamicToken() {
            return DynamicToken;
        }

        public void setDynamicToken(String dynamicToken) {
            DynamicToken = dynamicToken;
        }

        public String getHeartBeatInterval() {
            return HeartBeatInterval;
        }

        public void setHeartBeatInterval(String heartBeatInterval) {
            HeartBeatInterval = heartBeatInterval;
        }
    }
}
