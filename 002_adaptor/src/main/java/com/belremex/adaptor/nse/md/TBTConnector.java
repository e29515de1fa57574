/*
 * Joins a UDP multicast group on a configured port through a chosen local interface and returns
 * the socket. On failure the error is logged and joined stays false, so isConnected reports true
 * only after a successful join on a socket that is still open. main joins with a port, group and
 * interface taken from the arguments, then waits.
 */
package com.belremex.adaptor.nse.md;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBTConnector {

	private static Logger log = LoggerFactory.getLogger(TBTConnector.class);

	MulticastSocket socket;
	private int tbtPort = 6790;
	
	private String multiCastIP = "239.100.39.58";
	private String lanCardIP = "10.222.199.194";

	private boolean joined;

	/**
	 * Each call creates a new socket and replaces the reference. joined is reset first so that a
	 * failed attempt reports not connected.
	 */
	public MulticastSocket connect() {

		joined = false;
		try {
			socket = new MulticastSocket(tbtPort);

			socket.setInterface(InetAddress.getByName(lanCardIP));

			socket.joinGroup(InetAddress.getByName(multiCastIP));
			joined = true;
			log.info("Connected with NSE FO MTBT. multiCastIP:" + multiCastIP
					+ ", tbtPort:" + tbtPort);

		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

		return socket;
	}

	public boolean isConnected() {
		if (socket != null) {
			return joined && !socket.isClosed();
		}
		return false;

	}

	/**
	 * Closing the socket makes isConnected return false.
	 */
	public void disconnect() {
		socket.disconnect();
		socket.close();
	}

	public String getMultiCastIP() {
		return multiCastIP;
	}

	public void setMultiCastIP(String multiCastIP) {
		this.multiCastIP = multiCastIP;
	}

	public String getLanCardIP() {
		return lanCardIP;
	}

	public void setLanCardIP(String lanCardIP) {
		this.lanCardIP = lanCardIP;
	}
	
	/**
	 * Expects port, group address and interface address as arguments. After joining, it keeps the
	 * process alive for 100 seconds.
	 */
	public static void main(String[] args) throws Exception {
		TBTConnector connector = new TBTConnector();
		
		int port = Integer.valueOf(args[0]);
    	String multiCastIP = args[1];
    	String lanCardIP = args[2];

    	connector.setTbtPort(port);
    	connector.setMultiCastIP(multiCastIP);
    	connector.setLanCardIP(lanCardIP);
    	
    	connector.connect();
    	Thread.sleep(100000);
	}

	public int getTbtPort() {
		return tbtPort;
	}

	public void setTbtPort(int tbtPort) {
		this.tbtPort = tbtPort;
	}
}
