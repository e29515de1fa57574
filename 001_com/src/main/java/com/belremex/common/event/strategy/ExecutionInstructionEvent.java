/*
 * An empty class: no fields or methods, only the default constructor.
 */
package com.belremex.common.event.strategy;

public class ExecutionInstructionEvent {
}
