package com.hp.webapp.toolboxmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.toolboxmanager.devkit.Device;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
Sends the requests of a browser, a toolbox and the status client to the web app in Jetty.
**/
public class DeviceRegistryServletTest {

	static {
		// Set before IToolboxManagerConstants loads, since SCRUBBER_INTERVAL is read once at class
		// initialization. A Scrubber built on the defaults then passes every 200 ms, and with
		// MAX_AGE 5 an unrefreshed item expires on the sixth pass, about 1.2 s after start.
		System.setProperty("toolboxmanager.scrubberInterval", "200");
	}

	private Server m_server;
	private WebAppContext m_app;
	private HttpURLConnection m_conn;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which request() reads back from the connector.
		m_server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// Adds annotation scanning to the server's default configurations, ahead of
		// JettyWebXmlConfiguration.
		Configuration.ClassList.setServerDefault(m_server).addBefore(JettyWebXmlConfiguration.class.getName(),
																AnnotationConfiguration.class.getName());
		m_app = new WebAppContext("src/main/webapp", "/ToolboxManager");
		m_server.setHandler(m_app);
		// A fresh server per test, so the registries start empty in each one.
		m_server.start();
	}

	@After
	public void stop() throws Exception {
		m_server.stop();
	}

	/** Sends a GET, or a POST of the body, and returns the response's body; m_conn keeps the rest. */
	private String request(String path, String body) throws Exception {
		m_conn = (HttpURLConnection) new URL("http://127.0.0.1:" + ((ServerConnector) m_server.getConnectors()[0]).getLocalPort()
											+ "/ToolboxManager/" + path).openConnection();
		// Redirects are not followed, so a 302 and its Location header stay visible.
		m_conn.setInstanceFollowRedirects(false);
		// A non-null body, even an empty one, makes this a POST; the query string still carries
		// the parameters.
		if(body != null) {
			m_conn.setDoOutput(true);
			m_conn.setRequestProperty("Content-Type", "text/xml");
			m_conn.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// getInputStream throws for an error status, so from 400 up the body is read from the
		// error stream.
		return new String((m_conn.getResponseCode() < 400 ? m_conn.getInputStream() : m_conn.getErrorStream()).readAllBytes(), "UTF-8");
	}

	/** Posts device info of the toolbox Printers: each device name followed by the address of its client. */
	private int postDevices(String updateType, String... namesAndClients) throws Exception {
		String xml = "<toolbox name=\"Printers\">";
		// Arguments come in pairs of device name and client address, so their count must be even.
		for(int i = 0; i < namesAndClients.length; i += 2) {
			xml += "<device name=\"" + namesAndClients[i] + "\" callBackURL=\"http://toolbox/" + namesAndClients[i]
					+ "\"><client address=\"" + namesAndClients[i + 1] + "\"/></device>";
		}
		request("deviceRegistry?xmlParserType=devInfoType&updateType=" + updateType, xml + "</toolbox>");
		return m_conn.getResponseCode();
	}

	private Map registry(String name) {
		return (Map) m_app.getServletContext().getAttribute(name);
	}

	@Test
	public void testExistenceQuery() throws Exception {
		assertEquals("Connection succeeded.", request("deviceRegistry?Status=1", null));
	}

	@Test
	public void testDeviceInfo() throws Exception {
		assertEquals(200, postDevices("add", "LJ1", "127.0.0.1", "LJ2", "127.0.0.1"));
		assertEquals(200, postDevices("add", "LJ1", "127.0.0.1", "LJ1", "127.0.0.2"));
		Device lj1 = (Device) registry("theDevices").get("LJ1");
		assertEquals(2, registry("theDevices").size());
		assertEquals("http://toolbox/LJ1", lj1.getCallBackURL());
		assertEquals(2, lj1.retClientRef());
		assertEquals(2, ((ClientInfo) registry("theClients").get("127.0.0.1")).getDevices().size());
		assertTrue(registry("theToolboxes").containsKey("Printers"));

		assertEquals(200, postDevices("delete", "LJ1", "127.0.0.1"));
		assertEquals(1, lj1.retClientRef());
		assertFalse(((ClientInfo) registry("theClients").get("127.0.0.1")).getDevices().contains("LJ1"));

		// The unclosed element fails to parse, and the parser message is expected in the response.
		assertTrue(request("deviceRegistry?xmlParserType=devInfoType", "<toolbox>").contains("does not parse"));
		assertEquals(400, m_conn.getResponseCode());
		// A device without a callBackURL is rejected.
		request("deviceRegistry?xmlParserType=devInfoType", "<toolbox name=\"Printers\"><device name=\"LJ3\"/></toolbox>");
		assertEquals(400, m_conn.getResponseCode());
	}

	@Test
	public void testSendingBrowserOn() throws Exception {
		assertTrue(request("deviceRegistry", null).contains("Please wait..."));
		assertTrue(request("deviceRegistry", null).contains("url=/ToolboxManager/deviceRegistry"));
		postDevices("add", "LJ9", "127.0.0.2");
		assertTrue(request("deviceRegistry", null).contains("No device was found."));
		postDevices("add", "LJ1", "127.0.0.1");
		request("deviceRegistry", null);
		// With one device for this client, the browser is sent straight to its callback URL.
		assertEquals(302, m_conn.getResponseCode());
		assertEquals("http://toolbox/LJ1", m_conn.getHeaderField("Location"));
		postDevices("add", "LJ2", "127.0.0.1");
		// With two devices, a page links both instead.
		String page = request("deviceRegistry", null);
		assertTrue(page.contains("href=\"http://toolbox/LJ1\"") && page.contains("href=\"http://toolbox/LJ2\""));
		assertTrue(request("deviceRegistry?launchURL=/next", null).contains("url=/next"));
	}

	@Test
	public void testTeamPage() throws Exception {
		postDevices("add", "LJ1", "127.0.0.1", "LJ2", "127.0.0.1");
		String page = request("deviceRegistry?showteam=true", null);
		assertTrue(page.contains("hptt.jpg") && !page.contains("http://toolbox/LJ1"));
		page = request("deviceRegistry", null);
		assertTrue(!page.contains("hptt.jpg") && page.contains("http://toolbox/LJ1"));
	}

	@Test
	public void testAlertInfo() throws Exception {
		postDevices("add", "LJ1", "127.0.0.1", "LJ9", "127.0.0.2");
		request("deviceRegistry?xmlParserType=alertInfoType&clientName=127.0.0.1",
				"<alertInfo><device name=\"LJ1\"><alert name=\"toner\" value=\"low\"/></device></alertInfo>");
		assertEquals(200, m_conn.getResponseCode());
		assertEquals("low", ((Device) registry("theDevices").get("LJ1")).getAlertInfo().get("toner"));
		// An unknown client name fails the whole post.
		request("deviceRegistry?xmlParserType=alertInfoType&clientName=127.0.0.3", "<alertInfo/>");
		assertEquals(400, m_conn.getResponseCode());
		request("deviceRegistry?xmlParserType=alertInfoType&clientName=127.0.0.1", "<alertInfo><device name=\"LJ9\"/></alertInfo>");
		assertEquals(400, m_conn.getResponseCode());
	}

	@Test
	public void testAlertSettings() throws Exception {
		postDevices("add", "LJ1", "127.0.0.1");
		request("deviceRegistry?xmlParserType=alertSettingsType",
				"<alertSettings><device name=\"LJ1\"><setting name=\"email\" value=\"on\"/></device></alertSettings>");
		assertEquals(200, m_conn.getResponseCode());
		assertEquals("on", ((Device) registry("theDevices").get("LJ1")).getAlertSettings().get("email"));
		request("deviceRegistry?xmlParserType=alertSettingsType", "<alertSettings><device name=\"LJX\"/></alertSettings>");
		assertEquals(400, m_conn.getResponseCode());
	}

	@Test
	public void testTimingDevicesOut() throws Exception {
		postDevices("add", "LJ1", "127.0.0.1", "LJ2", "127.0.0.2");
		request("deviceRegistry?xmlParserType=alertSettingsType",
				"<alertSettings><device name=\"LJ1\"><setting name=\"email\" value=\"on\"/></device></alertSettings>");
		request("statusClientMonitor?TBM_ENUMERATION_CHANGED=127.0.0.2", "");
		Map devices = registry("theDevices");
		Device lj1 = (Device) devices.get("LJ1");
		// Polls every 100 ms, for up to 10 s, until LJ2 is gone.
		for(int i = 0; i < 100 && devices.containsKey("LJ2"); i++) {
			Thread.sleep(100);
		}
		assertFalse(devices.containsKey("LJ2"));
		// LJ1 is expected to stay registered while its stored alert settings are emptied.
		assertTrue(devices.containsKey("LJ1") && lj1.getAlertSettings().isEmpty());
	}

	@Test
	public void testNoDevicesEnumerated() throws Exception {
		// Reports that the status client found no devices.
		request("statusClientMonitor?ENUM_DEVICES_INIT=ENUM_NO_DEVICES", "");
		String page = request("deviceRegistry", null);
		assertTrue(page.contains("No device is configured for this computer.") && page.contains("href=\"deviceRegistry\""));
	}

	@Test
	public void testEnumerationChanged() throws Exception {
		postDevices("add", "LJ1", "127.0.0.1");
		request("statusClientMonitor?TBM_ENUMERATION_CHANGED=127.0.0.1", "");
		// After the enumeration change, this client gets the waiting page again until a fresh post
		// of LJ1 brings the redirect back.
		assertTrue(request("deviceRegistry", null).contains("url=/ToolboxManager/deviceRegistry"));
		postDevices("add", "LJ1", "127.0.0.1");
		request("deviceRegistry", null);
		assertEquals("http://toolbox/LJ1", m_conn.getHeaderField("Location"));
	}
}
