/*
 * Starts the provider on port 1102 with three figures set, lets the aggregator read them over JMX,
 * then checks the names they are shown under and that limit updates appear in the next read.
 */
package com.belremex.common.event.risk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.management.Attribute;

import org.junit.jupiter.api.Test;

import stubs.RiskStatusProvider;

/**
 * RiskAggregator with -DJMX_IP=localhost connects to the strategy server's RiskStatusProvider MBean
 * (the stand-in on localhost:1102, user dev2), reads the user's figures and limits, and sends a limit update.
 */
class RiskAggregatorTest {

	@Test
	void readsUserRiskFiguresAndUpdatesLimitOverJmx() throws Exception {
		RiskStatusProvider provider = new RiskStatusProvider();
		provider.setAttribute(new Attribute("TotalMTM", 12500));
		provider.setAttribute(new Attribute("TotalGamma", 0.75));
		provider.setAttribute(new Attribute("MTMLimit", 40000));
		provider.start(1102);
		// Set before the aggregator is built and initialised.
		System.setProperty("JMX_IP", "localhost");
		RiskAggregator aggregator = new RiskAggregator();
		try {
			aggregator.init();
			Map<String, Object> user = aggregator.getUpdatedRiskData().get("dev2");
			// Polls up to 100 times at 100 ms, about 10 s, and the user may be null until the
			// first read lands.
			for (int i = 0; i < 100 && !"Alex".equals(user == null ? null : user.get("Trader")); i++) {
				Thread.sleep(100);
				user = aggregator.getUpdatedRiskData().get("dev2");
			}
			assertEquals("Alex", user.get("Trader"));
			assertEquals(12500, user.get("Total MTM"));
			assertEquals(0.75, user.get("Gamma"));
			assertEquals(40000, user.get("MTM Limit"));

			aggregator.updateMtMLimit("dev2", 50000);
			aggregator.updateOrderValueLimit("dev2", 2500000);
			// Read again without waiting, so the updates must already be in the returned data.
			user = aggregator.getUpdatedRiskData().get("dev2");
			assertEquals(50000, user.get("MTM Limit"));
			assertEquals(2500000, user.get("OrderValue Limit"));
		} finally {
			// Undoes the aggregator, the provider and the property even when an assertion fails.
			aggregator.uninit();
			provider.stop();
			System.clearProperty("JMX_IP");
		}
	}
}
