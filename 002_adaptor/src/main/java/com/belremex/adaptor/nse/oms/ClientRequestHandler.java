/*
 * Runs one thread per client socket. It sends a handshake carrying serverId, reads a 12-byte
 * reply, and registers itself with ExchangeConnector under the container id in that reply, but
 * only if the reply echoes the same server id. It then loops, reading framed client messages and
 * handing each reassembled message to the connector, while forwardExchangeMessageToClient writes
 * messages the other way. Failed writes go to MissingClientHandler. When the loop ends, a
 * registered handler is removed from the connector and the listener is told of the disconnect.
 */
package com.belremex.adaptor.nse.oms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRequestHandler extends Thread {

    private static final Logger log = LoggerFactory.getLogger(ClientRequestHandler.class);

    private Socket clientSocket = null;
    /**
     * Sent in the handshake and expected back at offset 6 of the reply; any other value rejects
     * the client.
     */
    private int serverId = 1234;
    /**
     * Stays 0 until the handshake reply is read; the finally block skips deregistration while it
     * is 0.
     */
    private short containerId = 0;
    private ExchangeConnector exchangeConnector;
    /**
     * Checked only between messages, so clearing it, whether by EOF, a read error, an exception or
     * setListening(false), does not interrupt a read that is already blocked.
     */
    boolean listening = true;
    int tapHeaderLength = 22;
    private ClientConnectionListener listener = null;
    private MissingClientHandler missingClientHandler = null;

    public ClientRequestHandler(Socket clientSocket, ExchangeConnector exchangeConnector, ClientConnectionListener listener, MissingClientHandler missingClientHandler) {
        super("ClientRequestHandlerThread");
        this.clientSocket = clientSocket;
        this.exchangeConnector = exchangeConnector;
        this.listener = listener;
        this.missingClientHandler = missingClientHandler;
    }

    public void run() {
        boolean registered = false;
        try (
                OutputStream out = clientSocket.getOutputStream();
                InputStream in = clientSocket.getInputStream();

        ) {
            //Sending handshake
            ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            // Eight big-endian bytes: the int 8, then serverId.
            buf.putInt(8);
            buf.putInt(serverId);
            out.write(buf.array());

            //Receiving handshake
            byte[] block = new byte[12];
            // The boolean result is not checked; if the stream ends early the unread bytes stay
            // zero, so the server id read below is 0 and does not match 1234.
            readFully(in, block);

            buf = ByteBuffer.wrap(block).order(ByteOrder.BIG_ENDIAN);
            // The reply is read at absolute offsets: a short container id at 4 and an int server
            // id at bytes 6 to 9.
            containerId = buf.getShort(4);
            int serverIdReceived = buf.getInt(6);

            if (serverIdReceived == serverId) {

                // Registration comes before registered is set, so if this call throws, finally
                // does not remove a client that was never added.
                exchangeConnector.updateClientContainerId(containerId, this); // update container id to Exchange connector
                registered = true;
                // Renames the thread per client, e.g. container id 7 gives "CRH-7".
                setName("CRH-" + containerId);
                if (listener != null) {
                    listener.onConnect(containerId);
                }
                while (listening) {
                    try {
                        forwardClientMessageToExchange();
                    } catch (Exception e) {
                        log.error("Error forwarding client message. clientId:" + containerId, e);
                        // Any exception while forwarding is logged and ends the loop, after which
                        // the socket is closed.
                        listening = false;
                    }
                }
            } else {
                log.error("Error with handshake with the client:" + containerId + ", closing the connection");
            }
            clientSocket.close();
            log.info("closing socket connection");
        } catch (Exception exception) {
            log.error("Error listening the client connection", exception);
        } finally {
            // Removes and reports the client only when the handshake succeeded and the container
            // id is not 0.
            if(registered && containerId != 0){
                exchangeConnector.removeClientId(containerId);
                if (listener != null) {
                    listener.onDisConnect(containerId);
                }
            }
        }
    }

    private void forwardClientMessageToExchange() throws Exception {
        // Uses the same stream as run; each call consumes exactly one message, header then body.
        InputStream in = clientSocket.getInputStream();
        byte[] headerBlock = new byte[40];
        try {
            // End of stream before a full 40-byte header counts as a normal close; a read
            // exception also just stops the loop, with nothing thrown.
            if (!readFully(in, headerBlock)) {
                log.info("Client connection closed. clientId:" + containerId);
                listening = false;
                return;
            }
        } catch (Exception e) {
            log.error("Error while reading from Client", e);
            listening = false;
            return;
        }

        // total message length is carried at offset 38 of the 40-byte header
        ByteBuffer buf = ByteBuffer.wrap(headerBlock).order(ByteOrder.BIG_ENDIAN);
        // The total length is a signed short, so values above 32767 read as negative and fail the
        // check. A length of 100 means a 60-byte body; a length of exactly 40 means an empty body.
        short lengthToRead = buf.getShort(38);
        if (lengthToRead < 40) {
            throw new IOException("Invalid message length received from client: " + lengthToRead);
        }

        int bodyLengthToRead = lengthToRead - 40;
        byte[] bodyBlock = new byte[bodyLengthToRead];
        if (!readFully(in, bodyBlock)) {
            throw new IOException("Client connection closed before message body was received");
        }

        // The header and body are copied into one buffer of exactly lengthToRead bytes, left with
        // its position at its limit when handed to the connector.
        ByteBuffer byteBufferToSend = ByteBuffer.allocate(lengthToRead).order(ByteOrder.BIG_ENDIAN);
        byteBufferToSend.position(0);
        byteBufferToSend.put(headerBlock);
        byteBufferToSend.position(40);
        byteBufferToSend.put(bodyBlock);

        exchangeConnector.forwardClientMessageToExchange(byteBufferToSend);
    }

    /**
     * Writes the whole backing array, whatever the buffer's position or limit. Only an IOException
     * is passed on to missingClientHandler.
     */
    public void forwardExchangeMessageToClient(ByteBuffer outBuf) {
        try {
            OutputStream out = clientSocket.getOutputStream();
            out.write(outBuf.array());
        } catch (IOException e) {
            log.error("Error while sending exchange message to client", e);
            missingClientHandler.handleMissingClient(outBuf);
        }
    }

    /**
     * Loops because read may return fewer bytes than asked. It returns false on end of stream,
     * with partial data left in block, and returns true at once for an empty block.
     */
    private static boolean readFully(InputStream in, byte[] block) throws IOException {
        int offset = 0;
        while (offset < block.length) {
            int count = in.read(block, offset, block.length - offset);
            if (count < 0) {
                return false;
            }
            offset += count;
        }
        return true;
    }

    public ExchangeConnector getExchangeConnector() {
        return exchangeConnector;
    }

    public void setExchangeConnector(ExchangeConnector exchangeConnector) {
        this.exchangeConnector = exchangeConnector;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Setting false stops run's loop after the message currently being read.
     */
    public void setListening(boolean listening) {
        this.listening = listening;
    }
}
