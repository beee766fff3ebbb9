/*
 * Keeps one WebSocket client to the SDK server and forwards its events to BGJsInterface. connect
 * closes any previous client, derives the socket address from the HTTP domain and opens a new
 * client. The client's callbacks check isCurrent, so a replaced client reports nothing.
 * sendMessage sends only while the current client is open. connect, sendMessage and isCurrent all
 * lock the single instance.
 */
package com.bg.sdk.common.websocket;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.web.BGJsInterface;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 长连接管理：登录后连接服务器socket，消息转发给用户中心网页
 */
public class BGWebSocketManager {
    private static BGWebSocketManager instance;
    /**
     * Replaced on every connect; callbacks compare against it.
     */
    private WebSocketClient client;

    /**
     * socket会话数据
     */
    public static class Session {
        //悬浮球需要显示的红点，如 ["vip","find"]
        public static List<String> redPoints = Collections.synchronizedList(new ArrayList<String>());
    }

    private BGWebSocketManager() {
    }

    public static synchronized BGWebSocketManager getInstance() {
        if (instance == null) {
            instance = new BGWebSocketManager();
        }
        return instance;
    }

    /**
     * 连接socket，已有连接时先关闭旧连接
     */
    public synchronized void connect() {
        if (client != null) {
            // Callbacks from the old client wait on the lock held here; by the time they run,
            // client points to the new one, so isCurrent rejects them.
            client.close();
        }
        // http -> ws, https -> wss
        String url = BGHttp.checkUrlDomain("/v2/socket").replaceFirst("^http", "ws");
        BGLog.d("socket连接：" + url);
        try {
            client = new WebSocketClient(new URI(url)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    if (isCurrent(this)) {
                        BGLog.d("socket已连接");
                        BGJsInterface.onSocketConnect();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (isCurrent(this)) {
                        BGLog.d("socket收到消息：" + message);
                        BGJsInterface.onSocketReceive(message);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    if (isCurrent(this)) {
                        BGLog.d("socket已断开：" + code + " " + reason);
                        BGJsInterface.onSocketDisConnect();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    BGLog.e("socket异常：" + ex);
                }
            };
            client.connect();
        } catch (Exception e) {
            // If building the URI throws, client still refers to the previous, closed client, so
            // sendMessage finds it not open.
            BGLog.e("socket连接失败：" + e);
        }
    }

    /**
     * 发送socket消息，未连接时只记录日志
     */
    public synchronized void sendMessage(String message) {
        if (client != null && client.isOpen()) {
            client.send(message);
        } else {
            BGLog.e("socket未连接，消息未发送：" + message);
        }
    }

    //只转发当前连接的事件，已被替换的旧连接忽略
    private synchronized boolean isCurrent(WebSocketClient c) {
        // The lock means a callback that fires during connect waits until client is assigned.
        return c == client;
    }
}
