package com.hp.webapp.toolboxmanager.devkit;

/**
 * AgeKeeper gets MAX_AGE by implementing this interface.
 */
public interface IDevKitConstants {

	/** Scrubber passes without a refresh after which an AgeKeeper has expired. */
	public static final int MAX_AGE = 5;
}
