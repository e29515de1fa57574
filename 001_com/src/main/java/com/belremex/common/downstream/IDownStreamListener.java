/*
 * Callbacks a downstream connection delivers: state changes, order updates and errors.
 */
package com.belremex.common.downstream;

import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.Execution;
import com.belremex.common.type.ExecType;

public interface IDownStreamListener {

	public void onState( boolean state ) ;
	/**
	 * Each order update pairs an ExecType with the child order, its execution and free text.
	 */
	public void onOrder( ExecType execType, ChildOrder order, Execution execution, String text ) ;
	public void onError( String id, String text ) ;
}
