/*
 * Priority of an AsyncEvent; HIGH is its only level.
 */
package com.belremex.common.event;

public enum EventPriority {
	HIGH
}
