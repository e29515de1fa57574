package com.belremex.common.strategy;

import com.belremex.common.downstream.IDownStreamSender;
import com.belremex.common.event.order.UpdateChildOrderEvent;
import com.belremex.common.event.strategy.ExecutionInstructionEvent;

/**
 * IExecutionManager defines the behaviors of the 
 * order execution manager.
 * The ExecutionManager receive market data and determine 
 * when to create an order, and when to update it.
 */

public interface IExecutionManager {
	
	/**
	 * 
	 * @return Underlying IDownStreamSender
	 */
	IDownStreamSender getSender();
	
	/**
	 * Set Underlining IDownStreamSender
	 * @param sender
	 */
	void setSender(IDownStreamSender sender);
	
	/**
	 * Get Strategy Bind to current Execution Manager
	 * @return the bound strategy
	 */
	IStrategy getStrategy();
	
	/**
	 * Bind DownStream Strategy to current execution manager, strategyManager called this methods 
	 * @param strategy
	 */
	void setStrategy(IStrategy strategy);
	
	/**
	 * Process the UpdateChildOrderEvent for child order and price
	 * 
	 * @param e
	 *  
	 */
	void processUpdateChildOrderEvent(UpdateChildOrderEvent e);
	
	/**
	 * Process the Execution Instruction
	 * @param e
	 */
	void processExecutionInstructionEvent(ExecutionInstructionEvent e);
	
	/* 
	 * Determine if the execution manager is considered pending
	 *  
	 * @return true if pending 
	 */
	boolean isPending();
	
	/**
	 * Initiate the execution manager
	 */
	void init();
	
	/**
	 * Uninitiate the execution manager
	 */
	void uninit();

	/**
	 * Unlike the other methods, this one has no documented contract, so implementations decide
	 * what maintenance does. The isPending description above is a plain block comment, so Javadoc
	 * does not pick it up.
	 */
	void onMaintenance();
}
