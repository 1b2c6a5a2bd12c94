/*
 * Callback that TBM_StatusClientMonitor.doPost calls once per posted element the listener
 * registered for.
 */
package com.hp.webapp.toolboxmanager.devkit;

public interface ElementChangeListener {

	public void elementChange(ElementChangeEvent elementChangeEvent);
}
