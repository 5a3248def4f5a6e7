/*
 * Receives connection state changes as one of the listed codes plus a resource string.
 */
package cn.sytalor.south.module.chat.listeners;

public interface XMPPConnectionStatusListener {
    int CONNECTED = 0;
    int CONNECTING = 1;
    int DISCONNECTED = -1;
    int OTHER_LOGIN = 2;

    void onConnectionStatusChanged(int status, String resource);
}
