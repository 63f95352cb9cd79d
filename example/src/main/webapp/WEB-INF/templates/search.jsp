<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%-- The search results the search processor left, each with its preview and download link. --%>
<html><head><title>Busca</title></head><body>
<form><input name="s" value="<c:out value='${param.s}'/>"/> <input type="submit" value="Buscar"/></form>
<ul>
<c:forEach var="found" items="${searchResult}">
	<li><img src="${upc:previewImage(pageContext, found.getProperty('id'), '25%')}" alt=""/>
		<a href="${upc:contentURL(found)}">${found.getProperty('name').simpleValue}</a> (${found.channel.name})</li>
</c:forEach>
</ul>
<p><a href="${pageContext.request.contextPath}/app/">Inicio</a></p>
</body></html>
