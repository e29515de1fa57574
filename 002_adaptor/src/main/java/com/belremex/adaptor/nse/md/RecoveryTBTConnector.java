/*
 * Requests replays of missed sequence ranges from a recovery server over TCP and forwards the
 * replayed messages to a listener. requestForRecovery connects lazily, then startProcessing runs.
 * If a reader thread is already running on the current socket, the request is sent on it;
 * otherwise a new reader thread starts, sends the request and loops reading length-prefixed
 * little-endian messages until the connected flag is cleared. The socket, flag and reader thread
 * are shared between caller threads and the reader. A read failure drops the connection and asks
 * the listener to request recovery again.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.adaptor.nse.md.common.GenericMessage;
import com.belremex.adaptor.nse.md.common.MTBTMessageListener;
import com.belremex.adaptor.nse.md.common.MessageType;

import java.io.DataInputStream;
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
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	private Thread readerThread;
	private Socket readerSocket;
	
	/**
	 * Receives replayed messages and is asked to restart recovery. It must be set before recovery
	 * starts, since handleResponse calls it directly.
	 */
	MTBTMessageListener messageListener;

	
	/**
	 * A failed connect is logged rather than thrown, leaving server null and the flag false, so
	 * callers see no exception.
	 */
	public void connect() throws Exception {
		
		try
		{
			log.debug("Connecting to Recovery server");
			server = new Socket(recoveryIP, recoveryPort);
			server.setReceiveBufferSize(134217728);
			server.setSendBufferSize(134217728);
			isConnected.set(true);
			
			log.debug("Connected to Recovery server");
		}
		catch(IOException e) {
			log.error("Error while trying to connect to blackbox:" + e.getMessage());
			isConnected.set(false);
			server = null;
		}
		
	}
	
	public void requestForRecovery(int startSeqNo, int endSeqNo, short streamId)
	{
		try
		{
			// Connects only when no socket exists. If connect fails, startProcessing still runs:
			// the request is not sent because server is null, and the reader loop exits at once
			// because the flag is false.
			if(server == null && !isConnected.get()) {
				try {
					connect();
				} catch(Exception e) {
					log.error("Error connecting to send recovery message", e);
				}
			}
			
			startProcessing(startSeqNo, endSeqNo, streamId);
		}
		catch(Exception e) {
			log.error("Error sending recovery message", e);
		}
	}
	
	/**
	 * Builds an 11-byte little-endian request with the byte from "R" at 0, streamId at 1,
	 * startSeqNo at 3 and endSeqNo at 7. For example, stream 2 with range 100..150 writes 52 02 00
	 * 64 00 00 00 96 00 00 00. Nothing is sent when server is null.
	 */
	public void sendRecoveryMessage(int startSeqNo, int endSeqNo, short streamId)
	{
		try
		{
			if(server != null)
			{		
				log.debug("Sending Recovery Request Message to recovery server. startSeqNo:" + startSeqNo + ", endSeqNo:" + endSeqNo);
				
				/**
				 * Format of recovery request message (little endian)
				 *
				 * |-MsgType(byte)--1--|-StreamId(short)--2----|-StartSeqNo(Int)--4--|-EndSeqNo(Int)--4--|
				 * 
				 */
			
				ByteBuffer outBuf = ByteBuffer.allocate(1+2+4+4).order(ByteOrder.LITTLE_ENDIAN);
				
				OutputStream out = server.getOutputStream();
				
				outBuf.put("R".getBytes());
				outBuf.putShort(1, streamId);
				outBuf.putInt(3, startSeqNo);
				outBuf.putInt(7, endSeqNo);
				
				out.write(outBuf.array());
			}
		}
		catch(IOException e) {
			log.error("Error sending recovery message", e);
		}

	}

	private void handleResponse(int startSeqNo, int endSeqNo, short streamIdToRequest)
	{
		sendRecoveryMessage(startSeqNo, endSeqNo, streamIdToRequest);

		// Each pass reads a 9-byte header, then reads the rest of the message when its length
		// exceeds 9, and hands full messages to the listener.
		while(isConnected.get()) {
			try
			{
				DataInputStream in = new DataInputStream(server.getInputStream());

				// header: messageLength(2), streamId(2), sequenceNo(4), messageType(1)
				byte[] bytes = new byte[9];
				try
				{
					in.readFully(bytes);
				}
				catch(IOException e) {
					// A broken read clears the flag, closes the socket, asks the listener for
					// fresh recovery and ends this reader thread.
					log.error("Error while reading from recovery processor.", e);
					dropConnection();
					messageListener.requestForRecovery();
					return;
				}

				ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

				short messageLength = buffer.getShort(0);
				short streamId = buffer.getShort(2);
				int sequenceNo = buffer.getInt(4);
				String messageType = GenericMessage.getMessageType(buffer);
				
				ByteBuffer fullBuffer = null;
				
				// Messages longer than the header are rebuilt into one buffer, with the 9 header
				// bytes at offset 0 and the remaining length-9 bytes from offset 9. For example, a
				// length of 40 reads 31 more bytes.
				if(messageLength > 9) {
					fullBuffer = ByteBuffer.allocate(messageLength).order(ByteOrder.LITTLE_ENDIAN);
					fullBuffer.position(0);
					fullBuffer.put(buffer.array());
					byte[] remainingBytes = new byte[messageLength - 9];
					in.readFully(remainingBytes);
					fullBuffer.position(9);
					fullBuffer.put(remainingBytes);
				}
				else {
					log.debug("messageLength:" + messageLength + ", streamId:" + streamId + ", sequenceNo:" + sequenceNo + ", messageType:" + messageType);

					// Header-only messages never reach the listener. Stream id 0 additionally
					// triggers a new recovery request.
					if(streamId == 0) {
						log.debug("Requesting recovery");
						messageListener.requestForRecovery();
						continue;
					}
				}
				
				// Messages of type Y are read off the stream but not forwarded.
				if(MessageType.Y.name().equals(messageType)) {
					continue;
				}

				if(fullBuffer != null) {
					messageListener.onTBTMessage(fullBuffer);
				}
				else {
					log.debug("buffer was null so not processing");
				}
			}
			catch(Exception e) {
				log.error("Error processing recovery message", e);
			}

		}// end while
	}// end handle response

	/**
	 * Clearing the flag first lets the reader loop stop after its current pass. server is nulled
	 * even if close fails, so the next requestForRecovery reconnects.
	 */
	public void dropConnection()
	{
		try {
			isConnected.set(false);
			server.close();
		} catch (Exception e) {
			log.error("Error dropping connection", e);
		}
		server = null;
	}
	
	/**
	 * Synchronized so the reader check and the thread start happen as one step. A live reader
	 * bound to the current socket gets the request sent directly. Otherwise a new thread starts
	 * and records the socket it reads from, so a reconnect gets a fresh reader.
	 */
	public synchronized void startProcessing(final int startSeqNo, final int endSeqNo, final short streamId)
	{
		if(readerThread != null && readerThread.isAlive() && readerSocket == server) {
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
		readerSocket = server;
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
