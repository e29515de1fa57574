/*
 * Declares one callback, onTime, which receives the Date of a trigger.
 */
package com.belremex.common;

import java.util.Date;

public interface IClockListener {
	public void onTime(Date trigger);
}
