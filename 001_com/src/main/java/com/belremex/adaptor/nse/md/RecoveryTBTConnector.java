/*
 * Fetches missed sequence ranges over a separate TCP connection and passes the recovered messages
 * to the listener. requestForRecovery connects if needed and calls startProcessing, which either
 * sends the request on the live reader thread's socket or starts a new reader thread that sends it
 * and then reads framed replies until isConnected goes false. The socket, the isConnected flag and
 * readerThread are shared between calling threads and the reader thread. Read failures drop the
 * connection; an IOException other than end of stream also asks the listener to request recovery
 * again.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.adaptor.nse.md.common.GenericMessage;
import com.belremex.adaptor.nse.md.common.MTBTMessageListener;
import com.belremex.adaptor.nse.md.common.MessageType;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoveryTBTConnector {

	private static final Logger log = LoggerFactory.getLogger(RecoveryTBTConnector.class);
	private String recoveryIP = "172.28.124.30";
	private int recoveryPort = 10990;

	private Socket server;
	/**
	 * Written by callers and by the reader thread; the reader loop runs only while it is true.
	 */
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	/**
	 * Volatile so startProcessing sees the null that handleResponse stores when the reader exits,
	 * and then starts a fresh thread.
	 */
	private volatile Thread readerThread;

	MTBTMessageListener messageListener;
	
	public RecoveryTBTConnector() {
	}

	public void connect() throws Exception {
		try {
			server = new Socket(recoveryIP,recoveryPort);
			// Asks for 128 * 1024 * 1024 = 134217728-byte buffers each way; the operating system
			// may grant less.
			server.setReceiveBufferSize(128 * 1024 * 1024);
			server.setSendBufferSize(128 * 1024 * 1024);
			isConnected.set(true);
		} catch (IOException e) {
			log.error("Error while trying to connect to blackbox:"+e.getMessage());
			isConnected.set(false);
			server = null;
		}
	}

	public void requestForRecovery(final int startSeqNo, final int endSeqNo, final short streamId) {
		try {
			// Reconnects only when the socket is null and the flag is false; if the connect fails,
			// startProcessing still runs, sendRecoveryMessage skips the write because server is
			// null, and a new reader exits at once because isConnected is false.
			if(server==null && !isConnected.get()){
				try {
					connect();
				} catch (Exception e) {
					log.error("Error connecting to send recovery message",e);
				}
			}
			startProcessing(startSeqNo,endSeqNo,streamId);
		} catch (Exception e) {
			log.error("Error sending recovery message",e);
		}
	}
	
	public void sendRecoveryMessage(int startSeqNo, int endSeqNo, short streamId){
		try {
			if (server != null) {
				// The 11-byte little-endian request holds 'R' at byte 0, streamId at 1 to 2,
				// startSeqNo at 3 to 6 and endSeqNo at 7 to 10, written with absolute puts;
				// streamId 5, start 100 and end 200 give R, 05 00, 64 00 00 00, C8 00 00 00.
				ByteBuffer outBuf = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
				OutputStream out = server.getOutputStream();
				outBuf.put("R".getBytes());
				outBuf.putShort(1,streamId);
				outBuf.putInt(3,startSeqNo);
				outBuf.putInt(7,endSeqNo);
				out.write(outBuf.array());
			}
		} catch (IOException e) {
			log.error("Error sending recovery message",e);
		}		
	}
	
	private void handleResponse(int startSeqNo, int endSeqNo, short streamIdToRequest) {
		sendRecoveryMessage(startSeqNo, endSeqNo, streamIdToRequest);
		while(isConnected.get()){
			try {
				InputStream in = server.getInputStream();
				// Each reply starts with a 9-byte header: total length at bytes 0 to 1, stream id
				// at 2 to 3, sequence number at 4 to 7, and the message type read from it by
				// GenericMessage.
				byte[] bytes = new byte[9];
				
				try {
					new DataInputStream(in).readFully(bytes);
				} catch (EOFException e) {
					log.error("Recovery processor closed the connection.", e);
					// End of stream drops the connection and clears readerThread without asking
					// for recovery again; the IOException branch below also asks the listener for
					// a new recovery.
					dropConnection();
					readerThread = null;
					return;
				} catch (IOException e) {
					log.error("Error while reading from recovery processor.", e);
					dropConnection();
					readerThread = null;
					messageListener.requestForRecovery();
					return;
				}
				ByteBuffer buffer = ByteBuffer.wrap(bytes).order(
						ByteOrder.LITTLE_ENDIAN);
				
				short messageLength = buffer.getShort(0);
				short streamId = buffer.getShort(2);
				@SuppressWarnings("unused")
				int seqNo = buffer.getInt(4);
				String messageType = GenericMessage.getMessageType(buffer);

				ByteBuffer fullBuffer = null;
				// The length counts the header, so a length of 40 copies the 9 header bytes and
				// then reads 31 more into positions 9 onward.
				if (messageLength > 9) {
					fullBuffer = ByteBuffer.allocate(messageLength).order(ByteOrder.LITTLE_ENDIAN);
					fullBuffer.position(0);
					fullBuffer.put(buffer.array());
				} else {
					// A header-only reply with a non-zero stream id leaves fullBuffer null and
					// reaches the debug log below.
					if(streamId==0){
						// give up trying to recover this gap.
						messageListener.requestForRecovery();
						continue;
					}
				}

				if (messageLength > 9) {
					byte[] remainingBytes = new byte[messageLength - 9];
					new DataInputStream(in).readFully(remainingBytes);
					fullBuffer.position(9);
					fullBuffer.put(remainingBytes);
				}
				// Type Y messages are skipped even when they carry a body. The listener gets the
				// buffer with its position at the end of the message, not flipped, so it must read
				// with absolute gets or reset the position.
				if (MessageType.Y.name().equals(messageType)) {
					continue;
				} else if(fullBuffer!=null) {
					messageListener.onTBTMessage(fullBuffer);
				} else {
					log.debug("buffer was null so not processing");
				}
			} catch (Exception e) {
				// Any other failure, including an IOException while reading a body, keeps the
				// connection and the loop running and asks the listener for recovery.
				log.error("Error processing recovery message",e);
				messageListener.requestForRecovery();
			}
		}
	}

	public void dropConnection(){
		try {
			// The flag is cleared before the close so the reader loop stops, and server is set
			// null even if close throws, so the next requestForRecovery reconnects.
			isConnected.set(false);
			server.close();
		} catch (Exception e) {
			log.error("Error dropping connection",e);
		}
		server=null;
	}
	
	public void startProcessing(final int startSeqNo, final int endSeqNo, final short streamId) {
		// readerThread is read once into a local so the check and the use see the same thread; an
		// alive reader already loops over replies, so only the request is sent.
		Thread current = readerThread;
		if (current != null && current.isAlive()) {
			sendRecoveryMessage(startSeqNo, endSeqNo, streamId);
			return;
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				handleResponse(startSeqNo, endSeqNo, streamId);
			}
		};
		t.setName("Recovery TBT Feed");
		readerThread = t;
		t.start();
	}
	
	public MTBTMessageListener getMessageListener() {
		return messageListener;
	}

	public void setMessageListener(MTBTMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public String getRecoveryIP() {
		return recoveryIP;
	}

	public void setRecoveryIP(String recoveryIP) {
		this.recoveryIP = recoveryIP;
	}

	public int getRecoveryPort() {
		return recoveryPort;
	}

	public void setRecoveryPort(int recoveryPort) {
		this.recoveryPort = recoveryPort;
	}	
}
