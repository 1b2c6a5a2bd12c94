package com.hp.webapp.toolboxmanager;

import java.io.InputStream;
import java.util.Map;

/**
Stores the alerts that a client's devices report, in the form
&lt;alertInfo&gt;&lt;device name="LJ4000"&gt;&lt;alert name="toner" value="low"/&gt;&lt;/device&gt;&lt;/alertInfo&gt;,
as each Device's alert info.
**/
public class AlertInfoDevInfoXMLParser extends DeviceInfoXMLParser {

	public AlertInfoDevInfoXMLParser(InputStream in, Map locToolboxes, Map locClients, Map locDevices, String clientName) {
		// An unknown client is reported, not created, so alert info is taken only from a client a
		// toolbox has already listed.
		ClientInfo client = (ClientInfo) locClients.get(clientName);
		if(client == null) {
			m_lastError = "Unknown client: " + clientName;
		} else {
			// Passing this client's device set means only devices registered for this client are
			// updated.
			storeValues(in, locDevices, client.getDevices(), false);
		}
	}
}
