package com.daldetix.upc.message;

import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.taglib.URLFunctions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Stores the message title and text in the session and redirects to a "message/" page under the
 * first path segment of the request's url attribute.
 */
public class MessageProcessor extends Processor {
	
	/**
	 * flag para indicar que a url está sendo processada por uma mensagem a ser exibida.
	 */
	private static final String SENDING_MESSAGE_ATTRIBUTE = "sending_message";
	
	public static final String ON_ERROR_REDIRECT = "message/";
	
	public static final String MESSAGE_TITLE_ATTRIBUTE = "message_title";
	
	public static final String MESSAGE_TEXT_ATTRIBUTE = "message_text";

	@Override	
	public void initiate(Item item) { }
	
	/**
	 * {@inheritDoc}
	 *
	 * Guarda a mensagem na sessão e redireciona para a página de mensagem.
	 */
	@Override
	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		
		// busca as mensagens customizadas na requisição.
		String messageTitle = (String)request.getAttribute(MESSAGE_TITLE_ATTRIBUTE);
		// A null title is stored as well, so a title left in the session by an earlier message is
		// replaced.
		String messageText = (String)request.getAttribute(MESSAGE_TEXT_ATTRIBUTE);
		String url = (String)request.getAttribute("url");
		
		// não tem mensagem? Loga.
		if (messageText == null) {
			// A missing text is only logged. The redirect and the session flag still happen.
			Logger.log("ultramobPortalCore.general", new Object[] {
					url,
					"Channel element not found" });		
		}
		
		// Colocando atributos custom da mensagem.
        session.setAttribute(MESSAGE_TITLE_ATTRIBUTE, messageTitle);
        session.setAttribute(MESSAGE_TEXT_ATTRIBUTE, messageText);
		
		// descobrindo o IDENTIFIER do contexto
		String urlRedirect = "#";
		// With no url attribute the redirect target stays "#".
		if (url != null) {
			// A url with no slash redirects to the root "message/". For example, "app/home" keeps
			// "app/" and gives "app/message/".
			if (url.indexOf("/") == -1) {
				urlRedirect = URLFunctions.getAbsoluteURL(ON_ERROR_REDIRECT);
			} else {
				urlRedirect = URLFunctions.getAbsoluteURL(url.substring(0, url.indexOf("/")+1) + ON_ERROR_REDIRECT);
			}
		}
		
         // Colocando atributo flag dizendo que uma mensagem está sendo exibida para o usuário
        request.getSession().setAttribute(SENDING_MESSAGE_ATTRIBUTE, true);
		
	    // The URL is encoded twice. The second pass is applied to an already encoded URL.
	    return new RedirectResult(response.encodeURL(response.encodeURL(urlRedirect)));
	}

	/**
	 * Returns false when no flag has ever been stored in the session. Nothing shown here resets
	 * the flag once it is set.
	 */
	public static boolean sendingMessage(HttpServletRequest request) {
		Boolean sendingMessage = (Boolean)request.getSession().getAttribute(SENDING_MESSAGE_ATTRIBUTE);
		if (sendingMessage != null) {
			return sendingMessage.booleanValue();
		}
		return false;

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void terminate() { }
}
