/*
 * Registers toolbox device posts in three shared maps: toolbox name to a Set of device names,
 * client address to ClientInfo, and device name to Device. The public constructor links or unlinks
 * clients and devices, and keeps each Device's client count equal to the number of clients whose
 * device set holds it. Subclasses use the protected constructor and call storeValues to fill a
 * Device's alert info or settings. Bad input throws nothing; the last problem is kept as text for
 * getLastError.
 */
package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.Device;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
Registers the devices that a toolbox posts, in this form:
<pre>
&lt;toolbox name="Printers"&gt;
	&lt;device name="LJ4000" callBackURL="http://host/Printers/home?device=LJ4000"&gt;
		&lt;client address="127.0.0.1"/&gt;
	&lt;/device&gt;
&lt;/toolbox&gt;
</pre>
With the update type delete, the devices are taken from the listed clients instead.
**/
public class DeviceInfoXMLParser implements IDevInfoConstants {

	/**
	 * Text of the most recent problem, or null if none; a later problem overwrites an earlier one.
	 */
	protected String m_lastError = null;

	/**
	 * For subclasses, which do their own parsing and report through m_lastError.
	 */
	protected DeviceInfoXMLParser() {
	}

	public DeviceInfoXMLParser(InputStream in, Map locToolboxes, Map locClients, Map locDevices, String updateType) {
		Element toolbox = parse(in);
		if(toolbox == null) {
			return;
		}
		boolean delete = "delete".equals(updateType);
		Set toolboxDevices = (Set) locToolboxes.get(toolbox.getAttribute("name"));
		if(toolboxDevices == null) {
			toolboxDevices = new HashSet();
			locToolboxes.put(toolbox.getAttribute("name"), toolboxDevices);
		}
		NodeList devices = toolbox.getElementsByTagName("device");
		// The whole update holds the locDevices lock, so other code synchronizing on that map
		// never sees a half-applied post.
		synchronized(locDevices) {
			for(int i = 0; i < devices.getLength(); i++) {
				Element devElem = (Element) devices.item(i);
				String name = devElem.getAttribute("name");
				String callBackURL = devElem.getAttribute("callBackURL");
				// A bad device is skipped and the rest are still processed; a delete needs only
				// the name.
				if(name.length() == 0 || (!delete && callBackURL.length() == 0)) {
					m_lastError = "A device needs a name and a callBackURL";
					continue;
				}
				Device device = (Device) locDevices.get(name);
				if(!delete) {
					if(device == null) {
						device = new Device();
						locDevices.put(name, device);
					}
					device.setCallBackURL(callBackURL);
					// Sets the device's age back to 0, restarting its count toward MAX_AGE.
					device.refresh();
					toolboxDevices.add(name);
				}
				NodeList clients = devElem.getElementsByTagName("client");
				for(int j = 0; j < clients.getLength(); j++) {
					String address = ((Element) clients.item(j)).getAttribute("address");
					ClientInfo client = (ClientInfo) locClients.get(address);
					if(client == null) {
						client = new ClientInfo(locDevices);
						locClients.put(address, client);
					}
					if(delete ? client.getDevices().remove(name) : client.getDevices().add(name)) {
						device.addClientRef(delete ? -1 : 1);
					}
				}
			}
		}
	}

	public String getLastError() {
		return m_lastError;
	}

	protected Element parse(InputStream in) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch(Exception parseErr) {
			m_lastError = "The XML does not parse: " + parseErr.getMessage();
			return null;
		}
	}

	/**
	* Stores the name and value of each element in each device element, as in
	* &lt;device name="LJ4000"&gt;&lt;alert name="toner" value="low"/&gt;&lt;/device&gt;,
	* in that Device's alert settings or alert info; deviceNames, unless null, limits the devices.
	*/
	protected void storeValues(InputStream in, Map locDevices, Set deviceNames, boolean settings) {
		Element root = parse(in);
		if(root == null) {
			return;
		}
		NodeList devices = root.getElementsByTagName("device");
		synchronized(locDevices) {
			for(int i = 0; i < devices.getLength(); i++) {
				Element devElem = (Element) devices.item(i);
				String name = devElem.getAttribute("name");
				Device device = (Device) locDevices.get(name);
				// A non-null deviceNames limits updates to that client's devices; a name outside
				// it is reported as unknown, like an unregistered one.
				if(device == null || (deviceNames != null && !deviceNames.contains(name))) {
					m_lastError = "Unknown device: " + name;
					continue;
				}
				Map values = settings ? device.getAlertSettings() : device.getAlertInfo();
				// "*" matches every descendant element at any depth, in document order, so a later
				// element with the same name overwrites an earlier value.
				NodeList items = devElem.getElementsByTagName("*");
				for(int j = 0; j < items.getLength(); j++) {
					Element item = (Element) items.item(j);
					values.put(item.getAttribute("name"), item.getAttribute("value"));
				}
			}
		}
	}
}
