/*
 * Bridges one client TCP connection to an exchange connector on its own thread. run first
 * exchanges a handshake. It registers the handler with the connector under the container id from
 * the client's reply only when that reply echoes the same server id. It then loops, reading one
 * length-framed message per pass in either trim or full-header framing and passing it to the
 * connector. The listening flag ends the loop, and cleanup deregisters the container id when it is
 * nonzero. forwardExchangeMessageToClient writes buffers back over the same socket.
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

	private Socket clientSocket;
	/**
	 * Fixed id sent in the handshake and expected back unchanged in the client's reply.
	 */
	private int serverId = 1234;
	private short containerId = 0;
	private IExchangeConnector exchangeConnector;
	/**
	 * Checked before each message read, so clearing it through setListening stops the loop only
	 * after the current read returns.
	 */
	boolean listening = true;

	int tapHeaderLength = 22;
	private ClientConnectionListener listener = null;
	private MissingClientHandler missingClientHandler = null;
	
	private boolean trim = false;

	public ClientRequestHandler(Socket clientSocket, IExchangeConnector exchangeConnector, ClientConnectionListener listener,
			MissingClientHandler missingClientHandler, boolean trim) {
		super("ClientRequestHandlerThread");
		this.clientSocket = clientSocket;
		this.exchangeConnector = exchangeConnector;
		this.listener = listener;
		this.missingClientHandler = missingClientHandler;
		this.trim = trim;
	}

	@Override
	public void run() {

		try (OutputStream out = clientSocket.getOutputStream();
				InputStream in = clientSocket.getInputStream();) {
			// Handshake frame is two big-endian ints: the frame length 8, then serverId.
			ByteBuffer outBuf = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
			outBuf.putInt(8);
			outBuf.putInt(serverId);
			out.write(outBuf.array());

			byte[] bytes = new byte[12];
			in.readNBytes(bytes, 0, 12);

			ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);

			// The reply is 12 bytes: offsets 4-5 hold the container id and 6-9 the echoed server
			// id; the other bytes are not read.
			containerId = buf.getShort(4);
			int incomingServerId = buf.getInt(6);

			if (incomingServerId == serverId) {
				exchangeConnector.updateClientContainerId(containerId, this);
				setName("CRH-" + containerId);
				if (listener != null) {
					listener.onConnect(containerId);
				}
				while (listening) {
					try {
						if (isTrim()) {
							forwardClientMessageToExchangeTrim();
						} else {
							forwardClientMessageToExchange();
						}
					} catch (Exception e) {
						log.error("Error forwarding client message. clientId:" + containerId, e);
						listening = false;
					}
				}
			} else {
				log.error("Error with handshake with the client:" + containerId + ", closing the connection");
				// Reset to 0 so the finally block neither deregisters nor reports a disconnect for
				// a client that was never registered.
				containerId = 0;
			}

			clientSocket.close();
			log.info("closing socket connection");

		} catch (Exception e) {
			log.error("Error listening the client connection", e);
		} finally {
			// Reached on every exit path, including exceptions from the handshake or loop.
			if (containerId != 0) {
				exchangeConnector.removeClientId(containerId);
				if (listener != null) {
					listener.onDisConnect(containerId);
				}
			}
		}
	}

	private void forwardClientMessageToExchangeTrim() throws Exception {

		InputStream in = clientSocket.getInputStream();
		byte[] headerBytes = new byte[2];

		try {
			in.readNBytes(headerBytes, 0, 2);
		} catch (Exception e) {
			log.error("Error while reading from Client", e);
			listening = false;
			return;
		}

		final ByteBuffer buf = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);
		// Trim framing uses a 2-byte big-endian prefix counting only the body, so bytes 0x00 0x64
		// mean 100 further bytes are read and forwarded without the prefix.
		final short messageLength = buf.getShort(0);

		if (messageLength == 0) {
			throw new Exception("Not forwarding message as message length is 0.");
		}

		final byte[] messageBytes = new byte[messageLength];
		if (in.readNBytes(messageBytes, 0, messageLength) < messageLength) {
			throw new Exception("Client connection closed before full message was read.");
		}

		ByteBuffer byteBufferToSend = ByteBuffer.allocate(messageLength).order(ByteOrder.BIG_ENDIAN);
		byteBufferToSend.position(0);
		byteBufferToSend.put(messageBytes);
		exchangeConnector.forwardClientMessageToExchange(byteBufferToSend);
	}

	private void forwardClientMessageToExchange() throws Exception {

		InputStream in = clientSocket.getInputStream();
		byte[] headerBytes = new byte[40];

		try {
			// A short read means the stream ended, which is treated as a normal close rather than
			// an error.
			if (in.readNBytes(headerBytes, 0, 40) < 40) {
				log.info("Client connection closed. clientId:" + containerId);
				listening = false;
				return;
			}
		} catch (Exception e) {
			log.error("Error while reading from Client", e);
			listening = false;
			return;
		}

		final ByteBuffer buf = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);
		// Full framing puts the total length, header included, in the last two header bytes; a
		// value of 140 means 100 body bytes follow.
		final short messageLength = buf.getShort(38);
		final int messageBodyLength = messageLength - 40;
		final byte[] messageBytes = new byte[messageBodyLength];

		if (in.readNBytes(messageBytes, 0, messageBodyLength) < messageBodyLength) {
			log.info("Client connection closed. clientId:" + containerId);
			listening = false;
			return;
		}

		// Header and body are rejoined into one buffer of the total length, with the body starting
		// right after the 40 header bytes.
		ByteBuffer byteBufferToSend = ByteBuffer.allocate(messageLength).order(ByteOrder.BIG_ENDIAN);
		byteBufferToSend.position(0);
		byteBufferToSend.put(headerBytes);
		byteBufferToSend.position(40);
		byteBufferToSend.put(messageBytes);

		exchangeConnector.forwardClientMessageToExchange(byteBufferToSend);
	}

	/**
	 * The whole backing array is written. If the write fails, the buffer goes to the
	 * missing-client handler instead.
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

	public IExchangeConnector getExchangeConnector() {
		return exchangeConnector;
	}

	public void setExchangeConnector(IExchangeConnector exchangeConnector) {
		this.exchangeConnector = exchangeConnector;
	}

	public boolean isListening() {
		return listening;
	}

	public void setListening(boolean listening) {
		this.listening = listening;
	}

	public boolean isTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}
}
