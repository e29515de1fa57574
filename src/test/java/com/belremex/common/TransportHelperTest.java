package com.belremex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * TransportHelper on the shipped conf/deployment_config.xml: the server of the build_env gives the ActiveMQ
 * URL, its broker URLs, and the OMS host and port.
 */
class TransportHelperTest {

	@Test
	void readsDeploymentConfigForBuildEnv() {
		// build_env picks the server entry in conf/deployment_config.xml and must be set before
		// init.
		System.setProperty("build_env", "dev");
		try {
			TransportHelper helper = new TransportHelper();
			helper.init();
			assertEquals("tcp://127.0.0.1:61616", helper.getUrl());
			assertEquals("dev", helper.getServerId());
			assertEquals(List.of("tcp://127.0.0.1:61616", "tcp://127.0.0.1:61617"), helper.getBrokerUrls());
			assertEquals("127.0.0.1", helper.getHostIP());
			assertEquals(6789, helper.getSecondaryOMSPort());
		} finally {
			// Cleared even when an assertion fails, so other tests do not pick the dev server.
			System.clearProperty("build_env");
		}
	}
}
