/*
 * Joins a UDP multicast group on a chosen local interface and starts a background thread that
 * reads datagrams and prints the first three little-endian 16-bit header fields of each. connect
 * must run before consume, because the thread reads the socket field that connect sets. The
 * broadcastPacket field is shared and reused by every receive.
 */
package com.belremex.common.marketdata.oi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Fetch OI Data from OI Server
 */
public class OIAdapter {
	private static Logger log = LoggerFactory.getLogger(OIAdapter.class);

	MulticastSocket socket;
	private int port = 36378;
	private String multiCastIP = "233.1.2.5";
	/**
	 * The local interface address comes from the lanCardIP system property, with a built-in
	 * default when the property is absent.
	 */
	private String lanCardIP = System.getProperty("lanCardIP", "203.0.113.50");
	DatagramPacket broadcastPacket;

	public MulticastSocket connect() {
		// listen to OI data on multicast
		try {
			socket = new MulticastSocket(port);
			// setInterface picks which local network card sends and receives the multicast
			// traffic; it must come before joinGroup so the join uses that card.
			socket.setInterface(InetAddress.getByName(lanCardIP));
			socket.joinGroup(InetAddress.getByName(multiCastIP));
			log.info("Connected with UDP broadcast server");
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		}
		return socket;

	}

	public void consume() {
		byte[] b = new byte[1500];
		broadcastPacket = new DatagramPacket(b, b.length);
		Thread marketDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						while (true) {
							System.out.println("in run");
							// receive blocks until a datagram arrives and fills the same reused
							// array, so bytes past getLength may still hold data from an earlier,
							// longer packet.
							socket.receive(broadcastPacket);
							byte[] byteArray = broadcastPacket.getData();
							ByteBuffer buffer = ByteBuffer.wrap(byteArray)
									.order(ByteOrder.LITTLE_ENDIAN);

							// The header is read as little-endian shorts at offsets 0, 2 and 4;
							// for example, bytes 0x01 0x02 at offset 0 give 0x0201, which is 513.
							short transCode = buffer.getShort(0);
							short compressedPacketSize = buffer.getShort(2);
							short noOfRecords = buffer.getShort(4);

							System.out.println("transCode:" + transCode);
							System.out.println("compressedPacketSize:"
									+ compressedPacketSize);
							System.out.println("noOfRecords:" + noOfRecords);
							System.out.println("Broadcast Packet"
									+ broadcastPacket + ", length:"
									+ broadcastPacket.getLength()
									+ ", data length:"
									+ broadcastPacket.getData().length
									+ ", data:" + broadcastPacket.getData());

						}
					} catch (IOException e) {
						// After logging, the outer loop goes straight back to receiving, so an I/O
						// error never ends the thread.
						log.error(e.getMessage(), e);
						// resetting the buffer
						byte[] b = new byte[144];
						broadcastPacket = new DatagramPacket(b, b.length);
					}
				}
			}
		});
		marketDataThread.start();

	}

	/**
	 * The started thread is not a daemon, so the JVM keeps running after main returns.
	 */
	public static void main(String[] args) {
		System.out.println("In OIAdapter");
		OIAdapter oiAdapter = new OIAdapter();
		oiAdapter.connect();
		oiAdapter.consume();
	}
}
