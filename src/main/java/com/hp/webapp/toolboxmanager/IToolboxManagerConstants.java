package com.hp.webapp.toolboxmanager;

public interface IToolboxManagerConstants {

	/** Milliseconds between the device scrubber's passes (system property toolboxmanager.scrubberInterval), and before the first. */
	public static final long SCRUBBER_INTERVAL = Long.getLong("toolboxmanager.scrubberInterval", 60000).longValue();
	/**
	 * The first pass waits one full interval, so it follows the same property.
	 */
	public static final long SCRUBBER_DELAY = SCRUBBER_INTERVAL;
}
