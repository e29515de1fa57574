package com.belremex.common.strategy;

/**
 * StrategyException represents 
 * 
 * invalid strategy data.
 * illegal operation on a strategy.
 * cannot perform an operation on a strategy.
 */
public class StrategyException extends Exception {

	private static final long serialVersionUID = 2420766365910872478L;

	/**
	 * Only a message is accepted, so no underlying cause gets chained.
	 */
	public StrategyException(String msg) {
		super(msg);
	}

}
