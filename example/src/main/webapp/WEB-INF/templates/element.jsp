<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%-- One channel element: its preview and, when the device supports it, its download link. --%>
<html><head><title>${element.getProperty('name').simpleValue}</title></head><body>
<c:if test="${not empty element}">
	<h1>${element.getProperty('name').simpleValue}</h1>
	<p>${element.getProperty('description').simpleValue}</p>
	<img src="${upc:previewImage(pageContext, element.getProperty('id'), '100%')}" alt=""/>
	<c:if test="${upc:channelElementSupported(pageContext, element)}">
		<p><a href="${upc:contentURL(element)}">Baixar</a></p>
	</c:if>
</c:if>
<p><a href="${pageContext.request.contextPath}/app/">Inicio</a></p>
</body></html>
