package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.DebugOutput;
import com.hp.webapp.toolboxmanager.devkit.ElementChangeEvent;
import com.hp.webapp.toolboxmanager.devkit.ElementChangeListener;
import com.hp.webapp.toolboxmanager.devkit.ElementChangeListenerException;
import com.hp.webapp.toolboxmanager.devkit.IDevKitConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
This is the Device Registry servlet. It keeps the Toolboxes, Devices, and Clients
registries and forwards requesting clients to the toolbox of their device, to the
device selection page, or to an error page.

The servlet also accepts device update requests in the form of request
parameters and XML text data.  These requests are handed to the device info,
alert info, and alert settings parsers.
**/

public class DeviceRegistryServlet extends HttpServlet implements IDevInfoConstants, IHWEPConstants, 
																IDevKitConstants, IToolboxManagerConstants, ElementChangeListener {

	private ServletContext m_theContext = null;
	private TBM_StatusClientMonitor m_statusClientMonitor = null;
	private String m_devicesEnumerated = null;
	private boolean m_enumerationChanging = false;

   /**
	* Initializes the servlet and creates the Toolboxes, Devices, and Clients Maps.  
     */
	public void init() throws ServletException {
		// Later code casts these attributes to Map with no null check, so all three must exist
		// before any request is served.
		m_theContext = getServletContext();
		m_theContext.setAttribute("theToolboxes", new HashMap());
		m_theContext.setAttribute("theDevices", new HashMap());
		m_theContext.setAttribute("theClients", new HashMap());
		m_theContext.setAttribute("contextRoot", getContextRoot());
		// If no monitor is stored under this name, nothing is registered and m_devicesEnumerated
		// stays null. Clients with no devices then never reach the no-device error page.
		m_statusClientMonitor = (TBM_StatusClientMonitor) m_theContext.getAttribute("TBM_StatusClientMonitorObject");
		registerForEnumDeviceInit();
		m_enumerationChanging = false;
		// The scrubber gets the same devices Map instance that doPost hands to the parsers, so it
		// sees entries they add.
		new DeviceScrubber((Map) m_theContext.getAttribute("theDevices"), SCRUBBER_DELAY, SCRUBBER_INTERVAL).start();
	}

	private void registerForEnumDeviceInit() throws ServletException {
		if(m_statusClientMonitor !=null) {
			Set elementNames = new HashSet();
			elementNames.add("ENUM_DEVICES_INIT");
			elementNames.add("TBM_ENUMERATION_CHANGED");
			try {
				m_statusClientMonitor.addElementChangeListener(this, elementNames);
			} catch (ElementChangeListenerException listenerErr) {
				throw new ServletException(listenerErr);
			}
		}
	}

	/**
	 * This uses the same monitor as doGet and doPost, so the two flags never change partway
	 * through a request.
	 */
	public synchronized void elementChange(ElementChangeEvent elementChangeEvent) {
		if(elementChangeEvent.getElemName().equals("ENUM_DEVICES_INIT")) {
			m_devicesEnumerated = (String)elementChangeEvent.getNewValue();
			Set elementNames = new HashSet();
			elementNames.add("ENUM_DEVICES_INIT");
			// ENUM_DEVICES_INIT is wanted only once, so only that name is dropped after the first
			// value. TBM_ENUMERATION_CHANGED stays registered.
			m_statusClientMonitor.removeElementChangeListener(this, elementNames);
		} else if(elementChangeEvent.getElemName().equals("TBM_ENUMERATION_CHANGED")) {
			// While this is true, doGet keeps sending device-less clients to the wait page. It is
			// cleared when a client has exactly one device, or when a request is forwarded without
			// a launchURL.
			m_enumerationChanging = true;
			String newIPAddr = (String)elementChangeEvent.getNewValue();
			Map locClients = (Map) m_theContext.getAttribute("theClients");
			// The new value is used as the client's address key. Clearing its devices makes
			// getNumDevices return 0 until the devices are registered again.
			ClientInfo theClient = (ClientInfo)locClients.get(newIPAddr);
			if(theClient != null) {
				theClient.getDevices().clear();
			}
		}
	 }

   /**
	* Gets the context root of the TBM webapp from the ServletContext.
	* 
	* @return String containing context root
     */
	private String getContextRoot() {
		String contextRoot = null;
		try {
			URL contextRootURL = m_theContext.getResource("/");
			String contextRootPath = contextRootURL.getPath();
			// The last non-empty path segment is returned with a leading slash. For example,
			// "/srv/webapps/ToolboxManager/" has four tokens and gives "/ToolboxManager". A path
			// with no segments, such as "/", skips the loop and returns null.
			StringTokenizer st = new StringTokenizer(contextRootPath,"/");
			int totalTokens = st.countTokens();
			int pathCount=0;
			String retString = null;
			while(st.hasMoreTokens()) {
				pathCount++;
				if(pathCount == totalTokens) {
					retString = st.nextToken();
					contextRoot = "/" + retString;
					return contextRoot;
				} else {
					st.nextToken();
				}
			}
		} catch(MalformedURLException malEx) {
			
		}
		return null;
	}
	
   /**
	* Answers status queries, or forwards the client to the device selection,
	* error, or wait page, or redirects it to the toolbox of its only device.
     */
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		try {
			setStringFactory(request);			
			// This is the target when a client has more than one device, or has none and no wait
			// or error applies.
			String rtnURL = "/DevSelect.jsp"; 
			String statusTest = request.getParameter("Status");
			String launchURL = request.getParameter("launchURL");
			// Any Status value, even an empty one, is treated as an existence probe.
			// setStringFactory has already run, so the probe still gets a session.
			if(statusTest != null) {
				//Requester has queried the DeviceRegistryServlet for its existence
				DebugOutput.println("-> DeviceRegistryServlet: doGet(): queried for existence of ToolboxManager webapp",
																							5);
				ServletOutputStream sOut = response.getOutputStream();
				sOut.print("Connection succeeded.");
			} else {
				String remoteAddr =request.getRemoteAddr();
				Integer numDevices = getNumDevices(remoteAddr);			
				DebugOutput.println("-> DeviceRegistryServlet: doGet(): client address = " + remoteAddr +
								", number of devices = " + numDevices.toString(), 5);
				// Zero devices leads to one of three pages. The error page is used only when
				// enumeration has reported something other than ENUM_DEVICES_EXIST and is not
				// changing. The wait page is used while toolboxes are incomplete. Otherwise the
				// device selection page is used.
				if(numDevices.intValue()==0) {
					if(m_devicesEnumerated!=null && !m_devicesEnumerated.equals("ENUM_DEVICES_EXIST") &&
						!m_enumerationChanging) {
						//No devices for this client and no configured devices.
						rtnURL="/ErrorPage.jsp?param=nouse" + "&" +
							"message" + "=" + "res_err_no_device" +
							"&" + "addRefreshLink" + "=true";
					} else {
						//No devices for this client yet; wait while the toolboxes are still being set up.
						Integer toolboxKeyCount = ToolboxUtilities.getToolboxCount(null);
						Map locToolboxes = (Map) m_theContext.getAttribute("theToolboxes");			
						// Waiting stops once the registered toolbox count equals the count from
						// ToolboxUtilities. The request then falls through to /DevSelect.jsp.
						if(locToolboxes.keySet().size() != toolboxKeyCount.intValue() ||
							 m_enumerationChanging) {
							if(launchURL==null) {
								// This defaults the wait target to this servlet's own path.
								launchURL ="/ToolboxManager/deviceRegistry";
							}
						}
					}
				} else if (numDevices.intValue() == 1) {
					// if there is only one device, then we want to redirect 
					m_enumerationChanging = false;
					// If a launchURL is supplied, a single-device client goes to the wait page
					// instead of being redirected.
					if ( launchURL == null ) {
						// redirect to the toolbox homepage of the device
						response.sendRedirect(getToolboxHomepage(remoteAddr));
						return;
					}
				}
				if(launchURL != null) {
					rtnURL = "/PleaseWait.jsp";
					request.setAttribute("destinationRequest", launchURL);
				} else {
					m_enumerationChanging = false;
				}
				RequestDispatcher dispatcher = request.getRequestDispatcher(rtnURL);
				dispatcher.forward(request, response);
			}
		} catch(ServletException servErr) {
			DebugOutput.println("DeviceRegistryServlet: doGet(): ServletException: " + servErr.toString(), 1);
			throw servErr;
		} catch (IOException ioErr) {
			DebugOutput.println("DeviceRegistryServlet: doGet(): IOException: " + ioErr.toString(), 1);
			throw ioErr;
		} catch (Exception excep) {
			DebugOutput.println("DeviceRegistryServlet: doGet(): Exception: " + excep.toString(), 1);
			// Unexpected exceptions are logged at level 1 and rethrown wrapped, so callers only
			// see ServletException or IOException.
			throw new ServletException(excep);
		}
	}

	protected void setStringFactory(HttpServletRequest request) {
		StringFactory TMStrings = null;
		String name = "TMStrings";
		TMStrings = (StringFactory) request.getSession().getAttribute(name);
		verifyStringFactory(request, TMStrings, name);
	}
	
	private void verifyStringFactory(HttpServletRequest request, StringFactory stringFactory, String name) {
		try {
			// One factory is cached per session and rebuilt when the request locale's country or
			// language differs. Failures are only logged, so the request goes on.
			if( stringFactory == null ) {
				stringFactory = new StringFactory(name, request.getLocale());
				request.getSession().setAttribute(name, stringFactory);
			} else if((request.getLocale().getCountry() !=  stringFactory.getCountry()) || 
					 (request.getLocale().getLanguage() != stringFactory.getLanguage())) {
				stringFactory = new StringFactory(name, request.getLocale());
				request.getSession().removeAttribute(name);
				request.getSession().setAttribute(name, stringFactory);
			}	
		} catch(Exception e) {
			DebugOutput.println("DeviceRegistryServlet: verifyStringFactory(): " + e.toString(), 3);
		}		
	}

	private Integer getNumDevices(String remoteAddr) {
		Integer numDevices;
		Map locClients = (Map) m_theContext.getAttribute("theClients");
		ClientInfo theClient = (ClientInfo)locClients.get(remoteAddr);
		if(theClient == null) {
			// An unknown client address counts as zero devices.
			numDevices = new Integer(0);
		} else {
			numDevices = new Integer(theClient.getDevices().size());
		}
		return numDevices;
	}
	
	private String getToolboxHomepage(String remoteAddr) {
		Map locClients = (Map) m_theContext.getAttribute("theClients");
		ClientInfo theClient = (ClientInfo)locClients.get(remoteAddr);
		
		// This requires the client to have at least one device. doGet calls it only when the count
		// is exactly 1, so next() returns that device's key.
		return theClient.getDevice((String) theClient.getDevices().iterator().next() ).getCallBackURL();		
	}
		
	/**
	* Handles POST requests carrying an XML document body.
	* The request parameter xmlParserType determines the content of the included
	* XML document body.
	* <br /><br />
	* Valid parameters are: xmlParserType=devInfoType, xmlParserType=alertInfoType, xmlParserType=alertSettingsType <br />
	* Other values are ignored.
	* <br />
	* @param request The request object for this servlet
	* @param response The response to this post
	* @exception ServletException
	* @exception IOException
    */
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) 
									throws ServletException, IOException {
		Map locToolboxes = (Map) m_theContext.getAttribute("theToolboxes");
		Map locClients = (Map) m_theContext.getAttribute("theClients");
		Map locDevices = (Map) m_theContext.getAttribute("theDevices");
		ServletInputStream servIn = request.getInputStream();
		DebugOutput.println("-> DeviceRegistryServlet: doPost(): current number of toolboxes = " + locToolboxes.size(),
																							4);
		DebugOutput.println("-> DeviceRegistryServlet: doPost(): current number of clients = " + locClients.size(),
																							4);
		DebugOutput.println("-> DeviceRegistryServlet: doPost(): current number of devices = " + locDevices.size(),
																							4);
		
		// A missing or unknown xmlParserType leaves the body unread and writes nothing to the
		// response.
		String parserType = request.getParameter("xmlParserType");
		if(parserType != null && parserType.equals("devInfoType")) {
			//Device/Toolbox meta-information
			handleDeviceInfo(servIn, locToolboxes, locClients, locDevices, request, response);
		} else if(parserType !=null && parserType.equals("alertInfoType")) {
			//Information for the Alerts tool (note that this is NOT a tool specific servlet...)
			handleAlertInfo(servIn, locToolboxes, locClients, locDevices, request, response);
		} else if (parserType !=null && parserType.equals("alertSettingsType")) {
			handleAlertSettings(servIn, locToolboxes, locClients, locDevices, request, response);
		}
	}
	
	protected void handleDeviceInfo(ServletInputStream servIn, Map locToolboxes, Map locClients, Map locDevices,
								HttpServletRequest request, HttpServletResponse response) 
								throws IOException, ServletException {

		String updateType = request.getParameter("updateType");
		DeviceInfoXMLParser devInfoParser = new DeviceInfoXMLParser(servIn, locToolboxes, locClients, locDevices, updateType);
		// Parsing happens in the constructor. A non-null last error answers 400 with that message.
		String errorMsg = devInfoParser.getLastError();
	
		if(errorMsg != null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, errorMsg);
			response.getWriter().write(errorMsg);
		}
	}
	
	protected void handleAlertInfo(ServletInputStream servIn, Map locToolboxes, Map locClients, Map locDevices,
								HttpServletRequest request, HttpServletResponse response) 
								throws IOException, ServletException {

		String clientName = request.getParameter("clientName");
		AlertInfoDevInfoXMLParser alertInfoParser = new AlertInfoDevInfoXMLParser(servIn, locToolboxes, locClients, locDevices, clientName);
		String errorMsg = alertInfoParser.getLastError();
	
		if(errorMsg != null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, errorMsg);
			response.getWriter().write(errorMsg);
			return;
		}
		// This flag is set only after alert info parses without error.
		m_theContext.setAttribute("alertInfoInitialized", "true");
	}
	
	protected void handleAlertSettings(ServletInputStream servIn, Map locToolboxes, Map locClients, Map locDevices,
								HttpServletRequest request, HttpServletResponse response) 
								throws IOException, ServletException {
		AlertSettingsXMLParser alertSettingsParser = new AlertSettingsXMLParser(servIn, locToolboxes, locClients, locDevices);
		String errorMsg = alertSettingsParser.getLastError();
		
	
		if(errorMsg != null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, errorMsg);
			response.getWriter().write(errorMsg);
			return;
		}
		// This flag is set only after alert settings parse without error.
		m_theContext.setAttribute("alertSettingsInitialized", "true");
	}
}
