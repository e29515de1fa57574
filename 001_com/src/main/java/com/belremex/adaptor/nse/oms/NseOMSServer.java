/*
 * Accepts client connections on a configurable port, default 6789, from a background thread, and
 * gives each socket its own started ClientRequestHandler sharing one exchange connector. main
 * loads log4j and Spring XML settings from conf/, starts the listener with a null listener, then
 * initializes the exchange connector.
 */
package com.belremex.adaptor.nse.oms;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NseOMSServer {
	private static final Logger log = LoggerFactory.getLogger(NseOMSServer.class);

	private int portNumber = 6789;
	boolean listening = true;
	private IExchangeConnector exchangeConnector;
	ServerSocket serverSocket = null;
	private MissingClientHandler missingClientHandler = null;
	private boolean trim = false;
	

	public void init(final ClientConnectionListener listener) {
		log.info("Initializing OMS Server");
		try {
			// If binding fails, listening turns false, so the thread started below ends at once
			// without accepting.
			serverSocket = new ServerSocket(portNumber);
		} catch (Exception e) {
			log.error("Error Initializing OMS Server", e);
			listening =  false;
		}
		Thread omsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (listening) {
					try {
						Socket clientSocket = serverSocket.accept();
						// Every handler gets the same connector, listener, missing-client handler
						// and trim flag.
						ClientRequestHandler clientRequestHandler = new ClientRequestHandler(clientSocket, exchangeConnector, listener, missingClientHandler, trim);
						clientRequestHandler.start();
						log.info("Recieved initial client connection request");
					} catch (IOException e) {
						// An accept failure is logged and the loop tries again while listening is
						// true.
						log.error("error listening for client connections", e);
					}
				}
			}
		});
		omsThread.start();
		omsThread.setName("OMS Thread");
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public IExchangeConnector getExchangeConnector() {
		return exchangeConnector;
	}

	public void setExchangeConnector(IExchangeConnector exchangeConnector) {
		this.exchangeConnector = exchangeConnector;
	}

	public static void main(String args[]) {
		// Both paths are resolved against the working directory.
		DOMConfigurator.configure("conf/log4j.xml");
		String configFile = "conf/oms.xml";
		ApplicationContext context = new FileSystemXmlApplicationContext(
				configFile);
		NseOMSServer nseOMSServer = (NseOMSServer) context
				.getBean("nseOMSServer");
		if(nseOMSServer != null)  {
			nseOMSServer.init(null);
		}
		if(nseOMSServer.getExchangeConnector() != null) {
			try {
				// Logging on to the exchange starts only after the client listener thread is
				// running.
				nseOMSServer.getExchangeConnector().init();
			} catch(Exception e) {
				log.error("Error while logging to exchange:",e);
			}
			
		}
	}

	public MissingClientHandler getMissingClientHandler() {
		return missingClientHandler;
	}

	public void setMissingClientHandler(MissingClientHandler missingClientHandler) {
		this.missingClientHandler = missingClientHandler;
	}

	public boolean isTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}



}
