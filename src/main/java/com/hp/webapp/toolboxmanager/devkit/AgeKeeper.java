package com.hp.webapp.toolboxmanager.devkit;

/**
An item that expires after MAX_AGE scrubber passes without a refresh.
**/
public class AgeKeeper implements IDevKitConstants {

	private int m_age = 0;

	public void refresh() {
		m_age = 0;
	}

	/** Ages the item by one pass; returns true once it has expired. */
	public boolean age() {
		// With MAX_AGE 5, the sixth call without a refresh is the first to return true.
		return ++m_age > MAX_AGE;
	}
}
