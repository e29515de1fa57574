package com.belremex.common.strategy;

import com.belremex.common.business.FieldDef;

import java.util.List;
import java.util.Map;

/**
 * IStrategyFactory defines factory to create strategy instances.
 */
public interface IStrategyFactory {

	/**
	 * Method for initialization
	 * @throws StrategyException
	 */
	public void init() throws StrategyException;
	
	/**
	 * Method for uninitialization
	 */
	public void uninit();

	/**
	 * Create a strategy instance based on the strategy name and parameters.
	 * 
	 * @param strategyName
	 * @param parameters
	 * @return strategy instance
	 * @throws StrategyException
	 */
	IStrategy createStrategy(String strategyName, Object ... parameters) throws StrategyException;
	
	/**
	 * Get all strategy templates
	 * @return list of strategy templates
	 */
	List<IStrategy> getAllStrategyTemplates();

	/**
	 * Check if a name is a valid strategy
	 * @param strategyName
	 * @return true, if it is a valid strategy
	 */
	boolean validStrategy(String strategyName);

	/**
	 * get a list of names which defines the runtime updatable fields 
	 * @param strategyName
	 * @return list of names
	 * @throws StrategyException
	 */
	List<String> getStrategyAmendableFields(String strategyName)
			throws StrategyException;

	/**
	 * get field definition for a strategy
	 * @param strategyName
	 * @return a map, key as field name, value as the field definition
	 * @throws StrategyException
	 */
	Map<String, FieldDef> getStrategyFieldDef(String strategyName)
			throws StrategyException;

}
