package com.torvaren.common.analytics.options;

/**
 * Mutable holder for five option sensitivities; any field not assigned reads 0.0.
 */
public class OptionGreeks {

	public double delta;
	public double theta;
	public double rho;
	public double gamma;
	public double vega;
	
	@Override
	public String toString() {
		// Joins each value after its label, in the order delta, theta, rho, gamma, vega.
		String out = "delta-["+delta;
		out += "] theta-[" +theta;
		out += "] rho-[" + rho;
		out += "] gamma-["+ gamma;
		out += "] vega-["+vega;
		return out;
	}
}
