/*
 * Kinds of report that the downstream listener's onOrder receives, from NEW to REJECTED.
 */
package com.belremex.common.type;

public enum ExecType {
	NEW, PARTIALLY_FILLED, FILLED, CANCELED, REPLACE, REJECTED
}
