/*
 * Keyword checks for SMS replies, a plain URL caller, and per-phone session bookkeeping. The three
 * has* methods normalise text the same way and test it against fixed word lists. The check*
 * methods read and write attributes in the session that DaldetixSession returns for an msisdn, so
 * repeated calls for one number act as a small state machine across messages.
 */
package com.daldetix.upc.util;

import com.daldetix.commons.bean.UserSession;
import com.daldetix.commons.http.HttpClientTimeout;
import com.daldetix.commons.util.DaldetixSession;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Class: SubscriptionAPIUtil
 */
public class SubscriptionAPIUtil {

    private static Logger log = Logger.getLogger("util");

    public static final String UNKNOWN_COMMAND = "INVALID_COMMAND";

    /**
     * Verifica se eh um comando de cancelamento
     */
    public static boolean hasCancel(String content) {
        boolean result = false;
        if (content != null) {
            // Lower-cases the text and strips . + - , ! : and spaces, so "Cancela!" becomes
            // "cancela" and "Quero sair" becomes "querosair".
            String txt = content.toLowerCase().replaceAll("[\\.\\+\\-\\,!: ]", "");
            // Matches a cancel word as a prefix, or "sair" anywhere, so "querosair" counts as a
            // cancel even though it does not start with one.
            result = txt.matches("(sai|sai|cancela|camcela|cansela|camsela).*") || txt.indexOf("sair") >= 0;
        }
        return result;
    }

    /**
     * Verifica se eh um comando de negacao
     */
    public static boolean hasNo(String content) {
        boolean result = false;
        if (content != null) {
            String txt = content.toLowerCase().replaceAll("[\\.\\+\\-\\,!: ]", "");
            // The bare "no" prefix also accepts any word that starts with no, such as "nossa".
            result = txt.matches("(nao|n\u00e3o|no).*") || txt.indexOf("nao") >= 0;
        }
        return result;
    }

    /**
     * Verifica se eh um comando de afirmacao
     */
    public static boolean hasYes(String content) {
        boolean result = false;
        if (content != null) {
            String     txt = content.toLowerCase().replaceAll("[\\.\\+\\-\\,!: ]", "");
            // The "si" prefix covers "sim", and the check for "sim" anywhere catches "achoquesim".
            result = txt.matches("(si|aceito|concordo|quero|euquero|kero).*") || txt.indexOf("sim") >= 0;
        }
        return result;
    }

    /**
     * Chamado uma URL e retorna a resposta como string.
     */
    public static String sendToUrl(String sUrl) {
        Date         antes       = new Date();
        StringBuilder       sbResposta  = new StringBuilder();
        log.info("Chamando url: " + sUrl);
        try {
            HttpClientTimeout http     = new HttpClientTimeout(sUrl, 120000);
            sbResposta = http.execute();
            Date depois                 = new Date();
            log.debug("Resposta(" + (depois.getTime() - antes.getTime()) + " ms) da url " + sUrl + ": " + sbResposta.toString());
            return sbResposta.toString();
        } catch (Exception e) {
            log.error("Erro ao chamar API: " + e.getMessage());
            if (log.isDebugEnabled()) {
                log.error("Erro ao chamar API: ", e);
            }
            // Failures return this ERRO> text instead of throwing, so callers must check the
            // prefix to tell an error from a real response.
            return "ERRO> ao chamar url " + sUrl + ": " + e.getMessage();
        }
    }

    public static void echo(String echo) {
        log.info(echo);
    }

    /**
     * Toggles per msisdn: the first call marks ULTRAMOB and returns false, and the next call
     * clears the whole session and returns true.
     */
    public static boolean checkAnswer(String msisdn) {
        UserSession session = DaldetixSession.getSession(msisdn);
        String      valor   = (String) session.getAttribute("ULTRAMOB");
        if (valor == null) {
            log.debug("SESSION(" + msisdn + ") ULTRAMOB = " + 1);
            session.setAttribute("ULTRAMOB", "1");
            return false;
        } else {
            session.clearSession();
            return true;
        }
    }

    /**
     * Keeps the first non-empty operador: it returns null when storing it, and afterwards returns
     * the stored value without overwriting it.
     */
    public static String checkAnswerAlert(String msisdn, String operador) {
        UserSession session = DaldetixSession.getSession(msisdn);
        String      valor   = (String) session.getAttribute("ESPORTE");
        if (valor == null || "".equals(valor)) {
            log.debug("SESSION(" + msisdn + ") ESPORTE = " + operador);
            session.setAttribute("ESPORTE", operador);
            return null;
        } else {
            return valor;
        }
    }

    /**
     * Always overwrites msgChoice and returns the previous value, or null if nothing or an empty
     * value was stored.
     */
    public static String checkMsgChoiceTeam(String msisdn, String operador) {
        UserSession session = DaldetixSession.getSession(msisdn);
        String      valor   = (String) session.getAttribute("msgChoice");
        session.setAttribute("msgChoice", operador);
        log.debug("SESSION(" + msisdn + ") msgChoice = " + operador);
        if (valor == null || "".equals(valor)) {
            return null;
        } else {
            return valor;
        }
    }

    /**
     * Like checkMsgChoiceTeam but keyed per menu number; for example, menu 3 uses the attribute
     * "menu3", so each menu keeps its own last choice.
     */
    public static String checkMenu(String msisdn, int menu, String operador) {
        UserSession session = DaldetixSession.getSession(msisdn);
        String      valor   = (String) session.getAttribute("menu" + menu);
        session.setAttribute("menu" + menu, operador);
        log.debug("SESSION(" + msisdn + ") menu" + menu + " = " + operador);
        if (valor == null || "".equals(valor)) {
            return null;
        } else {
            return valor;
        }
    }

    /**
     * Elimina a sessao
     */
    public static void clearSession(String msisdn) {
        UserSession session = DaldetixSession.getSession(msisdn);
        session.clearSession();
        log.debug("CLEAR SESSION(" + msisdn + ")");
    }
}
