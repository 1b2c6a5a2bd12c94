<%@ page import="java.util.*,com.hp.webapp.toolboxmanager.*" %>
<%@ taglib uri="/WEB-INF/hpbttp.tld" prefix="hp" %>
<hp:hpbttp><%
	StringFactory strings = (StringFactory) session.getAttribute("TMStrings");
	ClientInfo client = (ClientInfo) ((Map) application.getAttribute("theClients")).get(request.getRemoteAddr());
%><html><body>
<% if(client == null || client.getDevices().isEmpty()) { %>
<p><%= strings.getString("res_no_device_found") %></p>
<% } else { %>
<p><%= strings.getString("res_select_device") %></p>
<ul>
<% for(Iterator it = client.getDevices().iterator(); it.hasNext();) { String name = (String) it.next(); %>
<li><a href="<%= client.getDevice(name).getCallBackURL() %>"><%= name %></a></li>
<% } %>
</ul>
<% } %>
</body></html>
</hp:hpbttp>
