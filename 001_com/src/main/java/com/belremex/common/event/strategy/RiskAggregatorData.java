/*
 * Plain holder pairing a JMX MBeanServerConnection and a JMXConnector with the user name and
 * strategy they belong to. It has only getters and setters and runs no JMX call itself, so whoever
 * fills it owns opening and closing the connection.
 */
package com.belremex.common.event.strategy;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

/**
 * The JMX connection to one user's strategy server, with the user and strategy it serves.
 */
public class RiskAggregatorData {
	/**
	 * Null until setmBeanServerConnection is called; nothing here connects.
	 */
	private MBeanServerConnection mBeanServerConnection;
	private JMXConnector jMXConnector;
	private String userName;
	private String strategy;

	public MBeanServerConnection getmBeanServerConnection() {
		return mBeanServerConnection;
	}

	public void setmBeanServerConnection(MBeanServerConnection mBeanServerConnection) {
		this.mBeanServerConnection = mBeanServerConnection;
	}

	public JMXConnector getjMXConnector() {
		return jMXConnector;
	}

	public void setjMXConnector(JMXConnector jMXConnector) {
		this.jMXConnector = jMXConnector;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
}
