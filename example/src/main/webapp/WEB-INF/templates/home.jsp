<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%@ taglib prefix="portal" uri="urn:com.daldetix.portal:functions" %>
<%-- The channels of the node: those the device supports, filtered, each element with its preview
     and a link to its page; a channel without content types (the database feed) as plain text. --%>
<c:set var="app" value="${pageContext.request.contextPath}/app/"/>
<html><head><title>Portal</title></head><body>
<c:if test="${not empty sessionScope.user_bean.phoneNumber}"><p>${sessionScope.user_bean.phoneNumber} (${sessionScope.user_bean.carrier.name})</p></c:if>
<form action="${app}search/"><input name="s"/> <input type="submit" value="Buscar"/>
	<a href="${pageContext.request.contextPath}/${upc:searchURL(node.getProperty('search'), 'praia', 'app')}">praia</a></form>
<c:forEach var="property" items="${node.propertiesList}">
	<c:if test="${property.channel}">
		<c:choose>
			<c:when test="${upc:channelSupported(pageContext, property)}">
				<h2>${property.channelId}</h2>
				<ul>
				<c:forEach var="element" items="${upc:filteredChannel(pageContext, property).elements}">
					<li><img src="${upc:previewImage(pageContext, element.getProperty('id'), '25%')}" alt=""/>
						<a href="${portal:channelElementURL(property, element)}">${element.getProperty('name').simpleValue}</a>
						(${upc:resourceTypeName(element.getProperty('resourceType').simpleValue)})</li>
				</c:forEach>
				</ul>
			</c:when>
			<c:when test="${not empty portal:channel(property) and empty portal:channel(property).properties['channelType']}">
				<h2>${property.channelId}</h2>
				<ul>
				<c:forEach var="element" items="${portal:channel(property).elements}">
					<li>${element.getProperty('name').simpleValue}: ${element.getProperty('value').simpleValue}</li>
				</c:forEach>
				</ul>
			</c:when>
		</c:choose>
	</c:if>
</c:forEach>
<p><a href="${app}info/?mt=contact">Contato</a> | <a href="${app}info/?mt=use_terms">Termos</a>
	| <a href="${app}info/?mt=privacy">Privacidade</a> | <a href="${app}login/">Entrar</a></p>
</body></html>
