<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%-- The loaded applications, each with a link that reloads it from the database. --%>
<html><head><title>Aplicacoes</title></head><body>
<ul>
<c:forEach var="app" items="${applications}">
	<li>${app.identifier} (id ${app.id}, tipo ${app.typeId})
		<a href="?c=reload&amp;i=${app.identifier}">recarregar</a></li>
</c:forEach>
</ul>
</body></html>
