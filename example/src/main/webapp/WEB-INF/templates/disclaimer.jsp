<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%-- The disclaimer before an adult node. --%>
<html><head><title>Aviso</title></head><body>
<p>Conteudo para maiores de 18 anos.</p>
<p><a href="?e=yes">Entrar</a> | <a href="${pageContext.request.contextPath}/app/">Voltar</a></p>
</body></html>
