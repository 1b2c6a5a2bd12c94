<%@ page import="com.hp.webapp.toolboxmanager.StringFactory" %>
<% StringFactory strings = (StringFactory) session.getAttribute("TMStrings"); %>
<html><head><meta http-equiv="refresh" content="3;url=<%= request.getAttribute("destinationRequest") %>"></head>
<body><p><%= strings.getString("res_please_wait") %></p></body></html>
