<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%-- The message the processors left in the session. --%>
<html><head><title>${sessionScope.message_title}</title></head><body>
<h1>${sessionScope.message_title}</h1>
<p>${sessionScope.message_text}</p>
<p><a href="${pageContext.request.contextPath}/app/">Inicio</a></p>
</body></html>
