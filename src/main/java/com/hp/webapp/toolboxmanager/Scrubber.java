package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.AgeKeeper;

import java.util.Iterator;
import java.util.Map;

/**
A recycler: after a delay, once each interval it ages each AgeKeeper among
the map's values and hands each one that has expired to removeItem.
**/
public class Scrubber implements Runnable, IToolboxManagerConstants {

	protected Map m_map;
	protected long m_delay;
	protected long m_interval;
	protected Thread m_scrubThread = null;

	public Scrubber(Map map) {
		this(map, SCRUBBER_DELAY, SCRUBBER_INTERVAL);
	}

	public Scrubber(Map map, long delay, long interval) {
		m_map = map;
		m_delay = delay;
		m_interval = interval;
	}

	public void run() {
		try {
			// An interrupt during either sleep ends the thread for good.
			Thread.sleep(m_delay);
			while(true) {
				// The map stays locked for the whole pass, so writers that lock it wait until the
				// pass ends.
				synchronized(m_map) {
					for(Iterator it = m_map.values().iterator(); it.hasNext();) {
						AgeKeeper item = (AgeKeeper) it.next();
						if(item.age()) {
							// Removal must go through the iterator; an override that should drop
							// the entry still has to call it.remove().
							removeItem(it, item);
						}
					}
				}
				// Sleeping outside the lock lets writers in between passes.
				Thread.sleep(m_interval);
			}
		} catch(InterruptedException intErr) {
		}
	}

	protected void removeItem(Iterator it, AgeKeeper obj) {
		it.remove();
	}
}
