package com.hp.webapp.toolboxmanager.devkit;

/**
Prints diagnostics up to the level that the system property
toolboxmanager.debugLevel sets (default 1: errors only).
**/
public class DebugOutput {

	/**
	 * Read once when the class loads; at the default only level 1 and lower print.
	 */
	private static final int m_level = Integer.getInteger("toolboxmanager.debugLevel", 1).intValue();

	public static void println(String message, int level) {
		if(level <= m_level) {
			System.out.println(message);
		}
	}
}
