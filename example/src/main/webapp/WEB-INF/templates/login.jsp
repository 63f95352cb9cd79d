<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="upc" uri="urn:com.daldetix.upc:functions" %>
<%-- SMS login: the number to send the access link to, and the login processor's message. --%>
<html><head><title>Entrar</title></head><body>
<p>${login_message}</p>
<form>DDD <input name="ddd" size="2"/> Celular <input name="phone" size="9"/> <input type="submit" value="Enviar"/></form>
</body></html>
