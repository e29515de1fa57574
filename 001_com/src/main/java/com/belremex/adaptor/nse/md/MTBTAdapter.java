/*
 * Market-data adaptor built from a reference-data manager, a subscription manager and a list of
 * ring-buffer publishers, all injected through setters, with main loading them from a Spring XML
 * file. init needs all three set first: it loads reference data, gives every instrument token to
 * every publisher, then starts the subscription manager and each publisher in that order.
 * Subscribe and unsubscribe calls go straight to the subscription manager, getState combines the
 * publishers' connector states, and uninit disconnects and shuts down each publisher.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.common.business.RefDataField;
import com.belremex.common.marketdata.IMarketDataAdaptor;
import com.belremex.common.marketdata.IMarketDataListener;
import com.belremex.common.marketdata.MarketDataException;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class MTBTAdapter implements IMarketDataAdaptor {

	private static Logger log = LoggerFactory.getLogger(MTBTAdapter.class);
	
	private List<TBTRingBufferPublisher> ringBufferPublishers;
	
	private TBTSubscriptionManager subscriptionManager;

	private IRefDataManager refDataManager;
	
	public MTBTAdapter() {
	}

	@Override
	public void init() throws Exception {
		log.info("In MTBTAdaptor init");
		
		// Reference data must be loaded before subscribeWithPublisher reads its collection, and
		// tokens reach the publishers before any publisher's init runs.
		refDataManager.init();
		subscribeWithPublisher();
		
		subscriptionManager.init();
		
		for (TBTRingBufferPublisher ringBufferPublisher : ringBufferPublishers) {
			ringBufferPublisher.init();
		}
	}

	// Call during init.
	private void subscribeWithPublisher() {
		Collection<RefData> collection = refDataManager.getRefDataCollection();
		log.info("RefData to subscribe to:" + collection);

		Iterator<RefData> itr = collection.iterator();
		while (itr.hasNext()) {
			RefData refData = itr.next();
			// Each token goes to every publisher, so three instruments and two publishers make six
			// addSubscribedToken calls.
			int token = refData.get(Integer.class, RefDataField.TOKEN.value());
			try {
				for (TBTRingBufferPublisher ringBufferPublisher : ringBufferPublishers) {
					ringBufferPublisher.addSubscribedToken(token);
				}
			} catch (NumberFormatException e) {
				// A NumberFormatException from one publisher is logged and the loop moves on to
				// the next instrument, skipping any publishers after the one that failed for this
				// token.
				log.error("Error subscribing token:" + token, e);
			}
		}
	}

	@Override
	public void uninit() {
		for (TBTRingBufferPublisher ringBufferPublisher : ringBufferPublishers) {
			// Disconnects each publisher's connector before calling that publisher's uninit.
			ringBufferPublisher.getTbtConnector().disconnect();
			ringBufferPublisher.uninit();
		}
	}

	@Override
	public boolean getState() {
		// Starts true and ANDs in each connector's state, so one disconnected publisher makes the
		// result false; an empty publisher list yields true.
		boolean state = true;
		for (TBTRingBufferPublisher ringBufferPublisher : ringBufferPublishers) {
			state &= ringBufferPublisher.getTbtConnector().isConnected();
		}
		return state;
	}

	public static void main(String[] args) {
		// Paths are relative to the working directory; the bean named MTBTAdapter is taken from
		// the context and initialised, and any failure is only logged.
		DOMConfigurator.configure("conf/log4j.xml");

		String configFile = "conf/tbt.xml";
		
		ApplicationContext context = new FileSystemXmlApplicationContext(configFile);

		MTBTAdapter mtbtAdapter = (MTBTAdapter) context.getBean("MTBTAdapter");

		try {
			mtbtAdapter.init();
		} catch (Exception e) {
			log.error("Error:" + e.getMessage(), e);
		}
	}

	@Override
	public void subscribeMarketData(String instrument,
			IMarketDataListener listener) throws MarketDataException {
		subscriptionManager.subscribeMarketData(instrument, listener);
	}

	@Override
	public void unsubscribeMarketData(String instrument,
			IMarketDataListener listener) {
		subscriptionManager.unsubscribeMarketData(instrument, listener);
		
	}

	public TBTSubscriptionManager getSubscriptionManager() {
		return subscriptionManager;
	}

	public void setSubscriptionManager(TBTSubscriptionManager subscriptionManager) {
		this.subscriptionManager = subscriptionManager;
	}

	public IRefDataManager getRefDataManager() {
		return refDataManager;
	}

	public void setRefDataManager(IRefDataManager refDataManager) {
		this.refDataManager = refDataManager;
	}

	public List<TBTRingBufferPublisher> getRingBufferPublishers() {
		return ringBufferPublishers;
	}

	public void setRingBufferPublishers(
			List<TBTRingBufferPublisher> ringBufferPublishers) {
		this.ringBufferPublishers = ringBufferPublishers;
	}
}
