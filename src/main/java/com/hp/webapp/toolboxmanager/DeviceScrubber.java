package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.AgeKeeper;
import com.hp.webapp.toolboxmanager.devkit.Device;
import com.hp.webapp.toolboxmanager.devkit.LogFile;

import java.util.Iterator;
import java.util.Map;

/**
This class inherits from the Scrubber class, which itself is a recycler that
operates on a separate thread.  It is specialized to handle the case where a
device is timed out: the device is removed only when no clients refer to it,
otherwise its parsed data is unloaded.
**/
public class DeviceScrubber extends Scrubber {

	protected Map m_container = null;

	protected Device m_theDevice = null;		//Device currently being checked for removal

	protected int m_refs; // Number of client references to the device. 


    /**
     * constructor
     * @param map the map of item to be checked for removal
     */
    public DeviceScrubber(Map map) {
    	super(map);
		m_container = map;

    }

    /**
     * constructor
     * @param map the map of item to be checked for removal
     * @param del the delay before starting the scrubber thread
     * @param intrvl the time interval between each pass of the scrubber thread
     */
    public DeviceScrubber(Map map, long del, long intrvl) {
    	super(map, del, intrvl);
		m_container = map;
    }
    
    /**
     * starts the scrubbing operation by running the thread,
     * unless it is already running
     */
    public void start() {
    	// Calling start again does nothing once the thread exists, so at most one thread runs per
    	// scrubber.
    	if (m_scrubThread == null) {
    		m_scrubThread = new Thread(this, "DeviceScrubber");
			m_scrubThread.start();


		}

    }
    /**
     *override the removeItem method in scrubber
     *remove the device from the map if no clients refer to it,
     *otherwise unload its parsed data
     */
    protected void removeItem(Iterator it, AgeKeeper obj) {
		try {
			m_theDevice = (Device) obj;
		} catch (ClassCastException cce) {
			// A non-Device entry is only logged.
			System.out.println(cce.toString() + "in DeviceScrubber removeItem method");
			LogFile.msg("DeviceScrubber: removeItem: " + cce.toString() );
		}
		
		if (m_theDevice != null) {
			// A timed-out device leaves the map only when no clients refer to it. Referenced
			// devices stay, but their parsed data is unloaded.
			m_refs = m_theDevice.retClientRef();
			if (m_refs == 0) {
				// Removal goes through the scrubber's iterator, so its pass over the map stays
				// valid.
				it.remove();
			} else {
				m_theDevice.ParseUnload(); 
			}
		}
	}
}
