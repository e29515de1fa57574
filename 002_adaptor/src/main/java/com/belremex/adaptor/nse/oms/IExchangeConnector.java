/*
 * Session contract for one exchange link: init and uninit manage it, getState reports it, and the
 * rest route client messages and container ids.
 */
package com.belremex.adaptor.nse.oms;

import java.nio.ByteBuffer;

public interface IExchangeConnector {
    void init() throws Exception;

    void uninit();

    public String getId();

    void updateClientContainerId(short containerId,ClientRequestHandler clientConnection);

    void removeClientId(int containerId);

    void forwardClientMessageToExchange(ByteBuffer byteBufferToSend);

    boolean getState();
}
