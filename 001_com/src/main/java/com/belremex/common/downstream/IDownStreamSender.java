/*
 * Outgoing side of a downstream connection: reports state and sends new, amended or cancelled
 * child orders, each of which can throw DownStreamException.
 */
package com.belremex.common.downstream;

import com.belremex.common.business.ChildOrder;

import java.util.Map;

public interface IDownStreamSender {
	public boolean getState() ;
	public void newOrder( ChildOrder order ) throws DownStreamException ;
	/**
	 * Amend takes extra parameters as a string-keyed map alongside the order.
	 */
	public void amendOrder( ChildOrder order, Map<String, Object> params ) throws DownStreamException ;
	public void cancelOrder( ChildOrder order ) throws DownStreamException ;
}
