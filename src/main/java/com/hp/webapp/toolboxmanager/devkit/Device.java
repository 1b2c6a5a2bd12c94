package com.hp.webapp.toolboxmanager.devkit;

import java.util.HashMap;
import java.util.Map;

/**
A device that a toolbox serves, with the number of clients that hold it
and its parsed alert info and alert settings.
**/
public class Device extends AgeKeeper {

	private String m_callBackURL = null;
	/**
	 * Changed by ±1 per client as clients gain or drop this device.
	 */
	private int m_clientRefs = 0;
	private Map m_alertInfo = new HashMap();
	private Map m_alertSettings = new HashMap();

	public String getCallBackURL() {
		return m_callBackURL;
	}

	public void setCallBackURL(String callBackURL) {
		m_callBackURL = callBackURL;
	}

	public int retClientRef() {
		return m_clientRefs;
	}

	public void addClientRef(int change) {
		// No bounds are checked, so each +1 must be paired with a -1 for the count to hold.
		m_clientRefs += change;
	}

	public Map getAlertInfo() {
		return m_alertInfo;
	}

	public Map getAlertSettings() {
		return m_alertSettings;
	}

	/** Drops the parsed alert info and alert settings. */
	public void ParseUnload() {
		m_alertInfo.clear();
		m_alertSettings.clear();
	}
}
