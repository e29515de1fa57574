package com.belremex.common.event;

/**
 * An event handled asynchronously, by key and priority.
 */
public class AsyncEvent {
	private String key;
	/**
	 * No getter is shown; the priority stays null until setPriority runs.
	 */
	private EventPriority priority;

	public AsyncEvent() {
	}

	public AsyncEvent(String key) {
		this.key = key;
	}

	public void setPriority(EventPriority priority) {
		this.priority = priority;
	}
}
