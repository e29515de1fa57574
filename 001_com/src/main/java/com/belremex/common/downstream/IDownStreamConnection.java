/*
 * Connection contract with an id, a boolean state, init and uninit lifecycle calls, and a listener
 * hook.
 */
package com.belremex.common.downstream;

public interface IDownStreamConnection {

	public void    init() throws Exception ;
	public void    uninit() ;
	public String  getId() ;
	public boolean getState() ;
	/**
	 * Registering a listener returns the IDownStreamSender for outgoing order calls.
	 */
	public IDownStreamSender setListener( IDownStreamListener listener ) throws DownStreamException ;
}
