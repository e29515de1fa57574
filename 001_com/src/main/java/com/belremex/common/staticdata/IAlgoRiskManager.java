/*
 * Declares one lookup that returns a risk property value for a string key.
 */
package com.belremex.common.staticdata;

public interface IAlgoRiskManager {
	public String getRiskPropertyValue(String key);
}
