/*
 * Callback told the container id of a client when its handshake succeeds and again when it
 * disconnects.
 */
package com.belremex.adaptor.nse.oms;

public interface ClientConnectionListener {

    void onConnect(int clientId);

    void onDisConnect(int clientId);
}
