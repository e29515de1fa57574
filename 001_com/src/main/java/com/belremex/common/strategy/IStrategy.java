/*
 * An interface with no methods; implementing it requires nothing.
 */
package com.belremex.common.strategy;

public interface IStrategy {
}
