/*
 * Thrown by addElementChangeListener when the listener to register is null.
 */
package com.hp.webapp.toolboxmanager.devkit;

public class ElementChangeListenerException extends Exception {

	public ElementChangeListenerException(String message) {
		super(message);
	}
}
