/*
 * An empty class: no fields or methods, only the default constructor.
 */
package com.belremex.common.strategy;

public class ExecutionInstruction {
}
