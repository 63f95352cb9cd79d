/*
 * Hands a URL to a remote requester service by posting an XML job description to a fixed endpoint.
 * request builds the payload and opens an HTTP POST with 7 s connect and read limits. It then
 * writes the body and reads the whole reply only to log it with its timing. Nothing is returned,
 * and any failure is caught, logged with its stack and the target URL, and not rethrown.
 */
package com.daldetix.upc.util;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.upc.integration.IntegrationMessages;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Class: RequesterAPI
 * Profile: Classe para realizar requisicoes ao servidor de API de Push de keywords.
 */
public class RequesterAPI {

    private static Logger log = Logger.getLogger("system_util");
    private static Logger errorLog = Logger.getLogger("errorSubscribe");
    private static Logger exceptionLog = Logger.getLogger("exceptions");
    /**
     * Resolved once at class load. When IntegrationMessages gives no requester URL the literal
     * default is used, and later configuration changes are not seen.
     */
    private static String urlAPI = IntegrationMessages.getRequesterUrl() != null ? IntegrationMessages.getRequesterUrl() : "http://203.0.113.10:9999/requester/request";

    /** Faz uma requisicao ao servidor de API de Push de keywords.
     */
    public static void request(String url) {
        StringBuilder sb = new StringBuilder();

        sb.append("<request>");
        sb.append("<clientLabel>ULTRAMOB_PORTAL</clientLabel>");
        // The caller's URL is wrapped in CDATA so that characters such as & in its query string
        // need no XML escaping.
        sb.append("<requestURL><![CDATA["+url+"]]></requestURL>");
        sb.append("<method>GET</method>");
        // These retry settings and the validation expression travel to the requester; this class
        // does not retry or check the outcome itself.
        sb.append("<maxRetry>10</maxRetry>");
        sb.append("<retryInterval>20</retryInterval>");
        sb.append("<unsuccessRetry>true</unsuccessRetry>");
        sb.append("<validationExpr><![CDATA[.*SUBSCRIPTION_CREATED.*|.*SUBSCRIPTION_ALREADY_EXISTS.*|.*SUBSCRIPTION_REACTIVATED.*|.*INSUFFICIENT_CREDITS.*|.*INVALID_PHONE.*]]></validationExpr>");
        sb.append("</request>");

        try{
            StringBuilder                 result              = new StringBuilder();
            URL                           javaNetURL          = new URL(urlAPI);
            HttpURLConnection httpURLConnection = null;
            long                          start               = System.currentTimeMillis();

            httpURLConnection = (HttpURLConnection) javaNetURL.openConnection();

            log.info("Postando dados em: " + urlAPI);

            log.debug("Postando: " + sb);

            httpURLConnection.setRequestProperty("Content-Type", "application/xml");

            // The connect wait and the wait for the response are each bounded at 7 s.
            httpURLConnection.setConnectTimeout(7000);
            httpURLConnection.setReadTimeout(7000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            PrintWriter pw = new PrintWriter(httpURLConnection.getOutputStream());
            pw.write(sb.toString());

            pw.flush();
            pw.close();


            // Reading the code first waits for the server's status line. A status of 400 or above
            // makes getInputStream below throw, which sends control to the catch block.
            httpURLConnection.getResponseCode();

            BufferedReader dis = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

            if (dis != null) {
                String tmp = "";
                while ((tmp = dis.readLine()) != null) {
                    result.append(tmp);
                }
                dis.close();
            }
            httpURLConnection.disconnect();

            long end = System.currentTimeMillis();

            log.debug("Result of " + urlAPI + " in " + (end - start) + "ms: " + result.toString());
        }catch (Exception e){
            ExceptionFormatter.format(e, exceptionLog);
            // Spaces and newlines become %20 so the failed URL is logged on one line.
            errorLog.debug(url.replaceAll(" ", "%20").replaceAll("\n","%20"));
        }
    }
}
