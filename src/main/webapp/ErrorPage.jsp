<%@ page import="com.hp.webapp.toolboxmanager.StringFactory" %>
<% StringFactory strings = (StringFactory) session.getAttribute("TMStrings"); %>
<html><body><p><%= strings.getString(request.getParameter("message")) %></p>
<% if("true".equals(request.getParameter("addRefreshLink"))) { %>
<a href="deviceRegistry"><%= strings.getString("res_refresh") %></a>
<% } %>
</body></html>
