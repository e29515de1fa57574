package com.belremex.common;

import java.util.Date;

/**
 * The system clock, one for the process.
 */
public class Clock {
	/**
	 * Created with the class, so every caller shares this one clock.
	 */
	private static final Clock instance = new Clock();

	private Clock() {
	}

	public static Clock getInstance() {
		return instance;
	}

	public Date now() {
		return new Date();
	}
}
