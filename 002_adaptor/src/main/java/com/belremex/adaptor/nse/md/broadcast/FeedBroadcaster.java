/*
 * Builds and starts the whole feed from one properties file. It creates three publishers for the
 * F&O, cash market and currency streams, plus two reference data managers: the configured one and
 * one read from the currency file. One market data manager is shared by all publishers. A CSV
 * writer, multicast publisher and DDE manager are optional extras. Each enabled publisher is then
 * started in turn, followed by the DDE server.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.adaptor.nse.md.TBTConnector;
import com.belremex.common.staticdata.ContractFileParser;
import com.belremex.common.staticdata.SecurityFileParser;

import java.util.Properties;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedBroadcaster {

	private static final Logger log = LoggerFactory.getLogger(FeedBroadcaster.class);

	public void init() {
		// Configures log4j from a path relative to the working directory before anything is
		// logged.
		DOMConfigurator.configure("..\\conf\\log4j.xml");
		log.info("Starting Feed Broadcaster");

		
		NormalBroadcastPublisher foBroadcastPublisher = new NormalBroadcastPublisher();
		// The properties are loaded once through the F&O publisher, and that same object is handed
		// to the other components.
		Properties prop = foBroadcastPublisher.loadProperties();

		FeedRefDataManager refDataManager = new FeedRefDataManager();
		refDataManager.setProp(prop);

		ContractFileParser contractFileParser = new ContractFileParser();
		SecurityFileParser securityFileParser = new SecurityFileParser();
		refDataManager.setContractFileParser(contractFileParser);
		refDataManager.setSecurityFileParser(securityFileParser);
		refDataManager.loadEnabledRefData();
		
		// The currency publisher resolves tokens against its own reference file, so its
		// token-to-alias mapping is kept apart from the other two feeds.
		FeedRefDataManager currencyRefDataManager = new FeedRefDataManager();
		currencyRefDataManager.setRefDataFile("..\\conf\\RefData_Curr.txt");
		currencyRefDataManager.setProp(prop);
		currencyRefDataManager.loadEnabledRefData();
		

		// A single instance, so quotes from all feeds share one store looked up by instrument
		// alias.
		FeedMarketDataManager marketDataManager = new FeedMarketDataManager();

		TBTConnector foTbtConnector = new TBTConnector();
		// Integer.parseInt throws on a missing value, so FO_port, CM_port and CUR_port must all be
		// present even for disabled feeds; otherwise init stops before any feed starts.
		foTbtConnector.setTbtPort(Integer.parseInt(prop.getProperty("FO_port")));
		foTbtConnector.setLanCardIP(prop.getProperty("FO_lanCardIP"));
		foTbtConnector.setMultiCastIP(prop.getProperty("FO_multiCastIP"));
		foBroadcastPublisher.setTbtConnector(foTbtConnector);
		foBroadcastPublisher.setRefDataManager(refDataManager);
		foBroadcastPublisher.setMarketDataManager(marketDataManager);

		CMBroadcastPublisher cmBroadcastPublisher = new CMBroadcastPublisher();
		TBTConnector cmTbtConnector = new TBTConnector();
		cmTbtConnector.setTbtPort(Integer.parseInt(prop.getProperty("CM_port")));
		cmTbtConnector.setLanCardIP(prop.getProperty("CM_lanCardIP"));
		cmTbtConnector.setMultiCastIP(prop.getProperty("CM_multiCastIP"));
		cmBroadcastPublisher.setCmTbtConnector(cmTbtConnector);
		cmBroadcastPublisher.setRefDataManager(refDataManager);
		cmBroadcastPublisher.setMarketDataManager(marketDataManager);
		cmBroadcastPublisher.setProp(prop);
		
		CurrencyBroadcastPublisher currencyBroadcastPublisher = new CurrencyBroadcastPublisher();
		TBTConnector currencyTbtConnector = new TBTConnector();
		currencyTbtConnector.setTbtPort(Integer.parseInt(prop.getProperty("CUR_port")));
		currencyTbtConnector.setLanCardIP(prop.getProperty("CUR_lanCardIP"));
		currencyTbtConnector.setMultiCastIP(prop.getProperty("CUR_multiCastIP"));
		currencyBroadcastPublisher.setTbtConnector(currencyTbtConnector);
		currencyBroadcastPublisher.setRefDataManager(currencyRefDataManager);
		currencyBroadcastPublisher.setMarketDataManager(marketDataManager);
		currencyBroadcastPublisher.setProp(prop);
		

		// The CSV writer is given only to the F&O and cash publishers.
		boolean tickWriterEnabled = Boolean.valueOf(prop.getProperty("tickWriterEnabled"));
		if (tickWriterEnabled) {
			BroadcastFileWriter broadcastFileWriter = new BroadcastFileWriter();
			foBroadcastPublisher.setBroadcastFileWriter(broadcastFileWriter);
			cmBroadcastPublisher.setBroadcastFileWriter(broadcastFileWriter);
			broadcastFileWriter.init();
		}

		boolean foEnabled = Boolean.valueOf(prop.getProperty("FO_enabled"));
		boolean cmEnabled = Boolean.valueOf(prop.getProperty("CM_enabled"));
		boolean currencyEnabled = Boolean.valueOf(prop.getProperty("CUR_enabled"));
		
		DDEServerManager ddeServerManager = new DDEServerManager();
		ddeServerManager.setMarketDataManager(marketDataManager);
		
		// The key is spelled muticastEnabled and must appear in the file spelled that way; when it
		// is true, TBT_Port is also required as an integer.
		if(prop.containsKey("muticastEnabled")) {
			boolean muticastEnabled = Boolean.valueOf(prop.getProperty("muticastEnabled"));
			if(muticastEnabled) {
				String tbtPortStr = prop.getProperty("TBT_Port");
				int tbtPort = Integer.parseInt(tbtPortStr);
				
				// With a multiplier of 1.0 the currency publisher divides by 1.0, so a raw
				// 745000000 stays 745000000.0 instead of 74.5; the other two publishers get the
				// same setting.
				foBroadcastPublisher.setPriceMultiplier(1.0);
				cmBroadcastPublisher.setPriceMultiplier(1.0);
				currencyBroadcastPublisher.setMultiplier(1.0);
				
				MulticastPublisher multicastPublisher = new MulticastPublisher();
				multicastPublisher.setTbtPort(tbtPort);
				multicastPublisher.init();
				
				foBroadcastPublisher.setMulticastPublisher(multicastPublisher);
				cmBroadcastPublisher.setMulticastPublisher(multicastPublisher);
				currencyBroadcastPublisher.setMulticastPublisher(multicastPublisher);
			}
		}

		// Each feed starts in its own try block, so a failure in one is logged and the remaining
		// feeds still start.
		try {
			if (foEnabled) {
				foBroadcastPublisher.init();
				foBroadcastPublisher.setDdeServerManager(ddeServerManager);
			}
		} catch (Exception e) {
			log.error("Error initializing FO Feed", e);
		}

		try {
			if (cmEnabled) {
				cmBroadcastPublisher.init();
				cmBroadcastPublisher.setDdeServerManager(ddeServerManager);
			}
		} catch (Exception e) {
			log.error("Error initializing CM Feed", e);
		}

		try {
			if (currencyEnabled) {
				currencyBroadcastPublisher.init();
				currencyBroadcastPublisher.setDdeServerManager(ddeServerManager);
			}
		} catch (Exception e) {
			log.error("Error initializing CUR Feed", e);
		}
		
		//Start DDE Server
		ddeServerManager.startServer();
	}

	public static void main(String[] args) throws Exception {
		FeedBroadcaster feedBroadcaster = new FeedBroadcaster();
		feedBroadcaster.init();
	}
}
