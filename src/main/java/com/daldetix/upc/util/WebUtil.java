package com.daldetix.upc.util;

import com.daldetix.commons.http.HttpClientTimeout;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.ApplicationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Class: WebUtil
 * Profile: classe de utilidades para web
 */
public class WebUtil {

    public static final String IDENTIFIER_PROPERTY = "identifier";
    private static Logger log = Logger.getLogger("util");

    /**
     * Chamado uma URL e retorna a resposta como string.
     */
    public static String doGet(String sUrl) {
        Date       antes      = new Date();
        StringBuilder sbResposta = new StringBuilder();
        log.info("Chamando url: " + sUrl);
        try {
            // Timeout of 120000 ms, that is 2 minutes.
            HttpClientTimeout http = new HttpClientTimeout(sUrl, 120000);
            sbResposta = http.execute();
            Date depois = new Date();
            log.debug("Resposta(" + (depois.getTime() - antes.getTime()) + " ms) da url " + sUrl + ": " + sbResposta.toString());
            return sbResposta.toString();
        } catch (Exception e) {
            log.error("Erro ao chamar API: " + e.getMessage());
            if (log.isDebugEnabled()) {
                log.error("Erro ao chamar API: ", e);
            }
            // Failures come back as text starting with "ERRO>", not as an exception; CarrierUtils
            // takes any non-empty reply as a carrier id.
            return "ERRO> ao chamar url " + sUrl + ": " + e.getMessage();
        }
    }

    /**
     * Retorna a aplicacao desta requisicao
     */
    public static Application getApplication(HttpServletRequest request) {
        // The application is found from the "identifier" property of the "node" tree on the
        // request; null if either is missing.
        Tree     tree     = (Tree) request.getAttribute("node");
        if (tree == null) {
            return null;
        }
        Property property = tree.getProperty(IDENTIFIER_PROPERTY);
        if (property == null) {
            return null;
        }
        // Returns whatever the manager gives for the identifier, which may be null.
        return ApplicationManager.getInstance().getApplication(property.getSimpleValue());
    }

    /**
     * Retorna o identificador da aplicacao desta requisicao
     */
    public static String getIdentifier(HttpServletRequest request) {
        Tree     tree     = (Tree) request.getAttribute("node");
        if (tree == null) {
            return null;
        }
        Property property = tree.getProperty(IDENTIFIER_PROPERTY);
        if (property == null) {
            return null;
        }
        return property.getSimpleValue();
    }

    /**
     * Efetua um get para a URL informada e retorna o codigo http recebido.
     *
     * Obs. o user agent utilizado eh o default
     *
     * @param urlAddr endereco da URL
     * @return codigo http
     * @throws Exception
     */
    public static int getHttpCode(String urlAddr) throws Exception {
        // A null user agent leaves the connection's default User-Agent in place.
        return getHttpCode(urlAddr, null);
    }

    /**
     * Efetua um get para a URL informada e retorna o codigo http recebido.
     *
     * @param urlAddr endereco da URL
     * @param userAgent user agent a ser utilizado, caso vazio o user agent utilizado sera o padrao
     * @return codigo http
     * @throws Exception
     */
    public static int getHttpCode(String urlAddr, String userAgent) throws Exception {
        URL url = new URL(urlAddr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Sets the header only for a non-empty agent, so both null and "" keep the default.
        if (StringUtils.isNotEmpty(userAgent)) {
            conn.setRequestProperty ( "User-Agent", userAgent);
        }
        conn.setRequestMethod( "GET" );
        conn.connect();
        // Non-2xx codes are returned, not thrown; connection failures do throw.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }
}
