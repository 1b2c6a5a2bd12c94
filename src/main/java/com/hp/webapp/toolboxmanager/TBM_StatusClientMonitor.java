/*
 * Servlet that hands status client posts to listeners keyed by element name. init publishes the
 * servlet in the servlet context under a fixed key. Other code registers listeners there for sets
 * of names, and doPost turns each posted parameter into an ElementChangeEvent for that name's
 * listeners.
 */
package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.ElementChangeEvent;
import com.hp.webapp.toolboxmanager.devkit.ElementChangeListener;
import com.hp.webapp.toolboxmanager.devkit.ElementChangeListenerException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
Takes the element values that the status client posts as request parameters
(ENUM_DEVICES_INIT=ENUM_NO_DEVICES) and tells the listeners registered for each element.
**/
public class TBM_StatusClientMonitor extends HttpServlet {

	/**
	 * Element name to a CopyOnWriteArrayList of listeners, so doPost can iterate while lists
	 * change.
	 */
	private Map m_listeners = new Hashtable();

	public void init() {
		getServletContext().setAttribute("TBM_StatusClientMonitorObject", this);
	}

	/**
	 * Synchronized so two callers cannot both create a list for a new name; a listener added twice
	 * is called twice.
	 */
	public synchronized void addElementChangeListener(ElementChangeListener listener, Set elementNames)
											throws ElementChangeListenerException {
		if(listener == null) {
			throw new ElementChangeListenerException("No listener to register");
		}
		for(Iterator it = elementNames.iterator(); it.hasNext();) {
			String name = (String) it.next();
			if(!m_listeners.containsKey(name)) {
				m_listeners.put(name, new CopyOnWriteArrayList());
			}
			((List) m_listeners.get(name)).add(listener);
		}
	}

	public void removeElementChangeListener(ElementChangeListener listener, Set elementNames) {
		for(Iterator it = elementNames.iterator(); it.hasNext();) {
			List listeners = (List) m_listeners.get(it.next());
			if(listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Each event carries only the first value of its parameter, and the response is left empty.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		for(Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			List listeners = (List) m_listeners.get(name);
			if(listeners != null) {
				ElementChangeEvent event = new ElementChangeEvent(name, request.getParameter(name));
				for(Iterator it = listeners.iterator(); it.hasNext();) {
					((ElementChangeListener) it.next()).elementChange(event);
				}
			}
		}
	}
}
