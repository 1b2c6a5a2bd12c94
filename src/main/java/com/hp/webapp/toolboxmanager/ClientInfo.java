package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.Device;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
A client computer: the names of the devices it uses.
**/
public class ClientInfo {

	private Map m_theDevices;

	/** Device names; clear() also takes this client from each device's count. */
	private Set m_devices = new HashSet() {
		public void clear() {
			for(Iterator it = iterator(); it.hasNext();) {
				// Names whose device is no longer in the map are skipped, so no count is touched
				// for them.
				Device device = getDevice((String) it.next());
				if(device != null) {
					device.addClientRef(-1);
				}
			}
			// The set is emptied only after the loop, since the loop needs the names to find the
			// devices.
			super.clear();
		}
	};

	public ClientInfo(Map theDevices) {
		m_theDevices = theDevices;
	}

	public Set getDevices() {
		return m_devices;
	}

	public Device getDevice(String name) {
		return (Device) m_theDevices.get(name);
	}
}
