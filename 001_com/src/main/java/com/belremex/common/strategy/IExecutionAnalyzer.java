package com.belremex.common.strategy;

import java.util.List;

/**
 * IExecutionAnalyzer is a helper interface for strategy manager. It represent
 * an implementation to generate executions instruction based on the current
 * market data and strategy state.
 */
public interface IExecutionAnalyzer {

	/**
	 * The strategy argument supplies the strategy state that the instructions are based on,
	 * together with the price instruction.
	 */
	public List<ExecutionInstruction> analyze(PriceInstruction priceInstruction,
			IStrategy strategy);
	/**
	 * Implementation of the interface should return a list of execution
	 * instruction based on current price instruction
	 * 
	 * @param priceInstruction
	 * @return a list of execution instruction, null means no instruction
	 */
}
