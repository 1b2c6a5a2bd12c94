package com.hp.webapp.toolboxmanager.devkit;

/**
The new value of an element that the status client reports.
**/
public class ElementChangeEvent {

	private String m_elemName;
	/**
	 * Typed Object, though the monitor passes the parameter's String.
	 */
	private Object m_newValue;

	public ElementChangeEvent(String elemName, Object newValue) {
		m_elemName = elemName;
		m_newValue = newValue;
	}

	public String getElemName() {
		return m_elemName;
	}

	public Object getNewValue() {
		return m_newValue;
	}
}
