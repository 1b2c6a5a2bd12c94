package com.hp.webapp.toolboxmanager;

import java.io.InputStream;
import java.util.Map;

/**
Stores alert settings, in the form
&lt;alertSettings&gt;&lt;device name="LJ4000"&gt;&lt;setting name="email" value="on"/&gt;&lt;/device&gt;&lt;/alertSettings&gt;,
as each Device's alert settings.
**/
public class AlertSettingsXMLParser extends DeviceInfoXMLParser {

	public AlertSettingsXMLParser(InputStream in, Map locToolboxes, Map locClients, Map locDevices) {
		// No name limit here: any registered device may take settings, whatever client it belongs
		// to.
		storeValues(in, locDevices, null, true);
	}
}
