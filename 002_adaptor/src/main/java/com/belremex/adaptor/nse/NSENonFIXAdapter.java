/*
 * Adaptor that holds a replaceable list of downstream connections and a separate connection count.
 */
package com.belremex.adaptor.nse;

import com.belremex.common.downstream.IDownStreamConnection;
import com.belremex.common.stream.IStreamAdaptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This adaptor caters to NSE; init and uninit currently do nothing.
 * 
 */
public class NSENonFIXAdapter implements IStreamAdaptor<IDownStreamConnection> {

	/**
	 * This count defaults to one and is never derived from connections. The two are set
	 * independently, so they can disagree.
	 */
	private int numberOfConnections = 1;
	private List<IDownStreamConnection> connections = new ArrayList<IDownStreamConnection>();

	@Override
	public void init() throws Exception {
		// provision for NSE

	}

	@Override
	public void uninit() {

	}

	public List<IDownStreamConnection> getConnections() {
		return connections;
	}

	/**
	 * Replaces the list reference itself. The default ArrayList is dropped, and getConnections
	 * then returns the caller's list.
	 */
	public void setConnections(List<IDownStreamConnection> connections) {
		this.connections = connections;
	}

	public int getNumberOfConnections() {
		return numberOfConnections;
	}

	public void setNumberOfConnections(int numberOfConnections) {
		this.numberOfConnections = numberOfConnections;
	}

}
